/*
 * Shows a paged list of nearby users, fetched by location and filtered by sex. A location fix from
 * the pull-to-refresh view calls update(), which resets paging and calls
 * requestPersonNearbyData(). The reply goes to mHandler, which replaces or extends mListItems and
 * the stored nearby users depending on mode. Footer pulls go through loadmore(), which advances
 * the page first, and failed requests undo that step. Tapping a row opens chat for a friend or the
 * user's space otherwise, and the more button changes the sex filter and reloads.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class NearUserListActivity extends BaseActivity{
	private final String Tag = "NearUserListActivity";
	private ListView mListView = null;

	private List<UserInfo> mListItems;
	private NearUserListAdapter mUserListAdapter;
	
	private UserInfoAdapter mdbuserInfoAdapter;
	
	private PullToRefreshView mDownRefresh;
	/**
	 * Page number and size sent with each request; getCount() is compared with the reply size to
	 * detect the last page.
	 */
	private Pagination page = new Pagination(10,1);
	/**
	 * Decides whether the next reply replaces the list (refresh) or is appended (increase); it is
	 * set before a request and read again when the reply or failure arrives.
	 */
	private int mode = Constants.REQ_MODE_REFRESH;
	/**
	 * Set once a page comes back shorter than the page size; only update() clears it.
	 */
	private boolean isLoadAll = false;
	private boolean isCancled = false;

	/**
	 * Sex filter sent with each request; 0, 1 and 2 are the values onRefresh logs as female, male
	 * and all. It is read from preferences in initData and saved back only after a successful
	 * reply.
	 */
	private int userFilterType = 2;
	private Context mContext;
	private ImageView moreImageView;
	private ImageView bannerBack;
	private AQuery aq;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        setContentView(R.layout.view_nearby); 
        // These two views are looked up before initView(), which attaches mClickListener to them.
        moreImageView = (ImageView)findViewById(R.id.btn_more);
        bannerBack = (ImageView)findViewById(R.id.back_banner);
        mContext = this;
        initView();
        // initData() runs last because setRefreshing() needs the mDownRefresh that initView()
        // finds.
        initData();
	}

	private void initView() {
		mListItems = new LinkedList<UserInfo>();
		mListView = (ListView) findViewById(R.id.near_person_list);
		mUserListAdapter = new NearUserListAdapter(mContext,
				R.layout.activity_near_list_item, mListItems);
		mUserListAdapter.setHeadClickListener(mClickListener);
		mListView.setAdapter(mUserListAdapter);
		mListView.setOnItemClickListener(personClickListener);

		mDownRefresh = (PullToRefreshView) findViewById(R.id.pullDownWrap);	
		moreImageView.setOnClickListener(mClickListener);
		bannerBack.setOnClickListener(mClickListener);
		mDownRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull only switches to refresh mode here; this callback sends no
				// request.
				mode = Constants.REQ_MODE_REFRESH;
			}
		});

		mDownRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mode = Constants.REQ_MODE_INCREASE;
				loadmore();
			}
		});

		mDownRefresh.setLocationListener( new PullToRefreshView.OnUpdateLocationListener() {		
			@Override
			public void onLocation(AMapLocation location) {
				// A fix with error code 0 reloads from page 1; a null fix or any other code just
				// stops both indicators so the view does not stay in its loading state.
				if(location != null){
					if(location.getAMapException().getErrorCode() == 0) {
						update();
					} else {
						mDownRefresh.onHeaderRefreshComplete();
						mDownRefresh.onFooterRefreshComplete();
					}
				} else {
					mDownRefresh.onHeaderRefreshComplete();
					mDownRefresh.onFooterRefreshComplete();
				}
			}
		});
	}

	private void initData() {
		// Falls back to 2 when no filter was stored.
		userFilterType = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, 2);
		mdbuserInfoAdapter = new UserInfoAdapter(mContext);
		mDownRefresh.setRefreshing();
	}
	
	private void gotoUserSpace(long tuserid) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserSpaceActivity.class);
		intent.putExtra("userid", tuserid);
		intent.putExtra("isClub", false);
		mContext.startActivity(intent);
	}
	
	/**
	 * 更新数据
	 */
	public void onRefresh(int filterSex) {
		// Only 0, 1 and 2 log an analytics event; any other value is still stored and sent as the
		// filter.
		if(filterSex==0){
			MobclickAgent.onEvent(mContext, "Event_SelectNearFemale");
		} else if(filterSex==1){
			MobclickAgent.onEvent(mContext, "Event_SelectNearMale");
		} else if(filterSex==2){
			MobclickAgent.onEvent(mContext, "Event_SelectNearAll");
		}
		userFilterType = filterSex;
		mode = Constants.REQ_MODE_REFRESH;
		update();
	}
	
	/**
	 * 下载更多
	 */
	public void loadmore() {
		// Once the last page has been seen, no request goes out, so the footer indicator is closed
		// here because no reply will arrive to close it.
		if (isLoadAll == true) {
			Toast.makeText(mContext,
					mContext.getString(R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			mDownRefresh.onFooterRefreshComplete();
		} else {
			// The page advances before the request; the failure paths step it back so a retry asks
			// for the same page.
			page.setPage(page.getPage() + 1);
			requestPersonNearbyData();
		}
	}

	/**
	 * 更新数据
	 */
	public void update() {
		// Resets the end flag and the page so that a refresh after reaching the end can page
		// again.
		isCancled = false;
		isLoadAll = false;
		page.setPage(1);
		requestPersonNearbyData();
	}

	/**
	 * Result 10302 replaces the list in refresh mode and appends to it in increase mode. Result
	 * 1011 with a network failure code stops the active indicator and, in increase mode, steps the
	 * page back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryUserListNearby
					&& !isCancled) {
				@SuppressWarnings("unchecked")
				List<UserInfo> userList = (List<UserInfo>) msg.obj;
				// The filter is persisted only when a reply for it arrives, so a filter change
				// whose request fails is not saved.
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, userFilterType);
				mdbuserInfoAdapter.open();
				// In refresh mode both the on-screen list and the stored nearby users are cleared
				// before the new page is added.
				if (mode == Constants.REQ_MODE_REFRESH) {
					mListItems.clear();
					mdbuserInfoAdapter.clearUsersNearby();
					mDownRefresh.onHeaderRefreshComplete();
				} else if (mode == Constants.REQ_MODE_INCREASE) {
						mDownRefresh.onFooterRefreshComplete();			
				}
				mdbuserInfoAdapter.close();
				
				// Each received page goes to the database as well as being appended to the list
				// below.
				mdbuserInfoAdapter.saveUsersNearby(userList);
				
				mListItems.addAll(userList);
				mUserListAdapter.notifyDataSetChanged();
				// A short page marks the end. With a page size of 10, a reply of 7 users sets
				// isLoadAll and switches to increase mode, so the next footer pull only shows the
				// no-more-records toast.
				if (userList.size() < page.getCount()) {
					isLoadAll = true;
					mode = Constants.REQ_MODE_INCREASE;
				}	
			} else if (msg.what == Constants.REQUEST_TIME_OUT
					&& msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
				UIHelper.showToast(mContext, R.string.network_disabled);
				if (mode == Constants.REQ_MODE_REFRESH) {
					mDownRefresh.onHeaderRefreshComplete();
				}
				else if(mode == Constants.REQ_MODE_INCREASE){
					// Reverts the increment made by loadmore(): a failed page 3 goes back to 2, so
					// the next pull asks for 3 again. The check keeps the page at 1 or above.
					if (page.getPage() > 1) {
						page.setPage(page.getPage() - 1);
					}
					mDownRefresh.onFooterRefreshComplete();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private void requestPersonNearbyData(){
		LocationRequest LocReq = ((LocationRequest)ApplicationContext.getBean("locationRequest"));
		// The request uses the last location held by SysInfo, and the reply is delivered to
		// mHandler.
		UserLocation userLoc = UserHelper.getUserLocation(SysInfo.getLastLocation());
		try {
			LocReq.queryUserListNearby(userLoc, page, userFilterType, 0, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			if (mode == Constants.REQ_MODE_REFRESH)
				mDownRefresh.onHeaderRefreshComplete();
			else if(mode == Constants.REQ_MODE_INCREASE) {
				if (page.getPage() > 1) {
					page.setPage(page.getPage() - 1);
				}
				mDownRefresh.onFooterRefreshComplete();
			}
		}
	}
	
	// 附近人,聊天,个人空间监听事件
	private AdapterView.OnItemClickListener personClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's tag is the UserInfo that NearUserListAdapter.getView stores on each row.
			UserInfo userInfo = (UserInfo) view.getTag();
			Intent intent = new Intent();
			// The database is opened only around the friendship lookup.
			mdbuserInfoAdapter.open();
			boolean isFriend = mdbuserInfoAdapter.isFriend(userInfo.getUserid(), SysInfo.getUserid());
			mdbuserInfoAdapter.close();
			// A friend opens straight into chat; anyone else opens their user space, as a
			// head-image tap does.
			if (isFriend) {
				intent.setClass(mContext, ChatActivity.class);
				intent.putExtra("buddyid", userInfo.getUserid());
				intent.putExtra("buddyname", userInfo.getUsername());
				intent.putExtra("SRC", 0);
			} else {
				intent.setClass(mContext, UserSpaceActivity.class);
				intent.putExtra("userid", userInfo.getUserid());
				intent.putExtra("isClub", false);
			}
			mContext.startActivity(intent);
		}
	};

	/**
	 * Shared by the head image in each row, the more button and the back banner; the switch tells
	 * them apart by view id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.buddy_friend_head_img:
				// The adapter sets the head image's tag to its row's UserInfo.
				UserInfo userInfo =(UserInfo)view.getTag();
				gotoUserSpace(userInfo.getUserid());
				break;
			case R.id.btn_more:
				String[] stringArray = mContext.getResources().getStringArray(R.array.select_sex_array);
				CustomAlert.showAlert(mContext,mContext.getString(R.string.lb_alert_title), stringArray, null, new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						// Only choices 0 to 2 reload, matching the filter values onRefresh
						// handles.
						if (whichButton >= 0 && whichButton <= 2) {
							onRefresh(whichButton);
						}
					}
				}, null);
				break;
			case R.id.back_banner:
				finish();
				break;
			}
		}
	};
	
}
