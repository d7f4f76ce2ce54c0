/*
 * Shows the stored public notices as a list of content and date rows, and lets the user delete one
 * with a long-press context menu. The list is rebuilt from the database in onResume and whenever a
 * notice broadcast with type 3 arrives while the screen is active. Each rebuild also clears the
 * public-notice unread count. The broadcast receiver is registered in onResume and unregistered in
 * onPause, so the two calls must stay paired. mListItems is the list the adapter is built on, so
 * changing it and then calling notifyDataSetChanged updates the view.
 */
package cn.altanor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.PublicNoticeAdapter;
import cn.tornenia.entity.PublicNotice;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;
import cn.tornenia.view.BaseActivity;

public class PublicNoticeListActivity extends BaseActivity {

	private PublicMessageListAdapter adapter;
	private List<PublicNotice> mListItems = new ArrayList<PublicNotice>();
	private ListView listview = null;
	/**
	 * Index of the row being deleted, or -1 when no delete is in progress; it is reset only after
	 * the database delete succeeds.
	 */
	private int deletePosition = -1;
	private PublicNoticeAdapter dbAdapter = new PublicNoticeAdapter(this);	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_notice_list);
		
		// 返回按钮
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		listview = (ListView) this.findViewById(R.id.public_msg_list);
		adapter = new PublicMessageListAdapter(this,
				R.layout.activity_public_notice_item, mListItems);
		listview.setAdapter(adapter);

		// Every long-pressed row offers a single Delete entry with item id 0, which is the id
		// onContextItemSelected handles.
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {
						menu.add(0, 0, 0, v.getContext().getString(
								R.string.opt_delete));
					}
				});
		

	}
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// The menu position indexes mListItems directly, because the adapter shows that same list
		// in order.
		int position = info.position;

		switch (item.getItemId()) {
		case 0:
			deletePosition = position;
			PublicNotice pubNotice = this.mListItems.get(deletePosition);
			
			dbAdapter.open();			
			// The row leaves the list only if the database reports success; on failure the list
			// stays as it is, and the adapter is closed in both cases.
			boolean ret = dbAdapter.deleteById(pubNotice.getId());			
			if(ret)
			{
				mListItems.remove(deletePosition);
				this.adapter.notifyDataSetChanged();
				deletePosition = -1;
			}			
			dbAdapter.close();
			break;
		}
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();
        // Reloading here picks up notices stored while the activity was paused, before live
        // broadcasts are received again.
        refreshFromDB();
        
        IntentFilter msgReceiveFilter = new IntentFilter(
                "cn.altanor.msg.action.INVENT_NOTICE");
        registerReceiver(msgReceiver, msgReceiveFilter);
	}

	private void refreshFromDB() {
		// The list must be cleared first because readNotices appends, so skipping this would
		// duplicate every row.
		mListItems.clear();
		readNotices();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
        unregisterReceiver(msgReceiver);
	}

	private void readNotices() {		
		dbAdapter.open();
		mListItems.addAll(dbAdapter.queryNotices());
		dbAdapter.close();
		
        // Every load, including those a broadcast triggers, marks public notices as read in the
        // latest-message store.
        LatestMessageAdapter lmAdapter = new LatestMessageAdapter(this);        
        lmAdapter.open();
        lmAdapter.clearPublicNoticeUnread();
        lmAdapter.close();
	}

	private class PublicMessageListAdapter extends ArrayAdapter<PublicNotice> {
		private int resourceId;

		public PublicMessageListAdapter(Context context, int textViewResourceId,
				List<PublicNotice> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(getContext());
				convertView = li.inflate(R.layout.activity_public_notice_item, parent,
						false);
			}
			AQuery aq = new AQuery(convertView);
			PublicNotice messageInfo = getItem(position);
			aq.id(R.id.msg_item_content).text(messageInfo.getContent());
			// createtime is read as epoch milliseconds and shown as the date only, for example
			// 2024-05-01 with the time dropped.
			Date date = new Date(messageInfo.getCreatetime());
			aq.id(R.id.msg_item_date).text(DateUtils.formatDate(date, "yyyy-MM-dd"));		
			
			convertView.setTag(messageInfo);

			return convertView;
		}
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int type = -1;
			if(intent.getAction().equals("cn.altanor.msg.action.INVENT_NOTICE"))
			{
				type = intent.getIntExtra("NOTICE_TYPE", -1);
				// Only type 3 reloads the list; an intent without the extra gets -1 and is
				// ignored.
				if(type==3)
				{
					refreshFromDB();
				}
			}			
		}

	};



}
