/*
 * Inflates the party layout into this view, builds a PartyAdapter over its own partylist, which
 * starts empty, and notifies the adapter. The constructor does nothing else: the list view and
 * refresh view fields are not assigned here.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.party.adapter.PartyAdapter;

import java.util.ArrayList;

public class HomePartyView extends LinearLayout{

	private ListView party_listview;
	private PartyAdapter partyAdapter;
	
	private PullToRefreshView pull_refresh_view;
	
	/** 装载爆米花列表的数据 */
	private ArrayList<ActivityInfo> partylist = new ArrayList<ActivityInfo>();
	
	private Context mContext;
	public HomePartyView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(this.mContext).inflate(R.layout.activity_home_party_view, this, true);
		
		partyAdapter = new PartyAdapter(mContext, partylist);
		partyAdapter.notifyDataSetChanged();
	}
	
}
