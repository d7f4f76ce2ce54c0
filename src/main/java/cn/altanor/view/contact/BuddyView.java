/*
 * Shows the signed-in user's friend list with a letter sidebar and a floating letter overlay, and
 * lets the user chat, open a profile, add, delete or block friends. onRefresh rebuilds the rows
 * from the local user database into mListItems, and the adapter renders that list directly. Rows
 * that are not friends are FriendInfo entries carrying zero or negative sentinel user ids.
 * alphaIndexer maps each letter heading to its row index so the sidebar can jump to it. Delete and
 * block store the touched row in deletePosition and send a network request whose reply arrives
 * through mHandler; only then are local records cleared and the row dropped.
 */
package cn.altanor.view.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.ImageUtils;
import cn.altanor.common.util.Match;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.BuddyInventReqAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.FriendInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.IMRequest;
import cn.altanor.view.AddBuddyActivity;
import cn.altanor.view.BuddyInventMsgActivity;
import cn.altanor.view.ChatActivity;
import cn.altanor.view.component.LetterListView;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.altanor.view.search.SearchUtil;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BuddyView extends LinearLayout {
	private final String Tag = "BuddyView";
	/**
	 * Backing list shared with buddyAdapter: the adapter reads it directly, so every change must
	 * be followed by notifyDataSetChanged.
	 */
	private List<FriendInfo> mListItems = new LinkedList<FriendInfo>();
	private ListView listview =  null;
	private UserListAdapter buddyAdapter = null;
	private boolean isCancled = false;
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	private UserInfoAdapter mUserinfoAdapter = new UserInfoAdapter(getContext());
	private LatestMessageAdapter lmAdapter = new LatestMessageAdapter(getContext());
	private BuddyInventReqAdapter biAdapter  = new BuddyInventReqAdapter(getContext());
	private UserMessageAdapter msgAdapter = new UserMessageAdapter(getContext());
	/**
	 * Index into mListItems of the row awaiting a delete or block reply; -1 when none is pending.
	 */
	private int deletePosition = -1;
	/**
	 * Maps an upper-case heading to the index of its separator row in mListItems; shiftIndexer
	 * keeps it in step with removals.
	 */
	private HashMap<String, Integer> alphaIndexer= null;
	/**
	 * Separator labels in list order; the array is one larger than the sorted friend and separator
	 * rows, so the trailing slots stay null.
	 */
	private String[] sections = null;
	private LetterListView letterListView = null;
	private TextView overlay;
	private OverlayThread overlayThread = null;
	private ImageView bt_add_friend = null;
	private Context mContext = null;
	private int defaultHeadSize = 0;
	/**
	 * Sentinel user ids for rows that are not friends: -2 is the search row, -1 a letter
	 * separator, 0 the new-friends row; the click handlers treat ids above zero as real friends.
	 */
	private final int SEARCHLINE = -2;
	private final int SEPERATELINE = -1;
	private final int NEWFRIENDS = 0;
	/**
	 * Pinned friend id: its row goes right after the fixed rows, it is left out of the letter
	 * groups, and it gets no delete or block menu.
	 */
	private final int TorneniaUid = 10000;
	private RelativeLayout mbuddy_header;
	private BuddySearchView mBuddySearchView;

	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	public BuddyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Attaches the inflated layout to this view itself, so the findViewById calls below search
		// it.
		LayoutInflater.from(context).inflate(R.layout.activity_main_buddy, this, true);
		alphaIndexer = new HashMap<String, Integer>();
		defaultHeadSize = (int)context.getResources().getDimension(R.dimen.default_head_size);
		mbuddy_header = (RelativeLayout) findViewById(R.id.buddy_header);
		mBuddySearchView = (BuddySearchView) findViewById(R.id.search_buddy);
		bt_add_friend = (ImageView)findViewById(R.id.bt_add_friend);
		bt_add_friend.setOnClickListener(mClickListener);
		listview = (ListView) findViewById(R.id.buddy_list);
		buddyAdapter = new UserListAdapter(getContext(), R.layout.activity_buddy_list_item, mListItems);
		listview.setAdapter(buddyAdapter);
		listview.setOnItemClickListener(mListvOnItemClickListener);
		listview.setOnItemLongClickListener(mItemLongClickListener);
		letterListView = (LetterListView) findViewById(R.id.letter_list_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		overlayThread = new OverlayThread();
		// Adds the overlay as a separate window, which stays attached until onCloseWindow removes
		// it.
		initOverlay();
	}
	
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// A 90dp square window; the not-focusable and not-touchable flags let input pass to the
		// app underneath while a letter is shown.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(UIHelper.dip2px(getContext(), 90), 
														 UIHelper.dip2px(getContext(), 90),
														 WindowManager.LayoutParams.TYPE_APPLICATION,
														 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
														 | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
														 PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
    
	
	public void onCloseWindow() {
		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Pairs with initOverlay; nothing else in this class removes the overlay window.
		windowManager.removeView(overlay);
	}
	
	
	/**
	 * 第一位置放置搜索栏，第二位置放置新朋友，第三位置放置特殊好友，
	 * 其余好友按A到Z排序
	 */
	public void onRefresh() {
		loadDataFromDB();
	}
	
	/**
	 * Rebuilds the rows from scratch. The list and the letter index are cleared first because
	 * addAll only appends and records positions relative to the current list size.
	 */
	private void loadDataFromDB() {
		mUserinfoAdapter.open();
		mListItems.clear();
		alphaIndexer.clear();
		// addAll modifies this query result by removing the pinned friend from it.
		List<FriendInfo> fiendList = mUserinfoAdapter.queryUserFriends(SysInfo.getUserid());
		addAll(fiendList);
		print(fiendList);
		mUserinfoAdapter.close();
		buddyAdapter.notifyDataSetChanged();
	}
	
	private void print(List<FriendInfo> items) {
		for (FriendInfo friendInfo : items) {
			Log.i(Tag, "userId = " + friendInfo.getUserid());
		}
	}
	
	/**
	 * 将好友按A-Z排序
	 * @param items
	 */
	private void addAll(final List<FriendInfo> items) {
		// The two fixed rows always come first, at indexes 0 and 1.
		FriendInfo searchLine = new FriendInfo();
		searchLine.setUserid(SEARCHLINE);
		mListItems.add(searchLine);
		FriendInfo newFriends = new FriendInfo();
		newFriends.setUserid(NEWFRIENDS);
		mListItems.add(newFriends);
		// If the pinned id appears more than once, t ends on the last match and only that entry is
		// moved.
		int t = -1;
		for (int j = 0; j < items.size(); j++) {
			if (TorneniaUid == items.get(j).getUserid()) {
				t = j;
			}
		}
		if (t >= 0) {
			mListItems.add(items.remove(t));
		}
		// Sorts by the spelling Match.getSpells gives for the first character of the name. Blank
		// names get the empty key and sort first, but the loop below skips them, so friends with
		// blank names never appear.
		Collections.sort(items, new Comparator<FriendInfo>(){
			public int compare(FriendInfo u1, FriendInfo u2) {
				String c1 = StringUtility.isNotBlank(u1.getUsername()) ? Match.getSpells(u1.getUsername().substring(0, 1)) : "";
				String c2 = StringUtility.isNotBlank(u2.getUsername()) ? Match.getSpells(u2.getUsername().substring(0, 1)) : "";
				return c1.compareTo(c2);
			}});
		Iterator<FriendInfo> it = items.iterator();
		List<FriendInfo> copiedfriends = new ArrayList<FriendInfo>();
		while (it.hasNext()) {
			FriendInfo item = it.next();
			if (StringUtility.isNotBlank(item.getUsername())) {
				String ch = Match.getSpells(item.getUsername().substring(0, 1));
				// A heading is opened the first time a key is seen; the sort keeps equal keys
				// together, and containSepLine ignores case.
				if (!containSepLine(copiedfriends, ch)) {
					// add sepline
					FriendInfo seperateLine2 = new FriendInfo();
					seperateLine2.setUserid(SEPERATELINE);
					seperateLine2.setUsername(ch.toUpperCase());
					copiedfriends.add(seperateLine2);
					// position in the whole list, after the leading fixed rows
					alphaIndexer.put(ch.toUpperCase(), mListItems.size() + copiedfriends.size() - 1);
				}
				copiedfriends.add(item);
			}
		}
		mListItems.addAll(copiedfriends);
		sections = new String[copiedfriends.size() + 1];
		int index = 0;
		// Collects separator labels in the order they appear in the final list.
		for (FriendInfo user : mListItems) {
			if (user.getUserid() == SEPERATELINE) {
				sections[index] = user.getUsername();
				index++;
			}
		}
	}
	/**
	 * 判断是否包含分隔条目
	 * @param copiedfriends
	 * @param ch
	 */
	private boolean containSepLine(List<FriendInfo> copiedfriends, String ch) {
		// Linear scan over the rows copied so far, so each friend costs time in proportion to the
		// rows already built.
		Iterator<FriendInfo> it = copiedfriends.iterator();
		while (it.hasNext()) {
			FriendInfo uinfo = it.next();
			if (uinfo.getUserid() == SEPERATELINE) {
				if (ch.equalsIgnoreCase(uinfo.getUsername())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keeps alphaIndexer aligned after the row at index removed is dropped: every heading below it
	 * moves up one. Example: removing row 4 turns an entry of 5 into 4 and leaves 3 unchanged.
	 */
	private void shiftIndexer(int removed) {
		for (Map.Entry<String, Integer> e : alphaIndexer.entrySet()) {
			if (e.getValue() > removed) {
				e.setValue(e.getValue() - 1);
			}
		}
	}
	/**
	 * 定义适配器
	 *
	 */
	private class UserListAdapter extends ArrayAdapter<FriendInfo> {
		private int resourceId;
		public UserListAdapter(Context context, int textViewResourceId,List<FriendInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FriendInfo buddyInfo = getItem(position);
			View view = null;
			if (buddyInfo.getUserid() == SEPERATELINE) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_seperate, parent, false);
			} else if (buddyInfo.getUserid() == SEARCHLINE) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.list_search, parent, false);
			} else {
				view = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
			}
			AQuery aq = new AQuery(view);
			if (buddyInfo.getUserid() == NEWFRIENDS) {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				RelativeLayout.LayoutParams headLayoutParams = new RelativeLayout.LayoutParams(UIHelper.dip2px(mContext, 40), UIHelper.dip2px(mContext, 40));
				headLayoutParams.leftMargin = UIHelper.dip2px(mContext, 10);
				headView.setLayoutParams(headLayoutParams);
				// The unread count is read from the invite database each time this row is drawn,
				// so after any refresh the badge matches the stored count.
				biAdapter.open();
				int unread = biAdapter.getTotalUnreads();
				biAdapter.close();
				// Draws the unread count at the top right of the new-friends icon, sized 60 by 60.
				Bitmap newIcon = ImageUtils.generatorCountIconOnTopRight(ImageUtils.getResIcon(getContext().getResources(), 
						R.drawable.ic_new_friend), unread, 60, 60, 1.2);
				aq.id(R.id.near_item_head).image(newIcon);
				view.setLongClickable(false);
				aq.id(R.id.buddy_src_name).gone();
				aq.id(R.id.near_item_name).text(R.string.lb_newfriends);
				view.setTag(buddyInfo);
			} else if (buddyInfo.getUserid() == SEPERATELINE) {
				TextView tview = (TextView)view.findViewById(R.id.buddy_sepline_text);
				
				if (StringUtility.isNotBlank(buddyInfo.getUsername())) {
					// A separator named "-1" keeps the layout's default text.
					if (!"-1".equals(buddyInfo.getUsername())) {
						tview.setText(buddyInfo.getUsername());
					}
				}
				view.setTag(buddyInfo);
				view.setFocusable(false);
				view.setLongClickable(false);
			} else {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				// Without a small-head path no image is requested, and the layout's default head
				// stays.
				if (!StringUtility.isBlank(buddyInfo.getShead())) {
					String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
					// The pinned friend's head is always loaded with 2 as the sex argument instead
					// of its stored sex.
					if (buddyInfo.getUserid() == TorneniaUid) {
						ImageLoaderUtil.loadImageWithRound(headView, 2, headImgUrl);
					} else {
						ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), headImgUrl);
					}
				}
				// Source 1 shows the same-bar label; any other source hides it.
				if (buddyInfo.getSrc() == 1) {
					aq.id(R.id.buddy_src_name).visible();
					aq.id(R.id.buddy_src_name).text(R.string.lb_friend_src_samebar);
				} else {
					aq.id(R.id.buddy_src_name).gone();
				}
				// The user id becomes the head's tag, and headClickListener reads it back as a
				// Long.
				aq.id(R.id.near_item_head).tag(buddyInfo.getUserid());
				aq.id(R.id.near_item_head).clicked(headClickListener);
				aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));
				view.setTag(buddyInfo);
			}
			return view;
		}
	}
	
	/**
	 * Dispatches on the row's tag: ids above zero open a chat, 0 opens the invitation messages, -2
	 * opens search. Separator rows (-1) do nothing.
	 */
	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			FriendInfo buddy =  (FriendInfo) v.getTag();
			if (buddy != null) {
				if (buddy.getUserid() > 0) {
					Intent intent = new Intent(v.getContext(), ChatActivity.class);
					intent.putExtra("buddyid", buddy.getUserid());
					intent.putExtra("buddyname", buddy.getUsername());
					intent.putExtra("SRC", 0);
					v.getContext().startActivity(intent);
				} else if (buddy.getUserid() == NEWFRIENDS) {
					Intent intent = new Intent(v.getContext(), BuddyInventMsgActivity.class);
					v.getContext().startActivity(intent);
				} else if (buddy.getUserid() == SEARCHLINE) {
					MobclickAgent.onEvent(mContext, "Event_SearchFriend");
                    // Hides the header and prepares the search data. After 300 ms it shows the
                    // search view, restores the header and raises the keyboard.
                    mbuddy_header.setVisibility(View.GONE);
                    SearchUtil.getInstance().ensureLoaded();
                    mHandler.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            mBuddySearchView.setVisibility(View.VISIBLE);
                            mbuddy_header.setVisibility(View.VISIBLE);
                            mBuddySearchView.openKeyBorad();
                        }
                    }, 300);
				}
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
			FriendInfo info = (FriendInfo)v.getTag();
			// Only real friends other than the pinned one get the menu. The method returns true in
			// every case, so the long press is consumed even when no menu appears.
			if (info.getUserid() > 0 && info.getUserid() != TorneniaUid) {
				CharSequence[] items = {v.getContext().getString(R.string.opt_delete), v.getContext().getString(R.string.lb_addto_blocklist)};
				new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						switch (which){
						case 0:
							// position indexes mListItems directly; it is stored so the handler
							// can find the row when the server reply arrives.
							deletePosition = position;
							FriendInfo buddyInfo = (FriendInfo)mListItems.get(position);
							deleteBuddy(buddyInfo);
							break;
						case 1:
							deletePosition = position;
							FriendInfo blockUserInfo = (FriendInfo)mListItems.get(position);
							blockBuddy(blockUserInfo);
							break;
						}
					}
				}).show();
			}
			return true;
		}
	};
	/**
	 * Requests removal of the friend on the server; local data, including chat records,
	 * is cleared when the reply arrives
	 * @param buddyInfo
	 */
	private void deleteBuddy(FriendInfo buddyInfo) {
		try {
			// The reply goes to mHandler, which acts on whatever row sits at deletePosition when
			// the reply arrives.
			imReq.removeFriend(buddyInfo.getUserid(),mHandler);
		} catch (NetworkException e) {
			// Clears the pending index and tells the user the network is unavailable.
			deletePosition = -1;
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	/**
	 * Block friend by friendId
	 * @param buddyInfo
	 */
	private void blockBuddy(FriendInfo buddyInfo){
		try {
			imReq.forbiddenUser(buddyInfo.getUserid(),mHandler);
		} catch (NetworkException e) {
			deletePosition = -1;
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// On success, removes the friend, its messages, its latest-message entry and its
			// invitations from the local database, then drops the row and shifts the letter index;
			// any other result leaves local data unchanged.
			if(msg.what == 10207){
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					mUserinfoAdapter.open();
					mUserinfoAdapter.deleteUserFriend(mListItems.get(deletePosition).getUserid(), SysInfo.getUserid());
					mUserinfoAdapter.close();
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(mListItems.get(deletePosition).getUserid());
					msgAdapter.close();
					lmAdapter.open();
					lmAdapter.deleteByTargetId(mListItems.get(deletePosition).getUserid());
					lmAdapter.close();
					biAdapter.open();
					biAdapter.deleteinventByUserId(mListItems.get(deletePosition).getUserid());
					biAdapter.close();
					mListItems.remove(deletePosition);
					shiftIndexer(deletePosition);
					buddyAdapter.notifyDataSetChanged();
				}
				// Cleared whether or not the request succeeded.
				deletePosition = -1;
			}else if(msg.what == 10209){
				// On success, clears the user's messages and latest-message entry and marks the
				// user blocked in the friend table. It then drops the row, re-queries the
				// blacklist and friend list, and shows a confirmation.
				if(msg.arg1 == Constants.DONECODE_SUCCESS){
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(mListItems.get(deletePosition).getUserid());
					msgAdapter.close();
					lmAdapter.open();
					lmAdapter.deleteByTargetId(mListItems.get(deletePosition).getUserid());
					lmAdapter.close();
					mUserinfoAdapter.open();
					mUserinfoAdapter.blockUserFriend(mListItems.get(deletePosition).getUserid(), SysInfo.getUserid());
					mUserinfoAdapter.close();
					mListItems.remove(deletePosition);
					shiftIndexer(deletePosition);
					buddyAdapter.notifyDataSetChanged();
					try {
						// These queries pass a null handler, so their results do not come back to
						// this view; a send failure is only printed.
						imReq.queryBlacklist(null);
						imReq.queryFriendList(null);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
					UIHelper.showToast(getContext(), R.string.black_user_success);
				}
				deletePosition = -1;
			} 
			super.handleMessage(msg);
		}
	};
	
	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1500);
			if (alphaIndexer.get(s) != null) {
				int position = (Integer)alphaIndexer.get(s);
				listview.setSelection(position);
			}
		}
		
		/**
		 * Falls back to the next indexed letter when s has none. It finds s in the # and A to Z
		 * table (index 0 if absent) and walks forward to the first letter in alphaIndexer. Failing
		 * that, it returns the row of the last section label, or -1 if the index is empty.
		 * Example: with only A and D indexed, C yields D's row.
		 */
		private int getNearest(final String s) {
			String[] b = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			                        "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			                        "T", "U", "V", "W", "X", "Y", "Z" };
			if (alphaIndexer.get(s) == null) {
				int index = 0;
				for (int i = 0; i < b.length; i++) {
					if (b[i].equals(s)) {
						index = i;
					}
				}
				while (index < 27) {
					if (alphaIndexer.containsKey(b[index])) {
						return alphaIndexer.get(b[index]);
					}
					index++;
				}
				if (alphaIndexer.size() > 0) {
					return alphaIndexer.get(sections[sections.length - 1]);
				}
				return -1;
			}
			return alphaIndexer.get(s);
		}
	}
	
	/**
	 * A Runnable, not a thread: it is posted to mHandler and hides the overlay on that handler's
	 * thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}	
	/**
	 * Add-friend button: logs an analytics event and opens the add-buddy screen.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "Event_SearchID");
		  	Intent intent = new Intent(v.getContext(), AddBuddyActivity.class);
		  	v.getContext().startActivity(intent);
		}
	};
    
    /**
     * Opens the tapped user's space page, with the user id read from the head view's tag set in
     * getView.
     */
    private OnClickListener headClickListener = new OnClickListener() {
	    @Override
	    public void onClick(View v) {
	        Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
	        intent.putExtra("userid", ((Long)v.getTag()).longValue());
	        intent.putExtra("isClub", false);
	        v.getContext().startActivity(intent);
	    }
	};
}
