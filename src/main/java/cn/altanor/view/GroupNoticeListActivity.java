/*
 * Shows the stored group notices in a list, reloading them from the local database each time the
 * screen resumes and whenever a broadcast with notice type 2 arrives between onResume and onPause.
 * Each reload also clears the group-notice unread count in the latest-message store. Tapping a
 * type 1 notice opens the group detail screen only if the current user's joined groups contain
 * that notice's group. A long press offers delete, which removes the database row first and the
 * list row only when that succeeds. The adapter is built over mListItems itself, so each change to
 * that list is followed by notifyDataSetChanged.
 */
package cn.altanor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.GroupNoticeAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.group.GroupNoticeVO;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.impl.cookie.DateUtils;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.group.GroupDetailActivity;

/**
 * 群邀请列表
 *
 */
public class GroupNoticeListActivity extends BaseActivity {

	/**
	 * Built over the mListItems object, so rows follow whatever that list holds once
	 * notifyDataSetChanged is called.
	 */
	private MessageListAdapter adapter;
	private List<GroupNoticeVO> mListItems = new ArrayList<GroupNoticeVO>();
	private ListView listview = null;
	/**
	 * Index of the row being deleted; it goes back to -1 only after a successful delete and keeps
	 * the index when the delete fails.
	 */
	private int deletePosition = -1;
	/**
	 * Opened and closed around each use in onContextItemSelected and readNotices.
	 */
	private GroupNoticeAdapter reqAdapter = new GroupNoticeAdapter(this);
	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Registered in onResume and unregistered in onPause, so broadcasts are only received
			// while the screen is in the foreground.
			if(intent.getAction().equals("cn.altanor.msg.action.INVENT_NOTICE")){
				
				// A missing extra reads as -1, so only notices sent with type 2 cause a reload.
				int notice_type = intent.getIntExtra("NOTICE_TYPE",-1);
				
				if(notice_type == 2){
					refreshFromDB();
				}
			}
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_invent_list);

		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GroupNoticeListActivity.this.finish();
			}
		});
		listview = (ListView) findViewById(R.id.group_invent_msg_list);
		adapter = new MessageListAdapter(this,
				R.layout.activity_msg_item, mListItems);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// getView stores each row's GroupNoticeVO as its view tag, so the tag is the
				// tapped notice.
				GroupNoticeVO msgInfo = (GroupNoticeVO) v.getTag();

				Intent intent = new Intent(v.getContext(),
						GroupDetailActivity.class);
				// Notices of other types do nothing when tapped.
				if (msgInfo.getType() == 1) {
					
					UserGroupAdapter ugAdapter = new UserGroupAdapter(GroupNoticeListActivity.this);
					ugAdapter.open();
					// The joined groups are read again from the database on every tap.
					List<UserGroup> joinedGroups = ugAdapter.queryUserGroups(SysInfo.getUserid());
					ugAdapter.close();
					
					// When the user is not in the notice's group, the tap opens nothing.
					if(containJoined(joinedGroups, msgInfo.getGroupid())){
						GroupInfo group = new GroupInfo();
						group.setGroupid(msgInfo.getGroupid());
						// The name comes from the local joined-group record, not from the notice.
						group.setGroupname(getContainJoinedName(joinedGroups, msgInfo.getGroupid()));
						intent.putExtra("groupinfo", group);
						v.getContext().startActivity(intent);
					}
					
				}
			}
		});
		listview.setAdapter(adapter);

		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
					@Override
					public void onCreateContextMenu(ContextMenu menu, View v,
							ContextMenu.ContextMenuInfo menuInfo) {

						// A single item with id 0, which onContextItemSelected treats as delete.
						menu.add(0, 0, 0,
								v.getContext().getString(R.string.opt_delete));

					}

				});

	}// onCreate()
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Because the adapter is backed by mListItems, the menu position indexes straight into
		// that list.
		int position = info.position;
		switch (item.getItemId()) {
		case 0: {

			deletePosition = position;
			GroupNoticeVO groupNotice = mListItems.get(position);
			reqAdapter.open();
			boolean ret = reqAdapter.deleteById(groupNotice.getId());
			// On failure the row stays visible and deletePosition keeps its index.
			if(ret){
				mListItems.remove(deletePosition);
				adapter.notifyDataSetChanged();
				deletePosition = -1;
			}
			reqAdapter.close();
			
			break;
		}
		}

		// Returns true for every item id, marking the selection as handled.
		return true;
	}
	
	/**
	 * Linear scan by group id; an empty list gives false.
	 */
	private boolean containJoined(List<UserGroup> joinedGroups,long groupId){
		
		for(UserGroup item : joinedGroups){
			if(item.getGroupid() == groupId){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Same scan, returning the matching name, or null when no group matches; the click handler
	 * calls it only after containJoined returned true.
	 */
	private String getContainJoinedName(List<UserGroup> joinedGroups,long groupId){
		
		for(UserGroup item : joinedGroups){
			if(item.getGroupid() == groupId){
				return item.getGroupname();
			}
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is reloaded before the receiver is registered, so it shows current data even if
		// broadcasts were missed while paused.
		refreshFromDB();
		IntentFilter msgReceiveFilter = new IntentFilter("cn.altanor.msg.action.INVENT_NOTICE");
		registerReceiver(msgReceiver, msgReceiveFilter);
	}
	
	private void refreshFromDB(){
		// readNotices appends, so the list must be cleared first or every refresh would duplicate
		// the rows.
		mListItems.clear();
		readNotices();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(msgReceiver);
	}

	private class MessageListAdapter extends ArrayAdapter<GroupNoticeVO> {

		private int resourceId;

		public MessageListAdapter(Context context, int textViewResourceId,
				List<GroupNoticeVO> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				// A new row view is inflated only when no recycled view is passed in.
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.activity_msg_item, parent, false);
			}
			AQuery aq = new AQuery(convertView);

			GroupNoticeVO messageInfo = this.getItem(position);

			// Clears the image, tag and click listener a recycled view may still carry.
			aq.id(R.id.msg_item_head).clear();
			aq.id(R.id.msg_item_head).tag(null).clicked(null);

			Bitmap groupicon = ImageUtils.getRoundCornerResIcon(
					getContext().getResources(), R.drawable.head_group);
			aq.id(R.id.msg_item_head).image(groupicon);

			aq.id(R.id.msg_item_title).text(messageInfo.getGroupname());
			aq.id(R.id.msg_item_content).text(messageInfo.getContent());

			// createtime is read as epoch milliseconds and shown as a year-month-day date.
			Date date = new Date(messageInfo.getCreatetime());
			aq.id(R.id.msg_item_date).text(
					DateUtils.formatDate(date, "yyyy-MM-dd"));

			// Read back by the item click listener.
			convertView.setTag(messageInfo);

			return convertView;
		}

	}

	private void readNotices() {

		reqAdapter.open();
		// Appends to the list without clearing it.
		mListItems.addAll(reqAdapter.queryNotices());
		reqAdapter.close();
		
		LatestMessageAdapter lmAdapter = new LatestMessageAdapter(this);
		lmAdapter.open();
		// Opening or refreshing the list marks group notices as read.
		lmAdapter.clearGroupNoticeUnread();
		lmAdapter.close();
	}

}
