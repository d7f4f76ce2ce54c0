/*
 * Shows the current user's friends from the local database as a list sorted by first letter, with
 * letter separator rows and a side letter bar, and acts on the friend the user picks. onCreate
 * wires the views, reads the "shareInfo" and "activityInvite" extras, then loadDataFromDB fills
 * mListItems through addAll, which also records each letter's row position in alphaIndexer for the
 * letter bar. Whether activityInvite is set decides what a click does: send an invite through
 * activityRequest, with the result arriving in mHandler, or open ShareActivity for that friend and
 * finish. A floating overlay shows the touched letter, is hidden by OverlayThread posted on
 * mHandler, and is removed from the window in onDestroy.
 */
package cn.tornenia.view.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.Match;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.LetterListView2;
import cn.tornenia.view.contact.BuddySearchView2_0;
import cn.tornenia.view.contact.adpter.UserListAdapter;
import cn.tornenia.view.search.SearchUtil;
import cn.tornenia.net.common.Command;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareToFriendActivity extends BaseActivity implements BuddySearchView2_0.SearchItemClickListener {
	private final String Tag = "ShareToFriendActivity";
	private Context mContext = null;

	private UserInfoAdapter mdbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
	private LetterListView2 letterView = null;
	private OverlayThread overlayThread = null;
	private TextView overlay = null;
	private BuddySearchView2_0 mBuddySearchView = null;
	private ListView listview = null;

	/**
	 * Userid that marks a synthetic separator row, whose username holds its uppercased section
	 * letter; addAll, containSepLine and the sections loop tell separators from real friends by
	 * this value.
	 */
	private final int SEPERATELINE = -1;
	/**
	 * Rows with this userid or PartygirlUid are left out of the list in addAll.
	 */
	private final int TorneniaUid = 10000;
	private final int PartygirlUid = 10001;
	private ShareInfo mShareInfo = null;
	private String[] sections = null;
	/**
	 * Maps an uppercased letter to the position of its separator row in mListItems; positions
	 * match because mListItems is cleared before the copied list is appended.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Shared with buddyAdapter, so it is changed in place and the adapter is notified afterwards.
	 */
	private List<FriendInfo> mListItems = new ArrayList<FriendInfo>();
	private UserListAdapter buddyAdapter = null;

	private ArrayList<String> indexList;
	private String[] index;

	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
			.getBean("activityRequest");
	private ActivityInvite activityInvite;
    private LinearLayout share_buddy_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_buddy);

		mContext = this;
		indexList = new ArrayList<String>();
		alphaIndexer = new HashMap<String, Integer>();
		mBuddySearchView = (BuddySearchView2_0) findViewById(R.id.search_buddy);
		mBuddySearchView.setSearchItemClickListener(this);

		listview = (ListView) findViewById(R.id.buddy_list);
		share_buddy_ll = (LinearLayout) findViewById(R.id.share_buddy_ll);
		RelativeLayout share_buddy_search = (RelativeLayout) findViewById(R.id.share_buddy_search);
		share_buddy_search.setOnClickListener(searchClickListener);
		Button cancel_search = (Button) mBuddySearchView.findViewById(R.id.buddy_cancel_search_btn);
		cancel_search.setOnClickListener(cancelSearchClickListener);
		buddyAdapter = new UserListAdapter(mContext, mListItems);
		buddyAdapter.setHeadClickListener(headClickListener);
		listview.setAdapter(buddyAdapter);
		listview.setOnItemClickListener(mListvOnItemClickListener);
		letterView = (LetterListView2) findViewById(R.id.letter_list_view);
		letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
		initOverlay();

		// Optional; when absent mShareInfo stays null and null is what ShareActivity receives.
		if (getIntent().hasExtra("shareInfo")) {
			mShareInfo = (ShareInfo) getIntent().getExtras().get("shareInfo");
			Log.i(Tag, "infoid = " + mShareInfo.getInfoid());
		}
		// Non-null switches list and search clicks into invite mode.
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");

		findViewById(R.id.view_head_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		loadDataFromDB();
		mBuddySearchView.setInvite(activityInvite != null);
	}

	private void initOverlay() {
		// The overlay lives in its own window rather than the layout; it is not focusable or
		// touchable, so touches still reach the list beneath it.
		overlay = (TextView) LayoutInflater.from(mContext).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				UIHelper.dip2px(mContext, 90), UIHelper.dip2px(mContext, 90),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	private class LetterListViewListener implements LetterListView2.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide before posting a new one means the overlay disappears
			// 1.5 seconds after the last letter change, not the first.
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1500);
			// Letters with no separator row only show the overlay and leave the list where it is.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				listview.setSelection(position);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	private void loadDataFromDB() {
		// The adapter is opened only for the query and closed before any sorting or view work.
		mdbUserInfoAdapter.open();
		mListItems.clear();
		List<FriendInfo> fiendList = mdbUserInfoAdapter.queryUserFriends(SysInfo.getUserid());
		mdbUserInfoAdapter.close();
		addAll(fiendList);
		buddyAdapter.notifyDataSetChanged();
	}

	private void addAll(List<FriendInfo> friends) {
		// Orders friends only by the key Match.getSpells returns for the first character;
		// Collections.sort is stable, so names sharing a key keep their database order.
		Collections.sort(friends, new Comparator<FriendInfo>() {
			@Override
			public int compare(FriendInfo u1, FriendInfo u2) {
				// blank names are dropped below; sort them without taking their first letter
				String c1 = StringUtility.isNotBlank(u1.getUsername()) ? Match.getSpells(u1.getUsername().substring(0, 1)) : "";
				String c2 = StringUtility.isNotBlank(u2.getUsername()) ? Match.getSpells(u2.getUsername().substring(0, 1)) : "";
				return c1.compareTo(c2);
			}

		});
		Iterator<FriendInfo> it = friends.iterator();
		List<FriendInfo> copiedfriends = new ArrayList<FriendInfo>();
		// Example: sorted names with keys "a", "a", "b" give rows [A separator, friend 1, friend
		// 2, B separator, friend 3] and alphaIndexer {A=0, B=3}.
		while (it.hasNext()) {
			FriendInfo item = it.next();
			if (StringUtility.isNotBlank(item.getUsername())
					&& item.getUserid() != TorneniaUid && item.getUserid() != PartygirlUid) {
				String ch = Match.getSpells(item.getUsername().substring(0, 1));
				// A separator is inserted only the first time a key appears, just before the first
				// friend carrying it.
				if (!containSepLine(copiedfriends, ch)) {
					FriendInfo seperateLine2 = new FriendInfo();
					seperateLine2.setUserid(SEPERATELINE);
					seperateLine2.setUsername(ch.toUpperCase());
					copiedfriends.add(seperateLine2);
					indexList.add(ch.toUpperCase());
					alphaIndexer.put(ch.toUpperCase(), copiedfriends.size() - 1);
				}
				copiedfriends.add(item);
			}
		}

		index = new String[indexList.size()];
		for (int i = 0; i < indexList.size(); i++) {
			index[i] = indexList.get(i);
		}
		// With no usable friends the letter bar is hidden instead of being given an empty index.
		if (index.length > 0) {
			letterView.setVisibility(View.VISIBLE);
			letterView.onRefreshB(index);
		} else {
			letterView.setVisibility(View.GONE);
		}
		mListItems.addAll(copiedfriends);

		// Separator letters are copied in list order; slots past the last letter stay null.
		sections = new String[copiedfriends.size() + 1];
		int index = 0;
		for (FriendInfo userInfo : mListItems) {
			if (userInfo.getUserid() == SEPERATELINE) {
				sections[index] = userInfo.getUsername();
				index++;
			}
		}
	}

	/**
	 * Linear scan over the rows built so far; the comparison ignores case because stored separator
	 * names are uppercased.
	 */
	private boolean containSepLine(List<FriendInfo> copiedfriends, String ch) {
		boolean found = false;
		Iterator<FriendInfo> it = copiedfriends.iterator();
		while (it.hasNext()) {
			FriendInfo uinfo = it.next();
			if (uinfo.getUserid() == SEPERATELINE && ch.equalsIgnoreCase(uinfo.getUsername())) {
				found = true;
				break;
			}
		}
		return found;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The request layer puts its done code in arg1; only messages for
			// ID_sendActivityInvite are handled.
			int doneCode = msg.arg1;
			if (msg.what == Command.ID_sendActivityInvite) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(ShareToFriendActivity.this, "邀请发送成功");
					// On success the invite is cleared and the caller receives RESULT_OK with
					// "invite" set to true.
					activityInvite = null;
					Intent intent = new Intent();
					intent.putExtra("invite", true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					// On failure the activity stays open, so another friend can be tried with the
					// same invite object.
					UIHelper.showToast(ShareToFriendActivity.this, "邀请发送失败");
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The friend comes from the row view's tag; clicks on rows with no tag do nothing.
			FriendInfo buddy = (FriendInfo) v.getTag();
			if (buddy != null) {
				if (activityInvite != null) {
					// The one ActivityInvite is reused and its userid overwritten on each pick
					// before sending.
					activityInvite.setUserid(buddy.getUserid());
					sendActivityInvite();
				} else {
					Intent intent = new Intent(ShareToFriendActivity.this, ShareActivity.class);
					intent.putExtra("shareInfo", mShareInfo);
					intent.putExtra("userid", buddy.getUserid());
					startActivity(intent);
					finish();
				}
			}
		}
	};

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	MobclickAgent.onEvent(mContext, "Event_SearchFriend");
            
        	// The main list is hidden at once, and the search view appears 300 ms later, after
        	// SearchUtil has been asked to load its data.
        	share_buddy_ll.setVisibility(View.GONE);
            SearchUtil.getInstance().ensureLoaded();
        	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBuddySearchView.setVisibility(View.VISIBLE);
	                // The search view gets the same share data this screen holds, together with
	                // the value -2L.
	                mBuddySearchView.sendDataToSearchView(mShareInfo, -2L);
	                mBuddySearchView.openKeyBorad();
				}
			}, 300);
        }
    };

    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FriendInfo buddy = (FriendInfo) v.getTag();
            if (buddy != null) {
                Intent intent = new Intent(ShareToFriendActivity.this, ShareActivity.class);
                intent.putExtra("shareInfo", mShareInfo);
                intent.putExtra("userid", buddy.getUserid());
                startActivity(intent);
                finish();
            }
        }
    };

    private View.OnClickListener cancelSearchClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {

            // Reverse of opening: the search view hides at once, and after 300 ms the keyboard
            // closes and the friend list returns.
            mBuddySearchView.setVisibility(View.GONE);
        	mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    mBuddySearchView.closeKeyBorad();
                    share_buddy_ll.setVisibility(View.VISIBLE);
				}
			}, 300);
        }
    };

	/**
	 * A NetworkException is raised before any request goes out and only shows a toast; otherwise
	 * the outcome arrives later in mHandler.
	 */
	private void sendActivityInvite() {
		try {
			activityRequest.sendActivityInvite(activityInvite, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(ShareToFriendActivity.this, R.string.network_disabled);
		}
	}

	@Override
	public void onItemClick(FriendInfo friendInfo) {
		if (activityInvite != null) {
			activityInvite.setUserid(friendInfo.getUserid());
			sendActivityInvite();
		}
	}

	@Override
	protected void onDestroy() {
		// The pending hide is removed before overlay is set to null, so OverlayThread cannot run
		// afterwards against a null view.
		mHandler.removeCallbacks(overlayThread);
		if (overlay != null) {
			// The overlay was added to the window manager directly, so it must be removed here or
			// the window outlives the activity.
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlay);
			overlay = null;
		}
		super.onDestroy();
	}
}
