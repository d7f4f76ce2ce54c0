/*
 * Shows the user's contacts in three tabs inside a LinearLayout: friends read from the local
 * database with an alphabet index, followed users also from the database, and fans fetched page by
 * page from the network. selectRadionBtn records the current tab and decides which list is
 * visible, what a row click opens, whether pull-to-refresh does anything and whether a network
 * result is applied. Requests to imReq pass mHandler, and their replies come back as Messages
 * matched on msg.what. deletePosition carries a long-pressed friend row until the remove or block
 * reply arrives, and refreshMode with mPage carries fans paging state across requests. The
 * constructor adds a letter overlay to the WindowManager, so the host must call onCloseWindow to
 * detach it, and doLoadFromDB to fill the lists.
 */
package cn.tornenia.view.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageUtils;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.Match;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.IMRequest;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.AddBuddyActivity;
import cn.tornenia.view.common.BuddyInventMsgActivity;
import cn.tornenia.view.component.LetterListView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.search.SearchUtil;
import cn.tornenia.net.common.Command;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host context is cast to Activity to start screens and, on the fans tab, to MainActivity, so
 * this view only works inside a MainActivity.
 */
public class BuddyView extends LinearLayout {
	
	/**
	 * Log tag used by the Log and LogUtil calls below.
	 */
	private final String Tag = "BuddyView";
	/* 各Adapter及Request */
	private UserInfoAdapter mUserinfoAdapter = new UserInfoAdapter(getContext());
	/**
	 * Each database adapter is opened just before a query and closed right after, both in the
	 * loaders and in mHandler; none stays open between calls.
	 */
	private LatestMessageAdapter lmAdapter = new LatestMessageAdapter(getContext());
	private BuddyInventReqAdapter biAdapter = new BuddyInventReqAdapter(getContext());
	private UserMessageAdapter msgAdapter = new UserMessageAdapter(getContext());
	/**
	 * Looked up by bean name from ApplicationContext; requests sent through imReq report back to
	 * mHandler.
	 */
	private IMRequest imReq = (IMRequest) ApplicationContext.getBean("imRequest");
	private UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
	/**
	 * Fans page state: update resets it to page 1, loadMore advances it, and a failed load-more
	 * moves it back one page.
	 */
	private Pagination mPage = new Pagination();
	/* 界面控件 */
	private LetterListView letterView = null;
	/**
	 * Floating letter hint attached straight to the window by initOverlay rather than to this
	 * layout.
	 */
	private TextView overlay;
	private ImageView bt_add_friend = null;
	/**
	 * Hidden until the search row of the friend list is tapped.
	 */
	private BuddySearchView mBuddySearchView = null;
	private RelativeLayout mbuddy_header = null;
	private RadioGroup mRg_menu;
	private Context mContext = null;
	
	/**
	 * Red-dot badge on the fans tab, driven by the stored new-fans count in setFansNum.
	 */
	private ImageView fanCount;// 粉丝图标
	
	/* 控件与控制类 */
	private ListView buddyListview = null;
	private ListView attentionListview = null;// 关注
	private ListView fansListview = null;// 粉丝
	/**
	 * Wraps the fans list; only the fans tab makes it visible and its refresh callbacks only act
	 * on that tab.
	 */
	private PullToRefreshView pull_buddy_list = null;
	/* 常量 */
	private final int SEARCHLINE = -2;
	private final int SEPERATELINE = -1;
	private final int NEWFRIENDS = 0;
	/**
	 * Fixed userids of two accounts pinned to the top of the friend list; the first is also
	 * excluded from the long-press delete/block menu.
	 */
	private final int TorneniaUid =10000;// tornenia uid
	private final int PartyGridUid =10001;// partygridUid
	
	/* 初始标签状态，好友：100，关注：101，粉丝：102 */
	private final int RB_BUDDY = 100;
	private final int RB_ATTENTION = 101;
	private final int RB_FANS = 102;
	/**
	 * Current tab, starting on friends; each loader sets it, and clicks, refreshes and handler
	 * results all check it.
	 */
	private int selectRadionBtn = 100;
	/**
	 * Index in buddyAdapter of the friend chosen from the long-press menu, held until the reply
	 * for that friend arrives; -1 means no operation is pending.
	 */
	private int deletePosition = -1;
	/**
	 * Either REQ_MODE_REFRESH or REQ_MODE_INCREASE; tells the fans reply whether to replace or
	 * append rows and tells a failure which spinner to stop.
	 */
	private int refreshMode = 0;

	/* 字母列表 */
	private OverlayThread overlayThread = null;

