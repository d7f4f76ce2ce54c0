/*
 * Red packet hub screen with two entries that both open RedPacketHistoryActivity. The
 * activity_type extra tells that screen which history to show: 2 for the receive entry and 1 for
 * the send entry. The header back button finishes the screen; all wiring happens in onCreate after
 * the layout is set.
 */
package cn.tornenia.view.myview.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.redpacket.RedPacketHistoryActivity;

public class TorneNiaRedPacketActivity extends BaseActivity {
	
	/**
	 * These values travel as the activity_type extra, so the history screen must read the same
	 * numbers: 1 for sent and 2 for received.
	 */
	private final int ACTIVITY_TYPE_SEND = 1;
	
	private final int ACTIVITY_TYPE_RECEIVE = 2;
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tornenia_redpacket);
		// Holds this activity so that the anonymous click listeners below can build their intents
		// from it.
		mContext = this;
		
		aq.id(R.id.tornenia_redpacket_receive).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,RedPacketHistoryActivity.class);
				mIntent.putExtra("activity_type",ACTIVITY_TYPE_RECEIVE);
				TorneNiaRedPacketActivity.this.startActivity(mIntent);
			}
		});
		
		aq.id(R.id.tornenia_redpacket_send).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext,RedPacketHistoryActivity.class);
				mIntent.putExtra("activity_type",ACTIVITY_TYPE_SEND);
				TorneNiaRedPacketActivity.this.startActivity(mIntent);
			}
		});
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TorneNiaRedPacketActivity.this.finish();
			}
		});
	}
	
}
