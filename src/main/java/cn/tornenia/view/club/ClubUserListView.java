/*
 * Shows a club's member list as a pull-to-refresh LinearLayout that must be hosted by
 * ClubDetailActivity, which supplies the club id. A header pull, update() or a forwarded activity
 * result restarts at page 1 in refresh mode. A footer pull asks for the next page in increase
 * mode. Each reply passes through a per-request handler that forwards only the newest request to
 * mHandler. mHandler replaces or appends the list, mirrors it into the local user database and
 * marks when the last page has arrived. The sex filter reloads from that database without a
 * network call, and tapping a member opens a chat, the user's own space or a toast.
 */
package cn.tornenia.view.club;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.club.adpater.ClubUserAdapter;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.net.common.Command;

import java.util.LinkedList;
import java.util.List;

public class ClubUserListView extends LinearLayout {

	private final String Tag = "ClubUserListView";
	private PullToRefreshView mRefresh;
	/**
	 * This is the same list object the adapter was built with; it is cleared and refilled in place
	 * and never replaced.
	 */
	private List<ClubUserInfo> mListItems; //列表的内容，里面装的是ClubUserInfo的类型
	private Pagination mPage = new Pagination();
	/**
	 * Set when a page comes back shorter than mPage.getCount() and reset only by update(); while
	 * it is true, footer pulls just show a toast.
	 */
	private boolean isLoadAll = false;
	/**
	 * mHandler drops query replies while this is true; update() clears it.
	 */
	private boolean isCancled= false;
	/**
	 * Mode of the latest request; mHandler reads it to decide between replacing and appending, so
	 * it is set before the request is sent.
	 */
	private int mode = 0;
	/**
	 * Incremented for each request; a reply whose captured number no longer equals it is stale.
	 */
	private int requestSeq = 0;
	private ClubUserAdapter mClubListAdapter;
	private long mClubId;
	private String mClubName;
	/**
	 * Sent both to the server query and to the local database query; starts at 2.
	 */
	private int mSexFilter = 2;
	private ListView mListView = null;
	private Context mContext;

	private Location lastLocation = SysInfo.getLastLocation();
	/**
	 * Field initializers run after super(context), so getContext() already returns the
	 * constructor's context here.
	 */
	private UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(getContext());
	private ClubRequest mClubReq = (ClubRequest)ApplicationContext.getBean("clubRequest");

