/*
 * Lists four account entries (wallet, coupons, red packet, password manager) and opens the
 * matching screen when one is tapped. initData builds the items and adapter, and the click
 * listener maps each item's type code to an activity.
 */
package cn.tornenia.view.myview.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.entity.vo.AccountItem;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.adapter.MeAccountAdapter;
import cn.tornenia.view.party.PartyCouponActivity;

import java.util.ArrayList;
import java.util.List;

public class MeAccountActivity extends BaseActivity implements GroupInitable {
	
	private ListView listview;
	private MeAccountAdapter accountAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_wallet);
		// initView must run before initData, because initData sets the adapter on the list view
		// that initView looks up.
		initView();
		initData();
		setListener();
	}
	
	@Override
	public void initView() {
		listview = (ListView)findViewById(R.id.me_account_listview);
	}
	@Override
	public void setListener() {
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the adapter's list, in the order the items were added in
				// initData.
				AccountItem item = (AccountItem)accountAdapter.getItem(position);
				int type = item.getType();
				// The type codes 1 to 4 are the ones set in initData; any other type is ignored.
				switch(type){
				case 1:
					Intent intent = new Intent(MeAccountActivity.this, MeWalletActivity.class);
					startActivity(intent);
					break;
				case 2:
					intent = new Intent(MeAccountActivity.this, PartyCouponActivity.class);
					startActivity(intent);
					break;
				case 3:
					intent = new Intent(MeAccountActivity.this, TorneNiaRedPacketActivity.class);
					startActivity(intent);
					break;
				case 4:
					intent = new Intent(MeAccountActivity.this, PwdManagerActivity.class);
					startActivity(intent);
					break;
				}
				
			}
		});
	}
	@Override
	public void initData() {
		// Each item's type must match a case in the click switch, or tapping it does nothing.
		AccountItem item1 = new AccountItem();
		item1.setIcId(R.drawable.account_ic_1);
		item1.setType(1);
		item1.setItemName(getString(R.string.account_party_wallet));
		
		AccountItem item2 = new AccountItem();
		item2.setIcId(R.drawable.account_ic_2);
		item2.setItemName(getString(R.string.account_party_coupon));
		item2.setType(2);
		
		AccountItem item3 = new AccountItem();
		item3.setIcId(R.drawable.account_ic_3);
		item3.setItemName(getString(R.string.account_party_redpacket));
		item3.setType(3);
		
		AccountItem item4 = new AccountItem();
		item4.setIcId(R.drawable.account_ic_4);
		item4.setItemName(getString(R.string.account_party_pwdmanager));
		item4.setType(4);
		
		
		List<AccountItem> items = new ArrayList<AccountItem>();
		items.add(item1);
		items.add(item2);
		items.add(item3);
		items.add(item4);
		accountAdapter = new MeAccountAdapter(MeAccountActivity.this, items);
		listview.setAdapter(accountAdapter);
	}
	

}
