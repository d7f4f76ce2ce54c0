/*
 * Shows the signed-in user's block list and lets them unblock a user. On each resume the list is
 * first filled from the local database, then a server query is sent whose 10218 reply, when
 * successful and non-empty, replaces it. A long press opens a context menu whose only entry sends
 * an unblock request. The row and user are recorded in deletePosition and deleteInfo, and the
 * 10210 reply removes that user from the database and the list, requests the friend list again and
 * clears the pending state. All replies arrive through mHandler, which shares mListItems with the
 * list adapter.
 */
package cn.altanor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.BlackInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class BlockUserListActivity extends BaseActivity {
	/**
	 * Backing list shared with mUserinfoAdapter; after every change to it, notifyDataSetChanged
	 * must be called for the view to update.
	 */
	private List<BlackInfo> mListItems = new ArrayList<BlackInfo>();
	private ListView listview = null;
	private BlackInfoListAdapter mUserinfoAdapter;
	/**
	 * Local database access; each use in this class is bracketed by open and close.
	 */
	private UserInfoAdapter userInfoAdapter = new UserInfoAdapter(this);
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	/**
	 * Index of the row whose unblock request is pending, or -1 when none is. Only one request is
	 * kept pending at a time.
	 */
	private int deletePosition = -1;
	/** User whose unblock request is pending, read by the 10210 reply handler. */
	private BlackInfo deleteInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block_users);
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.lv_block_list);
		mUserinfoAdapter = new BlackInfoListAdapter(this, R.layout.activity_block_list_item, mListItems);
		listview.setAdapter(mUserinfoAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The row's BlackInfo is read from the tag set in getView, not from mListItems, so
				// it always matches the row that was drawn.
				BlackInfo p = (BlackInfo) view.getTag();
				Intent intent = new Intent();
				intent.setClass(BlockUserListActivity.this, UserSpaceActivity.class);
				intent.putExtra("userid", p.getUserid());
				intent.putExtra("isClub", false);
				startActivity(intent);
			}
		});
		listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Item id 0 is the id that onContextItemSelected treats as unblock.
				menu.add(0, 0, 0, v.getContext().getString(R.string.lb_remove_from_blocklist));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Local data is shown first so the list is filled while the server query is pending; the
		// 10218 reply may later replace it.
		loadBlackList();
		queryBlacklist();
	}

	private void loadBlackList() {
		// Cleared first because this runs on every resume and addAll would otherwise duplicate
		// rows.
		mListItems.clear();
		userInfoAdapter.open();
		List<BlackInfo> blocks = userInfoAdapter.queryUserBlockFriends(SysInfo.getUserid());
		mListItems.addAll(blocks);
		userInfoAdapter.close();
		mUserinfoAdapter.notifyDataSetChanged();
	}

	private void queryBlacklist() {
		try {
			// The reply comes back to mHandler as message 10218; a network failure is only logged
			// and the local list stays as loaded.
			imReq.queryBlacklist(mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	private void queryFriendList() {
		try {
			// Sent with a null handler, so no reply to it is handled in this activity.
			imReq.queryFriendList(null);
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		// info.position is the index of the pressed row, used to pick the entry from mListItems.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;
		switch (item.getItemId()) {
		case 0:
			// Recorded so the 10210 reply knows which user to remove from the database and from the
			// list.
			if (deletePosition != -1)
				break;
			deletePosition = position;
			final BlackInfo blockUserInfo = mListItems.get(position);
			deleteInfo = blockUserInfo;
			unblockBuddy(blockUserInfo);
			break;

		default:
			break;
		}

		// Returns true for every item id, including ones it does not handle.
		return true;
	}

	private void unblockBuddy(BlackInfo blackInfo) {
		try {
			// The server's reply arrives at mHandler as message 10210; the pending state stays set
			// until then.
			imReq.removeBlacklist(blackInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			// Reset here so a failed send does not block later attempts, since
			// onContextItemSelected ignores requests while one is pending.
			deletePosition = -1;
			deleteInfo = null;
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	private class BlackInfoListAdapter extends ArrayAdapter<BlackInfo> {

		private int resourceId;

		public BlackInfoListAdapter(Context context, int textViewResourceId, List<BlackInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A reused row keeps its old views, so each field set below overwrites the previous
			// row's values.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_block_list_item, parent, false);

			AQuery aq = new AQuery(convertView);

			BlackInfo blackInfo = getItem(position);

			if (StringUtility.isBlank(blackInfo.getShead())) {
				// With no head image path, sex 0 gets the female default picture and any other
				// value gets the male one.
				aq.id(R.id.near_item_head).image(blackInfo.getSex() == 0 ? R.drawable.head_female : R.drawable.head_male);
			} else {

				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				String imgUrl = FileUtility.getFileURL(blackInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(headView, blackInfo.getSex(), imgUrl);
			}

			aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(blackInfo.getUsername()));

			if (blackInfo.getSex() == 1)
				aq.id(R.id.near_item_sex).image(R.drawable.icon_male);
			else if (blackInfo.getSex() == 0)
				aq.id(R.id.near_item_sex).image(R.drawable.icon_female);

			// This tag is what the item click listener reads to find the user to open.
			convertView.setTag(blackInfo);

			return convertView;
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// remove from blacklist
			case 10210:
				// Only a success code with a recorded user changes data; in every case the pending
				// state is cleared below.
				if (msg.arg1 == 0 && deleteInfo != null) {
					userInfoAdapter.open();
					// The user id is read from deleteInfo, and the list entry is found by that id.
					userInfoAdapter.removeBlackFriend(deleteInfo.getUserid(), SysInfo.getUserid());
					userInfoAdapter.close();
					for (int i = 0; i < mListItems.size(); i++) {
						// Comparing the string forms of both ids finds the entry; the loop stops
						// at the first match, so at most one row is removed.
						if (String.valueOf(mListItems.get(i).getUserid()).equals(String.valueOf(deleteInfo.getUserid()))) {
							mListItems.remove(i);
							break;
						}
					}
					mUserinfoAdapter.notifyDataSetChanged();
					// A fresh friend list is requested after each successful unblock.
					queryFriendList();
					UIHelper.showToast(BlockUserListActivity.this, R.string.unblack_user_success);
				}
				// Runs on failure too, so a rejected request does not leave the screen refusing
				// further unblocks.
				deletePosition = -1;
				deleteInfo = null;

				break;
			// query blacklist
			case 10218:

				if (msg.arg1 == 0) {

					@SuppressWarnings("unchecked")
					List<BlackInfo> blockPerson = (List<BlackInfo>) msg.obj;

					// An empty server reply leaves the list loaded from the database in place
					// instead of clearing it.
					if (blockPerson.size() != 0) {
						mListItems.clear();
						mListItems.addAll(blockPerson);
						mUserinfoAdapter.notifyDataSetChanged();
					}

				}

				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