    /**
	 * 构造函数
	 * @param context
	 */
	public ClubUserListView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.activity_club_users2, this, true);
		// initView must run before initData, because update() fills mListItems and the adapter and
		// uses mRefresh, all of which initView creates.
		initView();
		initData();
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param attrs
	 */
	public ClubUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(
				R.layout.activity_club_users2, this, true);
		initView();
		initData();
	}

	/**
	 * Reads the filtered members for the current club straight from the database that mHandler
	 * filled from earlier replies, and swaps the list contents without touching paging; later
	 * server requests also send the new filter.
	 */
	public void onSexFilter(int sexFilter) {
		mSexFilter = sexFilter;
        dbUserInfoAdapter.open();
        List<ClubUserInfo> clubUserList = dbUserInfoAdapter.queryClubUsersBySex(mClubId, mSexFilter);
        dbUserInfoAdapter.close();
        mListItems.clear();
        mListItems.addAll(clubUserList);
        mClubListAdapter.updateData(mListItems);
	}

	public void onSignInClubNotification() {
		update();
	}
	
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		// Restarts from page 1 only when the host activity forwards a matching successful result;
		// other results are ignored.
		if (reqCode == 1018 && resultCode == Activity.RESULT_OK) {
			update();
		}
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		mListItems = new LinkedList<ClubUserInfo>();
		mListView = (ListView) findViewById(R.id.clubuser_listview);
		mRefresh = (PullToRefreshView) findViewById(R.id.clubuser_refresh);
		mRefresh.setLocationNeed(false);
		mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A club id of 0 means none was obtained, so the header pull sends nothing.
				if(mClubId != 0){
					update();
				}
			}
		});
		mRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadmore();
			}
		});
		mClubListAdapter = new ClubUserAdapter(
				mContext,R.layout.activity_buddy_friends_listitem_gray,
				mListItems);
		mListView.setAdapter(mClubListAdapter);
		
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Shows the header spinner before the first request; mHandler or a failure path stops it.
		mRefresh.setRefreshing();
		// Casts the hosting context, so the view throws ClassCastException inside any other
		// activity.
		mClubId = ((ClubDetailActivity) mContext).getClubId();
		update();
	}
	
	/**
	 * 加载更多
	 */
	private void loadmore(){
		if (isLoadAll) {
			Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
			mRefresh.onFooterRefreshComplete();
		} else {
			// The page is advanced before sending; each failure path for an increase request steps
			// it back by one, so a failed load-more retries the same page.
			mPage.setPage(mPage.getPage() + 1);
			requestUserListInClub(Constants.REQ_MODE_INCREASE);
		}
	}
	
	/**
	 * 更新数据
	 */
	private void update() {
		isCancled = false;
		isLoadAll = false;
		mPage.setPage(1);
		requestUserListInClub(Constants.REQ_MODE_REFRESH);
	}
	
	
	/**
	 * 请求俱乐部用户资料
	 * @param mode 刷新还是加载
	 */
	private void requestUserListInClub(int mode) {
		this.mode = mode;
		// A reply to an older request only stops its own spinner; the newest one fills the list.
		final int seq = ++requestSeq;
		final int reqMode = mode;
		// Built on mHandler's looper so it runs on the same thread. Trace: a refresh is sent as
		// seq 1, then a footer pull as seq 2 before reply 1 arrives; reply 1 sees 1 != 2 and
		// REFRESH != INCREASE, so it only stops the header spinner. With two refreshes in a row,
		// the older reply is dropped entirely, because the newer request still owns the same
		// spinner.
		Handler replyHandler = new Handler(mHandler.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (seq == requestSeq) {
					// Calls mHandler directly, so it reads the current mode, which equals reqMode
					// because no newer request has been sent.
					mHandler.handleMessage(msg);
				} else if (reqMode != ClubUserListView.this.mode) {
					if (reqMode == Constants.REQ_MODE_INCREASE) {
						mRefresh.onFooterRefreshComplete();
					} else {
						mRefresh.onHeaderRefreshComplete();
					}
				}
			}
		};
		try {
			mClubReq.queryUserInSomeClub(mClubId, mSexFilter, 60, mPage, replyHandler);
		} catch (NetworkException e) {
			// A failure thrown at send time is undone the same way mHandler undoes a refused
			// reply.
			if (mode == Constants.REQ_MODE_REFRESH) {
				mRefresh.onHeaderRefreshComplete();
			} else if (mode == Constants.REQ_MODE_INCREASE) {
				mPage.setPage(mPage.getPage() - 1);
				mRefresh.onFooterRefreshComplete();
			}
			UIHelper.showToast(mContext, R.string.network_disabled);
		}

	}

	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryUserInSomeClub) {
				if(!isCancled){
					//访问服务器，更新ui
					int doneCode = msg.arg1;
					if (doneCode == 0) {
						List<ClubUserInfo> users = (List<ClubUserInfo>) msg.obj;

						//保存数据到数据库
						dbUserInfoAdapter.open();
						// A refresh wipes both the shown list and the club's stored rows before
						// saving, so the database keeps only the newest first page; a load-more
						// appends to both.
						if (mode == Constants.REQ_MODE_REFRESH) {
							mListItems.clear();
							dbUserInfoAdapter.clearClubUsers(mClubId);
							mRefresh.onHeaderRefreshComplete();
						} else if (mode == Constants.REQ_MODE_INCREASE){
							mRefresh.onFooterRefreshComplete();
						}
						dbUserInfoAdapter.saveClubUsers(users, mClubId);
						dbUserInfoAdapter.close();
						
						mListItems.addAll(users);
						mClubListAdapter.updateData(mListItems);
						// Example: with a page count of 20, a reply of 20 rows leaves more to
						// load, while 15 rows sets isLoadAll, so the next footer pull only shows a
						// toast.
						if (users.size() < mPage.getCount()) {
							isLoadAll = true;
						}
					} else {
						// A refused page stops its spinner, and a load-more page steps back.
						UIHelper.showToast(mContext, R.string.service_busy);
						if (mode == Constants.REQ_MODE_REFRESH) {
							mRefresh.onHeaderRefreshComplete();
						} else if (mode == Constants.REQ_MODE_INCREASE) {
							mPage.setPage(mPage.getPage() - 1);
							mRefresh.onFooterRefreshComplete();
						}
					}
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// Only a network-failure timeout stops the spinner and steps the page back; other
				// arg1 values change nothing here.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
					if (mode == Constants.REQ_MODE_REFRESH) {
						mRefresh.onHeaderRefreshComplete();
					} else if (mode == Constants.REQ_MODE_INCREASE) {
						mPage.setPage(mPage.getPage() - 1);
						mRefresh.onFooterRefreshComplete();
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 俱乐部用户列表的事件监听
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
             //得到userInfo
			ClubUserInfo clubUserInfo = (ClubUserInfo)view.getTag();
			UserInfo userInfo = clubUserInfo.getUserInfo();
			//判断是否是真实好友
            if(1 == clubUserInfo.getType()){
            	Intent intent = new Intent();
            	//当是自己的时候，就不是好友了，就要跳转到我的页面
	           if (userInfo.getUserid() == SysInfo.getUserid()) {
	        	   Intent i = new Intent(mContext, UserSpaceActivity.class);
	        	   i.putExtra("userid", userInfo.getUserid());
	        	   i.putExtra("isClub", true);
	        	   mContext.startActivity(i);
			   }
			   else{
					intent.setClass(mContext, ChatActivity.class);
					intent.putExtra("buddyid", userInfo.getUserid());
					intent.putExtra("buddyname", userInfo.getUsername());
					intent.putExtra("SRC", 1);
					mContext.startActivity(intent);
			   }
            }
            // 当不是好友的时候，要弹出提示
            else if(0 == clubUserInfo.getType()){
             	UIHelper.showToast(mContext, R.string.lb_club_h5_users);
            }
		}
	};
	/**
	 * 控件的事件统一处理
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; the near_item_head case needs a UserInfo tag on the clicked
			// view, and bt_setting starts ClubSettingActivity with clubid only and no "from"
			// extra.
			switch (v.getId()) {
			case R.id.view_head_back:
				Intent intent = new Intent(mContext, MainActivity.class);
				intent.putExtra("tab", "PUBLISH");
				mContext.startActivity(intent);
				break;
			case R.id.near_item_head:
				UserInfo userInfo = (UserInfo)v.getTag();
				Intent i = new Intent(mContext, UserSpaceActivity.class);
				i.putExtra("userid", userInfo.getUserid());
				i.putExtra("isClub", true);
				mContext.startActivity(i);
				break;
			case R.id.bt_setting:
				Intent setIntent = new Intent(mContext, ClubSettingActivity.class);
				setIntent.putExtra("clubid", mClubId);
				mContext.startActivity(setIntent);
				break;
			default:
				break;
			}
		}
	};
}