	/* LetterList控制接口 */
	private class LetterListViewListener implements
			LetterListView.OnTouchingLetterChangedListener {

		/**
		 * Shows the touched letter, then re-schedules the hide 1.5 s later; removing the pending
		 * hide first keeps the overlay up while the finger keeps moving. The list scrolls only
		 * when that letter has a section, otherwise it stays put.
		 */
		@Override
		public void onTouchingLetterChanged(final String s) {
			overlay.setText(s);
			overlay.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(overlayThread);
			mHandler.postDelayed(overlayThread, 1500);
			// 定位到该字母对应的分组
			if (alphaIndexer.get(s) != null) {
				// The stored value is the position of the letter's separator row in the full list,
				// pinned rows included, so the separator lands at the top.
				int position = alphaIndexer.get(s);
				buddyListview.setSelection(position);
			} 
		}
		/* 找到最适合的Section */
		private int getNearest(String s) {
			// Returns the section position for s, or for the first letter after s that has one,
			// scanning b from "#" to "Z". For example, with "C" absent and "D" present, "C" gives
			// D's separator position; a string not in b starts the scan at "#". With nothing found
			// it falls back to the entry for the last element of sections, and gives -1 when the
			// index is empty.
			String b[] = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
					"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
					"V", "W", "X", "Y", "Z" };
			if (alphaIndexer.get(s) == null) {
				int index = 0;
				for (int i = 0; i < b.length; i++)
					if (b[i].equals(s))
						index = i;
				// 27 is the length of b, so the scan runs from the found letter through "Z".
				for (int i = index; i < 27; i++)
					if (alphaIndexer.containsKey(b[i]))
						return alphaIndexer.get(b[i]);
				return alphaIndexer.size() > 0 ? alphaIndexer.get(sections[sections.length - 1]) : -1;
			} else
				return alphaIndexer.get(s);
		}
	}
	/* Section查询定位 */
	private String[] sections = null;
	/**
	 * Maps an upper-case section letter to the list position of its separator row; rebuilt by
	 * addAll each time the friend tab loads and null until initData runs.
	 */
	private HashMap<String, Integer> alphaIndexer = null;

	/* 隐藏字母提示浮层 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// Posted on mHandler by the letter listener, so it runs on the handler's thread.
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the layout into this view first so initView can find its children, then initData
	 * builds the letter index and adds the overlay window. No list data is loaded here; that waits
	 * for doLoadFromDB or a tab click.
	 */
	public BuddyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.activity_main_buddy, this, true);
		initView();
		initData();
	}

	private void initData() {
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
		initOverlay();
	}

	private void initView() {
		mbuddy_header = (RelativeLayout) findViewById(R.id.buddy_header);
		mBuddySearchView = (BuddySearchView) findViewById(R.id.search_buddy);
		bt_add_friend = (ImageView)findViewById(R.id.bt_add_friend);
		fanCount = (ImageView)findViewById(R.id.buddy_fans_count);
		// 初始化控件
		buddyListview = (ListView) findViewById(R.id.buddy_listview);
		attentionListview = (ListView) findViewById(R.id.attention_listview);
		fansListview = (ListView) findViewById(R.id.fans_listview);
		letterView = (LetterListView)findViewById(R.id.letter_list_view);
		pull_buddy_list =  (PullToRefreshView) findViewById(R.id.pull_buddy_refresh);
		// 为各标签按钮设置点击事件
		mRg_menu = (RadioGroup) findViewById(R.id.rg_buddy);
		// Every child of the radio group is cast to RadioButton and given a click listener, so the
		// group must hold only RadioButtons; tabs switch on click, not on checked-state changes.
		for (int i = 0; i < mRg_menu.getChildCount(); i++) {
			RadioButton rb = (RadioButton) mRg_menu.getChildAt(i);
			rb.setOnClickListener(rbClickListener);
		}
		bt_add_friend.setOnClickListener(mClickListener);// 跳转至添加好友界面
		letterView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// 设置刷新列表
		pull_buddy_list.setLocationNeed(false);
		// Pull-down reloads the first page of fans; on any other tab the gesture does nothing.
		pull_buddy_list.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (selectRadionBtn == RB_FANS) {
					update();
				}
			}
		});
		// Pull-up fetches the next fans page; ignored on other tabs.
		pull_buddy_list.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if (selectRadionBtn == RB_FANS) {
					loadMore();
				}
			}
		});
		// The one click listener serves all three lists and decides by the current tab; only the
		// friend list gets the long-press menu.
		buddyListview.setOnItemClickListener(mListvOnItemClickListener);
		buddyListview.setOnItemLongClickListener(mItemLongClickListener);
		attentionListview.setOnItemClickListener(mListvOnItemClickListener);
		fansListview.setOnItemClickListener(mListvOnItemClickListener);
	}

	/**
	 * Builds a 90 dp square hint window of the application type that takes neither focus nor
	 * touches, so touches pass through to the list under it.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);

		// 为这个view设置一个Window.LayoutParams然后再添加到WindowManager中
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				UIHelper.dip2px(getContext(), 90),
				UIHelper.dip2px(getContext(), 90),
				// Window类型
				WindowManager.LayoutParams.TYPE_APPLICATION,
				// 浮层不获取焦点，也不接收触摸事件
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// Attached at construction time; it stays attached until onCloseWindow removes it.
		windowManager.addView(overlay, lp);
	}

	/**
	 * Detaches the overlay window; call it once when this view goes away, since WindowManager
	 * rejects removing a view that is not attached.
	 */
	public void onCloseWindow() {
		WindowManager windowManager = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}

	/* 页面入口函数，用于数据载入 */
	public void doLoadFromDB() {
		// Reloads whichever tab is current. On the fans tab it also zeroes the per-user new-fans
		// count and asks MainActivity to refresh its badge, then setFansNum updates the red dot
		// for every tab.
		if (selectRadionBtn == RB_BUDDY) {// 好友
			loadDataFromDB();
		} else if (selectRadionBtn == RB_ATTENTION) {// 关注
			loadAttentionFromDB();
		} else if (selectRadionBtn == RB_FANS) {// 粉丝
			loadFansFronNet();
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
			MainActivity activity = (MainActivity) mContext;
			activity.setInventNum();
		}
		setFansNum();
	}
	
	/**
	 * Any positive stored count shows a plain red dot, not the number; zero or a missing key hides
	 * the badge.
	 */
	private void setFansNum(){
		int newFansCount = SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
		if (newFansCount > 0) {
			fanCount.setVisibility(View.VISIBLE);
			Drawable img = ImageUtils.generatorRedPointIcon1(90, 90, 1);
			fanCount.setImageDrawable(img);
		} else {
			fanCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置好友列表
	 */
	private void loadDataFromDB() {
		// Shows the letter bar and friend list, reads the user's friends from the database and
		// turns them into display rows with addAll, which also rebuilds alphaIndexer and sections.
		// The adapter is created on the first call and refilled on later ones.
		selectRadionBtn = RB_BUDDY;
		if (letterView.getVisibility() == View.GONE) {
			letterView.setVisibility(View.VISIBLE);
		}
		buddyListview.setVisibility(View.VISIBLE);
		attentionListview.setVisibility(View.GONE);
		pull_buddy_list.setVisibility(View.GONE);
		mUserinfoAdapter.open();
		List<FriendInfo> fiendList = mUserinfoAdapter.queryUserFriends(SysInfo.getUserid());
		mUserinfoAdapter.close();
		// A null query result gives an empty list, without the search and new-friends rows.
		fiendList = addAll(fiendList);
		if(buddyAdapter==null){
			buddyAdapter= new UserListAdapter(mContext,fiendList);
			buddyListview.setAdapter(buddyAdapter);
		}else{
			buddyAdapter.updateData(fiendList);
		}
	}
	
	
	/**
	 * Hides the letter bar and shows followed users read from the database; the second query's
	 * count is only logged.
	 */
	private void loadAttentionFromDB(){
		selectRadionBtn = RB_ATTENTION;
		if (letterView.getVisibility() == View.VISIBLE) {
			letterView.setVisibility(View.GONE);
		}
		attentionListview.setVisibility(View.VISIBLE);
		pull_buddy_list.setVisibility(View.GONE);
		buddyListview.setVisibility(View.GONE);
		mUserinfoAdapter.open();
		List<AttentionInfo> attentionList = mUserinfoAdapter.queryUserAttentions(SysInfo.getUserid());
		int size = mUserinfoAdapter.queryUserAttentions1(SysInfo.getUserid());
		mUserinfoAdapter.close();
		Log.i(Tag, "attention size = " + attentionList.size() + "attention1 size = " + size);
		// The first call wraps the queried list itself; later calls copy the new rows into that
		// same list.
		if (userAttentionAdapter==null) {
			userAttentionAdapter = new UserAttentionAdapter(mContext, attentionList);
			attentionListview.setAdapter(userAttentionAdapter);
		}else {
			userAttentionAdapter.updateData(attentionList);
		}	
	}
	
	/**
	 * Shows the pull-to-refresh container in its refreshing state, creates the fans adapter empty
	 * on first use, and requests page 1; the rows arrive later through mHandler.
	 */
	private void loadFansFronNet(){
		selectRadionBtn = RB_FANS;
		if (letterView.getVisibility() == View.VISIBLE) {
			letterView.setVisibility(View.GONE);
		}
		pull_buddy_list.setVisibility(View.VISIBLE);
		buddyListview.setVisibility(View.GONE);
		attentionListview.setVisibility(View.GONE);
		pull_buddy_list.setHideFooter(false);
		pull_buddy_list.setHideHeader(false);
		pull_buddy_list.setRefreshing();
		if (userFansAdapter==null) {
			List<UserInfo> objects = new ArrayList<UserInfo>();
			userFansAdapter = new UserFansAdapter(mContext, objects);
			fansListview.setAdapter(userFansAdapter);
		}
		update();
	}
	
	/* 发起请求，取回粉丝列表 */
	private void queryFansList() {
		// A NetworkException thrown while sending means no reply will come, so the spinner is
		// stopped and the page rolled back here.
		try {
			imReq.queryFansList(SysInfo.getUserid(),
					mPage.getPage(), mPage.getCount(), mHandler);
		} catch (NetworkException e) {
			onFansLoadFailed();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}
	
	/* 发起请求，取回关注人的动态 */
	private void queryAttentionLasttimeDynamicList(){
		// On success mHandler stores each followed user's latest activity time and reloads the
		// tab; on failure only a toast is shown.
		try {
			imReq.queryAttentionLasttimeDynamicList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/* 显示更新数据 */
	private void update() {
		// Refresh mode makes the reply replace the whole fans list with page 1.
		refreshMode = Constants.REQ_MODE_REFRESH;
		mPage.setPage(1);
		queryFansList();
	}
	/* 显示更多数据 */
	private void loadMore() {
		// The page moves forward before the request, so a failure must step it back: page 3
		// becomes 4, and a failed request returns it to 3.
		refreshMode = Constants.REQ_MODE_INCREASE;
		mPage.setPage(mPage.getPage() + 1);
		queryFansList();
	}

	/* 粉丝列表载入失败时结束刷新状态 */
	private void onFansLoadFailed() {
		// Stops the spinner that started the request; only a load-more undoes the page increment,
		// because a refresh already sits on page 1.
		if (refreshMode == Constants.REQ_MODE_INCREASE) {
			pull_buddy_list.onFooterRefreshComplete();
			mPage.setPage(mPage.getPage() - 1);
		} else {
			pull_buddy_list.onHeaderRefreshComplete();
		}
	}

	/* 好友与分组插入 */
	private List<FriendInfo> addAll(List<FriendInfo> friends) {
		// Builds the friend rows: search row, new-friends row, the two pinned accounts if present,
		// then the rest sorted, each spelling group led by an upper-cased separator. Pinned
		// friends are removed from the caller's list and blank names are dropped. Example: pinned
		// 10000 and 10001 plus Ann and Bob in different groups give 0 search, 1 new friends, 2 and
		// 3 pinned, 4 separator A, 5 Ann, 6 separator B, 7 Bob, with A→4 and B→6.
		List<FriendInfo> mListItems = new ArrayList<FriendInfo>();
		// Cleared even when friends is null, so the letter index never points at rows of an older
		// list.
		alphaIndexer.clear();
		if (friends != null) {
			/* 搜索好友 */
			FriendInfo searchLine = new FriendInfo();
			searchLine.setUserid(-2);
			mListItems.add(searchLine);
			/* 新朋友界面 */
			FriendInfo newFriends = new FriendInfo();
			newFriends.setUserid(0);
			mListItems.add(newFriends);

			/* 将Partygo提到最顶部 */
			int t = -1;
			int partyGrilIndex = -1;
			// Only the first match is taken; removing it keeps this account out of the sorted
			// groups.
			for (int j = 0; j < friends.size(); j++) {
				if (TorneniaUid == friends.get(j).getUserid()) {
					t = j;
					break;
				}
			}
			if (t != -1) {
				mListItems.add(friends.remove(t));
			}
			/* 将PartyGirl提在Partygo下方 */
			for (int i = 0; i < friends.size(); i++) {
				if (PartyGridUid == friends.get(i).getUserid()) {
					partyGrilIndex = i;
					LogUtil.debug(Tag, "partyGrilIndex>>>"
							+ friends.get(i).getUsername());
					break;
				}
			}
			LogUtil.debug(Tag, "partyGrilIndex>>>" + partyGrilIndex);
			if (partyGrilIndex != -1) {
				mListItems.add(friends.remove(partyGrilIndex));
			}
			LogUtil.debug(Tag, "mListItems>>>" + mListItems.size());
			// Sorting runs before blank names are filtered out, so a blank name sorts as "".
			Collections.sort(friends, new Comparator<FriendInfo>() {
				// Compares only the spelling of the first character, and Collections.sort is
				// stable, so friends in the same group keep their database order.
				public int compare(FriendInfo u1, FriendInfo u2) {
					String c1 = StringUtility.isNotBlank(u1.getUsername()) ? Match.getSpells(u1.getUsername().substring(0, 1)) : "";
					String c2 = StringUtility.isNotBlank(u2.getUsername()) ? Match.getSpells(u2.getUsername().substring(0, 1)) : "";
					return c1.compareTo(c2);
				}
			});
			/* 粘贴进分割线 */
			Iterator<FriendInfo> it = friends.iterator();
			// Holds separators and friends in display order before being appended after the pinned
			// rows.
			List<FriendInfo> copiedfriends = new ArrayList<FriendInfo>();
			while (it.hasNext()) {
				FriendInfo item = it.next();
				if (StringUtility.isNotBlank(item.getUsername())) {
					String ch = Match.getSpells(item.getUsername().substring(0,	1));
					// The list is sorted, so each spelling group gets its separator once, before
					// its first friend.
					if (!containSepLine(copiedfriends, ch)) {
						FriendInfo seperateLine2 = new FriendInfo();
						seperateLine2.setUserid(-1);
						seperateLine2.setUsername(ch.toUpperCase());
						copiedfriends.add(seperateLine2);
						// The separator was just added, so its absolute position is the pinned-row
						// count plus its index in copiedfriends: with 4 pinned rows and 1 copied
						// row, 4 + 1 - 1 = 4.
						alphaIndexer.put(ch.toUpperCase(),
								mListItems.size() + copiedfriends.size() - 1);// 记录该字母分割线的位置
					}
					copiedfriends.add(item);
				}
			}
			/* 将排序后的添加到列中 */
			mListItems.addAll(copiedfriends);
			/* 调整Section数组 */
			sections = new String[copiedfriends.size() + 1];
			// Collects the separator letters in list order; the array holds one slot per copied
			// row plus one, so slots after the last letter stay null.
			int index = 0;
			for (BaseEntity user : mListItems) {
				FriendInfo userInfo = (FriendInfo) user;
				if (userInfo.getUserid() == SEPERATELINE) {
					sections[index] = userInfo.getUsername();
					index++;
				}
			}
			return mListItems;
		} else
			return mListItems;
	}
	
	/**
	 * 验证该分组是否已存在
	 */
	private boolean containSepLine(List<FriendInfo> copiedfriends, String ch) {
		// Linear scan for a separator whose letter matches ch ignoring case, as separators store
		// the upper-cased form.
		Iterator<FriendInfo> it = copiedfriends.iterator();
		FriendInfo uinfo = null;
		while (it.hasNext()) {
			uinfo = it.next();
			if ((uinfo.getUserid() == SEPERATELINE)
					&& (ch.equalsIgnoreCase(uinfo.getUsername()))) {
				return true;
			}
		}
		return false;
	}

	/* 好友列表Listener */
	private AdapterView.OnItemClickListener mListvOnItemClickListener = new AdapterView.OnItemClickListener() {
		/* 按当前标签跳转至聊天、新好友申请列表、搜索或用户空间 */
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// On the friend tab a positive id opens chat, 0 opens friend invitations and -2 opens
			// search; separator rows do nothing. On the other tabs a positive id opens that user's
			// space.
			if (selectRadionBtn == RB_BUDDY) {
				FriendInfo buddy = (FriendInfo) buddyAdapter.getItem(position);
				if (buddy != null) {
					if (buddy.getUserid() > 0) {
						Intent intent = new Intent(v.getContext(),ChatActivity.class);
						intent.putExtra("buddyid", buddy.getUserid());
						intent.putExtra("buddyname",buddy.getUsername());
						intent.putExtra("SRC", 0);
						((Activity) (mContext)).startActivityForResult(intent, 0);
					} else if (buddy.getUserid() == NEWFRIENDS) {
						Intent intent = new Intent(v.getContext(),BuddyInventMsgActivity.class);
						((Activity) (mContext)).startActivityForResult(intent, 0);
					} else if (buddy.getUserid() == SEARCHLINE) {
						MobclickAgent.onEvent(mContext, "Event_SearchFriend");
						// The header is hidden and the search view is shown 300 ms later along
						// with the header and keyboard, after SearchUtil has been asked to load
						// its data.
						mbuddy_header.setVisibility(View.GONE);
						SearchUtil.getInstance().ensureLoaded();
						mHandler.postDelayed(new Runnable() {
							public void run() {
								mBuddySearchView.setVisibility(View.VISIBLE);
								mbuddy_header.setVisibility(View.VISIBLE);
								mBuddySearchView .openKeyBorad();
							}
						}, 300);
					}
				}
			} else if (selectRadionBtn == RB_ATTENTION) {
				AttentionInfo buddy = (AttentionInfo) userAttentionAdapter.getItem(position);
				if (buddy != null) {
					if (buddy.getUserid() > 0) {
						Intent intent = new Intent(v.getContext(),
								UserSpaceActivity.class);
						intent.putExtra("userid", buddy.getUserid());
						((Activity) (mContext)).startActivityForResult(intent, 0);
					}
				}
			} else if (selectRadionBtn == RB_FANS) {
				UserInfo buddy = (UserInfo) userFansAdapter.getItem(position);
				if (buddy != null) {
					if (buddy.getUserid() > 0) {
						Intent intent = new Intent(v.getContext(),
								UserSpaceActivity.class);
						intent.putExtra("userid", buddy.getUserid());
						((Activity) (mContext)).startActivityForResult(intent, 0);
					}
				}
			}
		}
	};
	
	/* 搜索好友按钮Listener */
	private OnClickListener mClickListener = new OnClickListener() {
		// Bound to the add-friend button; opens AddBuddyActivity for a result.
		public void onClick(View v) {
			MobclickAgent.onEvent(mContext, "Event_SearchID");
			Intent intent = new Intent(v.getContext(), AddBuddyActivity.class);
			((Activity) (mContext)).startActivityForResult(intent, 0);
		}
	};
	
	/**
	 * Does what doLoadFromDB does for the clicked tab, and the follow tab also asks the server for
	 * the latest activity times.
	 */
	private OnClickListener rbClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_buddy_scoff:
				loadDataFromDB();
				break;
			case R.id.rb_buddy_attention:
				loadAttentionFromDB();
				queryAttentionLasttimeDynamicList();
				break;
			case R.id.rb_buddy_fans:
				loadFansFronNet();
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
				MainActivity activity = (MainActivity) mContext;
				activity.setInventNum();
				setFansNum();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View v,
				final int position, long id) {
			// Reads the row from the tag set in getBuddyView; only real friends other than the
			// first pinned account get the menu. Returning true consumes the press for every row,
			// so no click follows.
			FriendInfo info = (FriendInfo) v.getTag();
			if (info.getUserid() > 0 && info.getUserid() !=TorneniaUid) {
				final CharSequence[] items = { v.getContext().getString(R.string.opt_delete),
						v.getContext().getString(R.string.lb_addto_blocklist)};
				new AlertDialog.Builder(getContext())
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								// Both choices store the row index before sending, because
								// mHandler looks the friend up again by deletePosition when the
								// reply arrives.
								case 0: {
									deletePosition = position;
									FriendInfo buddyInfo = (FriendInfo) buddyAdapter
											.getItem(deletePosition);
									deleteBuddy(buddyInfo);
									break;
								}
								case 1: {
									deletePosition = position;
									FriendInfo blockUserInfo = (FriendInfo) buddyAdapter
											.getItem(deletePosition);
									blockBuddy(blockUserInfo);
									break;
								}
								}
							}
						}).show();
			}
			return true;
		}
	};

	/**
	 * The reply comes through mHandler as ID_sendRemoveFriend; a send failure clears
	 * deletePosition at once.
	 */
	private void deleteBuddy(FriendInfo buddyInfo) {
		try {
			imReq.removeFriend(buddyInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			deletePosition = -1;
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * Same flow as deleteBuddy, with the reply arriving as ID_sendForbiddenUser.
	 */
	private void blockBuddy(FriendInfo buddyInfo) {
		try {
			imReq.forbiddenUser(buddyInfo.getUserid(), mHandler);
		} catch (NetworkException e) {
			deletePosition = -1;
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * The head image tag holds the row's userid, set by each adapter, and is unboxed as a Long
	 * here.
	 */
	private OnClickListener headClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(v.getContext(), UserSpaceActivity.class);
			intent.putExtra("userid", ((Long) v.getTag()).longValue());
			intent.putExtra("isClub", false);
			((Activity) (mContext)).startActivityForResult(intent, 0);
		}
	};

	
	// 网络请求结果处理
	private Handler mHandler = new Handler() {
		// Dispatches on msg.what to the reply of each request type; arg1 carries the done code and
		// obj the payload.
		public void handleMessage(Message msg) {
			// On success the friend at deletePosition is removed from the friend table, messages,
			// latest-message and invitation tables, then dropped from the list. deletePosition is
			// reset whatever the result.
			if (msg.what == Command.ID_sendRemoveFriend) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					FriendInfo friendInfo = (FriendInfo) buddyAdapter
							.getItem(deletePosition);
					mUserinfoAdapter.open();
					mUserinfoAdapter.deleteUserFriend(friendInfo.getUserid(),
							SysInfo.getUserid());
					mUserinfoAdapter.close();
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(friendInfo.getUserid());
					msgAdapter.close();
					lmAdapter.open();
					lmAdapter.deleteByTargetId(friendInfo.getUserid());
					lmAdapter.close();
					biAdapter.open();
					biAdapter.deleteinventByUserId(friendInfo.getUserid());
					biAdapter.close();
					buddyAdapter.removeItem(deletePosition);
				}
				deletePosition = -1;
			} else if (msg.what == Command.ID_sendForbiddenUser) {
				if (msg.arg1 == Constants.DONECODE_SUCCESS) {
					FriendInfo friendInfo = (FriendInfo) buddyAdapter.getItem(deletePosition);
					msgAdapter.open();
					msgAdapter.deleteMessageByUserId(friendInfo.getUserid());
					msgAdapter.close();
					lmAdapter.open();
					lmAdapter.deleteByTargetId(friendInfo.getUserid());
					lmAdapter.close();
					mUserinfoAdapter.open();
					mUserinfoAdapter.blockUserFriend(friendInfo.getUserid(),SysInfo.getUserid());
					mUserinfoAdapter.close();
					buddyAdapter.removeItem(deletePosition);
					// 刷新好友和被拉入黑名单的列表
					try {
						imReq.queryBlacklist(null);
						imReq.queryFriendList(null);
					} catch (NetworkException e) {
						e.printStackTrace();
					}
					UIHelper.showToast(getContext(),R.string.black_user_success);
				}
				deletePosition = -1;
			}else if (msg.what == Command.ID_queryFansList) {
				// Page rows are applied only while the fans tab is current; a reply that arrives
				// after leaving the tab is dropped.
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					List<UserInfo> fansList = (List<UserInfo>) msg.obj;
					if (refreshMode == Constants.REQ_MODE_REFRESH && selectRadionBtn == RB_FANS) {
						pull_buddy_list.onHeaderRefreshComplete();
						userFansAdapter.updateData(fansList);
					} else if (refreshMode == Constants.REQ_MODE_INCREASE
							&& selectRadionBtn == RB_FANS) {
						pull_buddy_list.onFooterRefreshComplete();
						userFansAdapter.addData(fansList);
					}
				} else {
					onFansLoadFailed();
				}
			} else if (msg.what == Command.ID_queryAttentionLasttimeDynamicList) {
				int doneCode = msg.arg1;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					JSONObject body = (JSONObject)msg.obj;
					if (body.has("list") && selectRadionBtn == RB_ATTENTION) {
						mUserinfoAdapter.open();
						JSONArray list = JSONHelper.getJSONArray(body, "list", new JSONArray());
						for (int i = 0; i < list.length(); i++) {
							JSONObject josnObj = (JSONObject)JSONHelper.getObject(list, i);
							long attentionid = JSONHelper.getLong(josnObj, "userid");
							long lasttime = JSONHelper.getLong(josnObj, "lasttime");
							mUserinfoAdapter.updateUserAttentionLatestTime(attentionid,SysInfo.getUserid(), lasttime);
						}
						mUserinfoAdapter.close();
						loadAttentionFromDB();
					}
				}
			}
			// Reached for every message, handled or not.
			super.handleMessage(msg);
		}
	};

	/**
	 * Created lazily by the matching loader; null until that tab is first shown.
	 */
	private UserAttentionAdapter userAttentionAdapter;
	private UserFansAdapter userFansAdapter;
	private UserListAdapter buddyAdapter = null;

	/** 关注列表适配器 */
	private class UserAttentionAdapter extends BaseAdapter {

		/**
		 * The list passed to the constructor; updateData clears and refills that same list.
		 */
		private List<AttentionInfo> objects;

		/**
		 * The context argument is not kept; inflation uses the outer view's mContext.
		 */
		public UserAttentionAdapter(Context context, List<AttentionInfo> objects) {
			this.objects = objects;
		}

		public void updateData(List<AttentionInfo> objects) {
			this.objects.clear();
			this.objects.addAll(objects);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getAttentionView(parent, convertView, position);
		}

		/**
		 * Recycled rows keep their old picture, so the head is cleared on every bind. With a head
		 * path, status 0 shows the banned image over a gender background and status 1 loads the
		 * rounded picture; a blank path leaves it empty.
		 */
		private View getAttentionView(ViewGroup parent, View convertView,
				int position) {

			AttentionInfo buddyInfo = (AttentionInfo) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_buddy_list_item, parent, false);
			}

			AQuery aq = new AQuery(convertView);

			ImageView headView = aq.id(R.id.near_item_head).getImageView();// 头像
			headView.setBackgroundResource(0);
			headView.setImageDrawable(null);
			if (!StringUtility.isBlank(buddyInfo.getShead())) {
				if (buddyInfo.getStatus() == 0) {
					if (buddyInfo.getSex() == 0) {
						headView.setBackgroundResource(R.drawable.common_female);
					} else if (buddyInfo.getSex() == 1) {
						headView.setBackgroundResource(R.drawable.common_male);
					} else {
						headView.setBackgroundResource(0);
					}
					headView.setImageResource(R.drawable.space_user_forbbien);
				} else if (buddyInfo.getStatus() == 1) {
					String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
					ImageLoaderUtil.loadImageWithRound(headView,
							buddyInfo.getSex(), headImgUrl);
				}
			}

			// The userid tag is what headClickListener reads to open the user space.
			aq.id(R.id.near_item_head).tag(buddyInfo.getUserid());
			aq.id(R.id.near_item_head).clicked(headClickListener);// 头像点击

			aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));

			convertView.setTag(buddyInfo);

			if (buddyInfo.getContract() == 1)// 认证个人
				aq.id(R.id.near_item_head_v).visibility(View.VISIBLE);
			else
				aq.id(R.id.near_item_head_v).visibility(View.GONE);
			/*关注人动态*/
			if (buddyInfo.getLatest_time() > buddyInfo.getOld_time()) {
				// Marks followed users whose latest activity time is newer than the stored old
				// time.
				aq.id(R.id.near_item_video).visibility(View.VISIBLE);
			}else {
				aq.id(R.id.near_item_video).visibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// Guards a null list, though getItem does not.
			return objects == null ? 0 : objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Fans adapter: updateData replaces the rows for a refresh and addData appends a page for
	 * load-more.
	 */
	private class UserFansAdapter extends BaseAdapter {

		private List<UserInfo> objects;

		public void updateData(List<UserInfo> userList) {
			objects.clear();
			objects.addAll(userList);
			notifyDataSetChanged();
		}

		public void addData(List<UserInfo> userList) {
			objects.addAll(userList);
			notifyDataSetChanged();
		}

		public UserFansAdapter(Context context, List<UserInfo> objects) {
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getFansView(parent, convertView, position);
		}

		private View getFansView(ViewGroup parent, View convertView,
				int position) {

			UserInfo buddyInfo = (UserInfo) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_buddy_list_item, parent, false);
			}

			AQuery aq = new AQuery(convertView);

			// Rows with the separator id are returned without binding, so they show whatever a
			// recycled view last held.
			if (buddyInfo.getUserid() != SEPERATELINE) {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();// 头像
				headView.setBackgroundResource(0);
				headView.setImageDrawable(null);
				if (!StringUtility.isBlank(buddyInfo.getShead())) {
					if (buddyInfo.getStatus() == 0) {
						if (buddyInfo.getSex() == 0) {
							headView.setBackgroundResource(R.drawable.common_female);
						} else if (buddyInfo.getSex() == 1) {
							headView.setBackgroundResource(R.drawable.common_male);
						} else {
							headView.setBackgroundResource(0);
						}
						headView.setImageResource(R.drawable.space_user_forbbien);
					} else if (buddyInfo.getStatus() == 1) {
						String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
						ImageLoaderUtil.loadImageWithRound(headView, buddyInfo.getSex(), headImgUrl);
					}
				}
				if (buddyInfo.getContract() == 1)// 认证个人
					aq.id(R.id.near_item_head_v).visibility(View.VISIBLE);
				else
					aq.id(R.id.near_item_head_v).visibility(View.GONE);
				
				aq.id(R.id.near_item_head).tag(buddyInfo.getUserid());
				aq.id(R.id.near_item_head).clicked(headClickListener);// 头像点击
				aq.id(R.id.near_item_name).text(
						UserHelper.unicode2UTF(buddyInfo.getUsername()));
				convertView.setTag(buddyInfo);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return objects == null ? 0 : objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/** 好友列表适配器 */
	private class UserListAdapter extends BaseAdapter {

		private List<FriendInfo> objects;
		
		/**
		 * Accepts only positions 1 to size - 1, so the search row at 0 is never removed and a
		 * stale index is ignored instead of throwing.
		 */
		public void removeItem(int position) {
			if(objects!=null && position>0 && position < objects.size()){
				objects.remove(position);
				notifyDataSetChanged();
			}
		}

		public void updateData(List<FriendInfo> friendList) {
			objects.clear();
			objects.addAll(friendList);
			notifyDataSetChanged();
		}

		public UserListAdapter(Context context, List<FriendInfo> objects) {
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getBuddyView(parent, convertView, position);
		}

		/**
		 * One row layout serves all row types; search box, separator text and friend header are
		 * toggled by the row's userid.
		 */
		private View getBuddyView(ViewGroup parent, View convertView, int position) {

			FriendInfo buddyInfo = (FriendInfo) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_buddy_friends_list_item,
								parent, false);
			}

			AQuery aq = new AQuery(convertView);
			/* 按条目类型切换显示：分割线、搜索框或好友 */
			if (buddyInfo.getUserid() == SEPERATELINE) {
				aq.id(R.id.buddy_search).visibility(View.GONE);
				aq.id(R.id.buddy_sepline_text).visibility(View.VISIBLE);
				aq.id(R.id.buddy_header).visibility(View.GONE);
			} else if (buddyInfo.getUserid() == SEARCHLINE) {
				aq.id(R.id.buddy_search).visibility(View.VISIBLE);
				aq.id(R.id.buddy_sepline_text).visibility(View.GONE);
				aq.id(R.id.buddy_header).visibility(View.GONE);
			} else {
				aq.id(R.id.buddy_search).visibility(View.GONE);
				aq.id(R.id.buddy_sepline_text).visibility(View.GONE);
				aq.id(R.id.buddy_header).visibility(View.VISIBLE);
			}

			// buddyInfo.getUserid()==0 为新朋友项
			if (buddyInfo.getUserid() == 0) {
				biAdapter.open();
				int unread = biAdapter.getTotalUnreads();
				biAdapter.close();

				Drawable img = ImageUtils.generatorCountIcon1(unread, 70, 70,
						1.2);

				aq.id(R.id.near_item_head).background(0);
				aq.id(R.id.near_item_head).image(R.drawable.ic_new_friend);
				if (unread > 0) {
					aq.id(R.id.near_item_head_count).visible();
					aq.id(R.id.near_item_head_count).image(img);
				} else {
					aq.id(R.id.near_item_head_count).gone();
				}
				// The new-friends row cannot be long-pressed, but the long-press listener filters
				// by userid anyway.
				convertView.setLongClickable(false);
				aq.id(R.id.buddy_src_name).gone();
				aq.id(R.id.near_item_name).text(R.string.lb_newfriends);
				convertView.setTag(buddyInfo);
			} else if (buddyInfo.getUserid() == SEPERATELINE) {
				TextView tview = (TextView) convertView.findViewById(R.id.buddy_sepline_text);
				if (StringUtility.isNotBlank(buddyInfo.getUsername())) {
					// A blank name or the literal "-1" leaves the separator text as it was.
					if (!"-1".equals(buddyInfo.getUsername())) {
						tview.setText(buddyInfo.getUsername());
					}
				}
				convertView.setTag(buddyInfo);
				convertView.setFocusable(false);
				convertView.setLongClickable(false);
			} else {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();// 头像
				headView.setBackgroundResource(0);
				headView.setImageDrawable(null);
				if (!StringUtility.isBlank(buddyInfo.getShead())) {
					if (buddyInfo.getStatus() == 0) {
						if (buddyInfo.getSex() == 0) {
							headView.setBackgroundResource(R.drawable.common_female);
						} else if (buddyInfo.getSex() == 1) {
							headView.setBackgroundResource(R.drawable.common_male);
						} else {
							headView.setBackgroundResource(0);// 清空背景，避免默认背景的污染
						}
						headView.setImageResource(R.drawable.space_user_forbbien);// 封禁用户图片
					} else if (buddyInfo.getStatus() == 1) {
						String headImgUrl = FileUtility.getFileURL(buddyInfo.getShead(), 2);
						ImageLoaderUtil.loadImageWithRound(headView,buddyInfo.getSex(), headImgUrl);
					}
				}

				// Hidden for friend rows because a recycled view may come from the new-friends row
				// with its badge shown.
				aq.id(R.id.near_item_head_count).gone();
				// 判断是否是同一分会好友
				if (buddyInfo.getSrc() == 1) {
					aq.id(R.id.buddy_src_name).visible();
					aq.id(R.id.buddy_src_name)
							.text(R.string.lb_friend_src_samebar);// 同一分会好友
				} else {
					aq.id(R.id.buddy_src_name).gone();
				}

				aq.id(R.id.near_item_head).tag(buddyInfo.getUserid());

				aq.id(R.id.near_item_head).clicked(headClickListener);// 头像点击

				aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(buddyInfo.getUsername()));

				convertView.setTag(buddyInfo);
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return objects == null ? 0 : objects.size();
		}

		@Override
		public Object getItem(int position) {
			return objects.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

}
