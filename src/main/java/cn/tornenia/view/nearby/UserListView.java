/*
 * Shows a paged list of nearby users in a LinearLayout, first filled from the local database cache
 * of the last search and then refreshed over the network. Filter changes, location updates and an
 * empty-list onRefresh go through update() or requestPersonNearbyData() for page 1, while pulling
 * the footer calls loadmore() for the next page. Every request hands mHandler to the location
 * request, so results come back as messages. The handler replaces or appends list items according
 * to mode, rewrites the cache, and sets isLoadAll when a page comes back short. Tapping a row
 * opens chat for friends or the user space otherwise, and tapping an avatar always opens the user
 * space.
 */
package cn.tornenia.view.nearby;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

public class UserListView extends LinearLayout {

	private final String Tag = "UserListView";
	private ListView mListView = null;
	private Context mContext;
	private List<UserInfo> mListItems;
	private UserListAdapter mUserListAdapter;
	private UserInfoAdapter mdbuserInfoAdapter;
	/**
	 * Page size 10, starting at page 1. loadmore advances the page number, update resets it, and a
	 * failed load-more steps it back so the same page is asked for next time.
	 */
	private Pagination page = new Pagination(10, 1);
	/**
	 * Decides whether a response replaces the list (refresh) or is appended (increase), and which
	 * pull-to-refresh indicator gets closed.
	 */
	private int mode = Constants.REQ_MODE_REFRESH;
	// 该标识用来标识数据是否已经全部加载
	private boolean isLoadAll = false;
	// 当前的网络请求是否被用户取消,如果取消,则不需要继续更新视图.
	private boolean isCancled = false;
	private PullToRefreshView mRefresh;
	/**
	 * Sex filter sent with each request. The analytics events in onRefresh(int) pair 0 with
	 * female, 1 with male and 2 with everyone, and 2 is also the default when no preference is
	 * stored.
	 */
	private int userFilterType = 2;
	/**
	 * The request reports success with Command.ID_queryUserListNearby, and network failure with
	 * REQUEST_TIME_OUT plus DONECODE_FAILED_NETWORK in arg1.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == Command.ID_queryUserListNearby && !isCancled){
				@SuppressWarnings("unchecked")
				List<UserInfo> userList = (List<UserInfo>) msg.obj;
				
				// 保存到存储最近搜索结果条件
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX, userFilterType);
				
				// 如果mode是刷新, 先清除原来的列表项.
				mdbuserInfoAdapter.open();
				// A refresh clears both the in-memory list and the cached rows, so both hold only
				// the new first page.
				if(mode == Constants.REQ_MODE_REFRESH){
					mListItems.clear();
					mdbuserInfoAdapter.clearUsersNearby();
					mRefresh.onHeaderRefreshComplete();
				} else if(mode == Constants.REQ_MODE_INCREASE){
					mRefresh.onFooterRefreshComplete();
				}			
				mdbuserInfoAdapter.close();
				
				// 保存数据库
				mdbuserInfoAdapter.saveUsersNearby(userList);

				mListItems.addAll(userList);
				mUserListAdapter.notifyDataSetChanged();
				
				// With page size 10, a response of 7 users marks everything loaded. A response of
				// exactly 10 leaves isLoadAll false, so the next loadmore can return an empty page
				// before the flag is set.
				if(userList.size() < page.getCount()){
					isLoadAll = true;
					// 如果当次加载数目少于每页大小,则是最后一页,此后不需要刷新.
					mode = Constants.REQ_MODE_INCREASE;
				}
			} else if(msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK){
				// 网络错误
				UIHelper.showToast(mContext, R.string.network_disabled);
				if(mode == Constants.REQ_MODE_REFRESH){
					mRefresh.onHeaderRefreshComplete();
				} else if(mode == Constants.REQ_MODE_INCREASE){
					// Undoes the increment made by loadmore, so a failed request for page 3 leaves
					// the page at 2. Page 1 is never lowered.
					if(page.getPage() > 1) page.setPage(page.getPage() - 1);
					mRefresh.onFooterRefreshComplete();
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * getView tags each row with its UserInfo, so the clicked user is read from the view rather
	 * than looked up by position. Friendship is checked in the local database against the
	 * signed-in user's id.
	 */
	private AdapterView.OnItemClickListener personClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			UserInfo userInfo = (UserInfo) view.getTag();
			Intent intent = new Intent();
			
