/*
 * Shows the signed-in user's blocked users. They are first loaded from the local database, then
 * replaced by the server's list when that reply is non-empty. Tapping a row opens that user's
 * space, and the row's context menu sends an unblock request. Unblock requests are queued in
 * pendingUnblocks, and each removeBlacklist reply on mHandler is paired with the oldest entry, so
 * replies must come back in send order. A successful unblock deletes the user from the database
 * and from mListItems, which also backs the on-screen adapter, then requests a fresh friend list.
 */
package cn.tornenia.view.myview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.myview.adapter.BlackInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class BlockUserListActivity extends BaseActivity {
	/**
	 * Backing list shared with mUserinfoAdapter; every change here must be followed by
	 * notifyDataSetChanged before the ListView shows it.
	 */
	private List<BlackInfo> mListItems = new ArrayList<BlackInfo>();
	private BlackInfoListAdapter mUserinfoAdapter;
	private ListView listview = null;
	
	/**
	 * Local database helper; each use is bracketed by open() and close().
	 */
	private UserInfoAdapter userInfoAdapter = new UserInfoAdapter(this);
	
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_users);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BlockUserListActivity.this.finish();
			}
		});
		
		listview = (ListView) findViewById(R.id.lv_block_list);
		mUserinfoAdapter = new BlackInfoListAdapter(this, -1, mListItems);
		listview.setAdapter(mUserinfoAdapter);
		
		listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> a, View v, int pos,
							long r) {
						// Reads the entry from the row's tag rather than from mListItems, so each
						// row view must carry its BlackInfo as its tag.
						BlackInfo blackInfo = (BlackInfo) v.getTag();
						Intent intent = new Intent();
						intent.setClass(BlockUserListActivity.this, UserSpaceActivity.class);
						intent.putExtra("userid", blackInfo.getUserid());
						intent.putExtra("isClub", false);
						startActivity(intent);
					}
				});
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// The single entry uses item id Menu.NONE, which is the case onContextItemSelected
				// matches on.
				menu.add(Menu.NONE, Menu.NONE, Menu.NONE, v.getContext().getString(R.string.lb_remove_from_blocklist));
			}
		});
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The local list goes first so the screen fills at once; the server reply arrives later on
		// mHandler and may replace it.
		loadBlackList();
		queryBlacklist();
	}
	
	private void loadBlackList(){
		mListItems.clear();
		userInfoAdapter.open();
		List<BlackInfo> blocks = userInfoAdapter.queryUserBlockFriends(SysInfo.getUserid());
		mListItems.addAll(blocks);
		userInfoAdapter.close();
		mUserinfoAdapter.notifyDataSetChanged();
	}
	
	private void queryBlacklist(){
		try {
			// The reply reaches mHandler as ID_queryBlacklist; a send failure is only logged, and
			// the locally loaded list stays on screen.
			imReq.queryBlacklist(mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	private void queryFriendList(){
		try {
			// No handler is passed, so this screen does not act on the reply.
			imReq.queryFriendList(null);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Usable as an index into mListItems because the adapter is built over that same list.
		int position = info.position;
		switch (item.getItemId()) {
		case Menu.NONE: {
			BlackInfo blockUserInfo = mListItems.get(position);
			// Queued before the request is sent so the reply can be paired with this entry by send
			// order.
			pendingUnblocks.add(blockUserInfo);
			unblockBuddy(blockUserInfo);
			break;
		}
		default:
			break;
		}
		return true;
	}
	
	/** Users whose unblock request awaits its 10210 reply, oldest first. */
	private final List<BlackInfo> pendingUnblocks = new ArrayList<BlackInfo>();
	private void unblockBuddy(final BlackInfo blackInfo){
		try {
			imReq.removeBlacklist(blackInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			// No reply will come for an unsent request, so its queue entry is dropped to keep
			// later replies paired correctly.
			pendingUnblocks.remove(blackInfo);
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10210: remove from blacklist, 10218: query blacklist
			if (msg.what == Command.ID_removeBlacklist) {
				// The oldest entry is popped for every removeBlacklist reply, success or not, so a
				// failed reply still consumes its own entry; an empty queue yields null and the
				// reply is ignored.
				BlackInfo unblocked = pendingUnblocks.isEmpty() ? null : pendingUnblocks.remove(0);
				if (msg.arg1 == 0 && unblocked != null) {
					userInfoAdapter.open();
					userInfoAdapter.removeBlackFriend(unblocked.getUserid(), SysInfo.getUserid());
					userInfoAdapter.close();
					// Removes only the first row with a matching user id, then stops scanning.
					for (int i = 0; i < mListItems.size(); i++) {
						if (mListItems.get(i).getUserid() == unblocked.getUserid()) {
							mListItems.remove(i);
							break;
						}
					}
					mUserinfoAdapter.notifyDataSetChanged();
					queryFriendList();
					UIHelper.showToast(BlockUserListActivity.this, R.string.unblack_user_success);
				}
			}
			else if(msg.what==Command.ID_queryBlacklist){
				if (msg.arg1 == 0) {
					@SuppressWarnings("unchecked")
					List<BlackInfo> blockPerson = (List<BlackInfo>) msg.obj;
					// An empty server list is ignored, so the rows loaded from the database stay
					// on screen.
					if (blockPerson.size() != 0) {
						mListItems.clear();
						mListItems.addAll(blockPerson);
						mUserinfoAdapter.notifyDataSetChanged();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
}
