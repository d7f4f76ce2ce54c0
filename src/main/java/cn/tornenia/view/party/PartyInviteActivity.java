/*
 * Shows the current user's activity invitations in a list read from the local database. The list
 * is reloaded on creation, after a delete, and when an invite-removal event arrives. Tapping an
 * item opens the adapter's detail view. Long-pressing offers a single delete option that removes
 * the invite from the database and rebuilds the list. Resuming or leaving the screen also clears
 * the unread invite marker and cancels notification 11.
 */
package cn.tornenia.view.party;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.db.ActivityInviteAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.adapter.PartyInviteAdapter;

import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 活动邀请信箱
 * 
 */
public class PartyInviteActivity extends BaseActivity implements GroupInitable {

	private PullToRefreshView pullToRefreshView;
	private PartyInviteAdapter partyAdapter;
	private ListView partyListview;
	/**
	 * Created with this activity when the object is built, and opened and closed around each query
	 * or delete rather than held open.
	 */
	private ActivityInviteAdapter inviteAdapter = new ActivityInviteAdapter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_mine);
		// initView must come first, because initData calls setAdapter on the ListView that
		// initView looks up.
		initView();
		initData();
		TextView tileTx = (TextView) findViewById(R.id.view_head_title);
		tileTx.setText(getString(R.string.party_invitation));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on both resume and pause, so invites that arrive while the screen is showing are
		// also marked read when it is left.
		clearMsg();
	}

	@Override
	protected void onPause() {
		super.onPause();
		clearMsg();
	}
	
	/**
	 * Uses its own LatestMessageAdapter on each call and closes it before cancelling the
	 * notification.
	 */
	private void clearMsg(){
		LatestMessageAdapter latestMessageAdapter = new LatestMessageAdapter(this);
		latestMessageAdapter.open();
		latestMessageAdapter.clearActivityInviteUnread();
		latestMessageAdapter.close();
		NotificationHelper.cancel(11);
	}

	@Override
	public void initData() {
		inviteAdapter.open();
		List<ActivityInvite> list = inviteAdapter.queryActivityInvites(SysInfo.getUserid());
		inviteAdapter.close();
		// The first call creates and attaches the adapter; later calls (after a delete or an
		// event) pass the fresh list to updateData with true.
		if (partyAdapter == null) {
			partyAdapter = new PartyInviteAdapter(PartyInviteActivity.this, list);
			partyListview.setAdapter(partyAdapter);
		} else {
			partyAdapter.updateData(true, list);
		}
	}

	@Override
	public void initView() {
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_party_mine_refresh);
		pullToRefreshView.setLocationNeed(false);
		pullToRefreshView.setHideFooter(true);
		pullToRefreshView.setHideHeader(true);
		partyListview = (ListView) findViewById(R.id.party_mine_listview);
		setListener();
	}

	@Override
	public void setListener() {
		partyListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ActivityInvite activityInvite = (ActivityInvite) partyAdapter.getItem(position);
				partyAdapter.showDetail(activityInvite);
			}
		});
		partyListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// The menu has a single entry, so only which == 0 is handled below.
				final CharSequence[] items = { PartyInviteActivity.this.getString(R.string.opt_delete_chat_session) };
				new AlertDialog.Builder(PartyInviteActivity.this).setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// position is the one captured at long-press time, and the item is
							// looked up again only when the option is chosen. After removal,
							// initData reloads the whole list from the database.
							final ActivityInvite activityInvite = (ActivityInvite) partyAdapter.getItem(position);
							inviteAdapter.open();
							inviteAdapter.removeActivityInvite(activityInvite.getUserid(), activityInvite.getActivityid());
							inviteAdapter.close();
							initData();
							break;
						}
					}
				}).show();
				// Returning true marks the long press as consumed, so a normal item click does not
				// also fire.
				return true;
			}
		});
		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Subscriber
	private void onClubNotification(EventDataBase data) {
		// Only the invite-removal event triggers a reload; other EventDataBase names are ignored.
		if (data.getName().equals("EventDataRmActivityInvite")) {
			initData();
		}
	}
}