			mdbuserInfoAdapter.open();
			boolean isFriend = mdbuserInfoAdapter.isFriend(userInfo.getUserid(), SysInfo.getUserid());
			mdbuserInfoAdapter.close();
			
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
	 * Only the avatar image uses this listener. getView sets its tag to the row's UserInfo.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.near_item_head:
				UserInfo userInfo = (UserInfo) v.getTag();
				gotoUserSpace(userInfo.getUserid());
				break;

			default:
				break;
			}

		}
	};
	private AQuery aq;

	public UserListView(Context context) {
		super(context);
		// Inflates the layout into this view itself, so initView can find the list and
		// pull-to-refresh widgets with findViewById. initView must run before initData, because
		// initData fills mListItems and the adapter that initView creates.
		LayoutInflater.from(context).inflate(R.layout.view_nearby, this, true);
		aq = new AQuery(mContext);
		mContext = context;
		initView();
		initData();
	}

	private void initView() {
		mListItems = new LinkedList<UserInfo>();
		mListView = (ListView) findViewById(R.id.near_person_list);
		mUserListAdapter = new UserListAdapter(mContext, R.layout.activity_near_list_item, mListItems);
		mListView.setAdapter(mUserListAdapter);
		// 设置监听器.
		mListView.setOnItemClickListener(personClickListener);
		// 下拉与更多
		mRefresh = (PullToRefreshView) findViewById(R.id.pullDownWrap);
		// Pulling the header only switches to refresh mode. The next response then replaces the
		// list instead of appending to it.
		mRefresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				mode = Constants.REQ_MODE_REFRESH;
			}
		});
		mRefresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				mode = Constants.REQ_MODE_INCREASE;
				loadmore();
			}
		});
		// A location update starts over from page 1 through update().
		mRefresh.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {

			@Override
			public void onLocation(AMapLocation location) {
				update();
			}
		});
	}

	private void initData() {
		// Restores the filter of the last successful search, so the cached rows loaded next match
		// it.
		this.userFilterType = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_USER_FILTER_BY_SEX,  2);
		// 从数据库读取用户最近搜索的结果.
		mdbuserInfoAdapter = new UserInfoAdapter(mContext);
		
		mdbuserInfoAdapter.open();
		List<UserInfo> items = mdbuserInfoAdapter.queryUsersNearby(userFilterType);
		mdbuserInfoAdapter.close();
		
		mListItems.clear();
		mListItems.addAll(items);
		mUserListAdapter.notifyDataSetChanged();
		isCancled = false;
		isLoadAll = false;
	}

	// 跳转到用户空间view
	private void gotoUserSpace(long tuserid) {
		Intent intent = new Intent();
		intent.setClass(mContext, UserSpaceActivity.class);
		intent.putExtra("userid", tuserid);
		intent.putExtra("isClub", false);
		mContext.startActivity(intent);
	}

	/**
	 * 按性别筛选并刷新.
	 */
	public void onRefresh(int filterSex) {
		if(filterSex == 0){
			MobclickAgent.onEvent(mContext,"Event_SelectNearFemale");
		}else if(filterSex == 1){
			MobclickAgent.onEvent(mContext,"Event_SelectNearMale");
		}else if(filterSex == 2){
			MobclickAgent.onEvent(mContext,"Event_SelectNearAll");
		}
		this.userFilterType = filterSex;
		this.mode = Constants.REQ_MODE_REFRESH;
		this.update();
	}
	
	/**
	 * Starts a request only when the list is empty, for example when the cache held nothing.
	 * Otherwise it only switches to refresh mode.
	 */
	public void onRefresh(){
		this.mode = Constants.REQ_MODE_REFRESH;
		if(mListItems.size() == 0){
			mRefresh.setRefreshing();
			requestPersonNearbyData();
		}
	}

	/**
	 * 更多按钮处理方式.
	 */
	public void loadmore() {
		// Closes the footer indicator right away, because no request is sent and the handler will
		// not run.
		if (isLoadAll) {
			// 已经加载所有用户,则提示用户
			Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
			mRefresh.onFooterRefreshComplete();
		} else {
			page.setPage(page.getPage() + 1);
			requestPersonNearbyData();
		}
	}

	/**
	 * 刷新处理方式.
	 */
	public void update() {
		// Clears the end-of-list flag, so loadmore works again after a fresh search.
		isCancled = false;
		isLoadAll = false;
		page.setPage(1);
		requestPersonNearbyData();

	}

	// 请求网络得到附近的人数据.
	private void requestPersonNearbyData() {
		LocationRequest LocReq = (LocationRequest) ApplicationContext.getBean("locationRequest");
		UserLocation userLoc = UserHelper.getUserLocation(SysInfo.getLastLocation());
		try {
			LocReq.queryUserListNearby(userLoc, page, userFilterType, 0, mHandler);
		} catch (NetworkException e) {
			// 网络未开启，提示用户
			UIHelper.showToast(mContext, R.string.network_disabled);
			// Mirrors the handler's network-failure branch, so the indicators and page number end
			// up in the same state whichever way the failure is reported.
			if(mode == Constants.REQ_MODE_REFRESH){
				mRefresh.onHeaderRefreshComplete();
			} else if(mode == Constants.REQ_MODE_INCREASE){
				if(page.getPage() > 1) page.setPage(page.getPage() - 1);
				mRefresh.onFooterRefreshComplete();
			}
		}
	}

	private class UserListAdapter extends ArrayAdapter<UserInfo> {
		private int resourceId = 0;

		public UserListAdapter(Context context, int textViewResourceId, List<UserInfo> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field is rewritten on each bind, including clearing the
			// image when the user has no avatar. Otherwise an earlier user's data would show
			// through.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(resourceId, null);
			}
			AQuery aq = new AQuery(convertView);
			UserInfo userInfo = getItem(position);
			if (!StringUtility.isBlank(userInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(userInfo.getShead(), 2);
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				headView.setTag(userInfo);
				// 设置头像点击事件
				headView.setOnClickListener(mClickListener);
				Log.e("headView","headView sex>>>"+userInfo.getSex()+":::"+userInfo.getUserid());
				// 用户10000的性别固定设为2
				if(userInfo.getUserid() == 10000)
					userInfo.setSex(2);
				// 设置默认头像背景
				headView.setBackgroundResource(R.drawable.mypic);
				// The mypic background is set first as the default, then the avatar is loaded
				// rounded, with the user's sex passed along.
				ImageLoaderUtil.loadImageWithRound(headView, userInfo.getSex(), headImgUrl);
			} else {
				ImageView headView = aq.id(R.id.near_item_head).getImageView();
				headView.setTag(userInfo);
				headView.setOnClickListener(mClickListener);
				headView.setImageDrawable(null);
				headView.setBackgroundResource(R.drawable.mypic);
			}
			// 名字
			if (userInfo.getUsername() != null) {
				aq.id(R.id.near_item_name).text(UserHelper.unicode2UTF(userInfo.getUsername()));
			} else {
				aq.id(R.id.near_item_name).text("");
			}
			

			// Any sex value other than 0, including 2, shows the boy icon.
			if (userInfo.getSex() == 0) {
				aq.id(R.id.near_item_sex).image(R.drawable.logo_girl);
			} else {
				aq.id(R.id.near_item_sex).image(R.drawable.logo_boy);
			}
			// 年龄
			if (StringUtility.isNotBlank(userInfo.getBirthday())) {
				aq.id(R.id.near_item_age).text(String.valueOf(UserHelper.getAge(userInfo.getBirthday())));
			} else {
				aq.id(R.id.near_item_age).text("");
			}
			// 距离
			String dis = LocationUtility.getDefineDistance(SysInfo.getLastLocation().getLongitude(), SysInfo.getLastLocation().getLatitude(), userInfo.getLng(),
					userInfo.getLat());
			// Distance runs from the device's last known location to the user's stored coordinates
			// and is recomputed on every bind.
			aq.id(R.id.near_item_distance).text(dis);
			
			String timeStr = DateUtility.getDefineTimeInUserBy(userInfo.getCreatetime());
			aq.id(R.id.user_time).text(timeStr);
			
			// personClickListener reads this row tag back to find the clicked user.
			convertView.setTag(userInfo);
			return convertView;
		}
	}

}
