/*
 * Shows the group list for a chosen city, with a banner header, pull-down refresh and pull-up
 * paging. A pull-down asks PullToRefreshView for a location. mLocationListener stores the city
 * code, defaults the chosen city to it and, when allowed, calls onUpdate, which resets paging and
 * queries. A pull-up calls onLoadMore, which advances mPage and queries. mHandler receives the
 * results: the main list replaces or extends groupList according to mEnumRefresh, and a new-groups
 * list becomes one extra row. Picking a city stores it in preferences and refreshes when it
 * changed.
 */
package cn.tornenia.view.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.adapter.GroupListAdapter;
import cn.tornenia.view.group.bean.GroupListInfo;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.homeview.HomeBannerActivity;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName GroupActivity 圈子
 *
 */
public class GroupActivity extends BaseActivity implements GroupInitable {

	private String TAG = "Group1Activity";
	private Context context;
	private BannerView group_bannerview;
	private PullToRefreshView pull_group_refresh;
	private ListView group_listview;
	private GroupListAdapter groupListAdapter;
	/**
	 * City chosen by the user or defaulted from location; persisted in preferences.
	 */
	private String selcitycode;
	private String pre_selcitycode;//前一次城市编号
	/**
	 * Set from the last known location and updated by each location fix; isInCityList compares
	 * against it.
	 */
	private String citycode;//当前城市编号
	private final String clickMethod = "groupClick";
	/**
	 * Shared with groupListAdapter, so each change is followed by notifyDataSetChanged. Type 0
	 * rows wrap one GroupInfo; a type 1 row wraps a whole new-groups list.
	 */
	private ArrayList<GroupListInfo> groupList = new ArrayList<GroupListInfo>();
	/**
	 * Index where the new-groups row is inserted, i.e. the second row.
	 */
	private int newListPosition = 1;
	private Pagination mPage = new Pagination();
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext
			.getBean("groupRequest");
	/**
	 * Set before each query, so the handler knows whether the reply replaces or appends.
	 */
	private EnumRefresh mEnumRefresh = EnumRefresh.REFRESH;
	/**
	 * Once true, onLoadMore stops requesting and shows a no-more-records toast.
	 */
	private boolean isLoadAll = false;
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;

			if (msg.what == Command.ID_queryGroupList) {
				// group_hot
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					ArrayList<GroupInfo> list = (ArrayList<GroupInfo>) msg.obj;
					switch (mEnumRefresh) {
					case REFRESH:// 刷新

						// Refresh rebuilds the list from scratch, dropping any new-groups row.
						if (groupList.size() > 0) {
							groupList.clear();
						}
						for (int i = 0; i < list.size(); i++) {
							GroupListInfo info = new GroupListInfo();
							info.setGroup_type(0);
							info.setGroup_hot(list.get(i));
							groupList.add(info);
						}

						// A short first page means no more pages, e.g. count 10 and 7 rows.
						if (groupList.size() < mPage.getCount()) {
							isLoadAll = true;
						}
						pull_group_refresh.onHeaderRefreshComplete();
						groupListAdapter.notifyDataSetChanged();
						if (groupList.size() > 0) {
							aq.id(R.id.pull_group_refresh).visible();
							aq.id(R.id.group_list_null).gone();
						} else {
							aq.id(R.id.pull_group_refresh).gone();
							aq.id(R.id.group_list_null).visible();
						}
						break;
					case REFRESH_INCREASE:// 加载更多
						pull_group_refresh.onFooterRefreshComplete();

						for (int i = 0; i < list.size(); i++) {
							GroupListInfo info = new GroupListInfo();
							info.setGroup_type(0);
							info.setGroup_hot(list.get(i));
							groupList.add(info);
						}

						groupListAdapter.notifyDataSetChanged();

						// Total rows against count × page, e.g. count 10, page 3, 25 rows: 25 <
						// 30, so all are loaded. An inserted new-groups row also counts in size.
						if (groupList.size() < (mPage.getCount() * mPage
								.getPage())) {
							isLoadAll = true;
						}
						break;
					}

				} else {
					// 请求失败
					if (mEnumRefresh == EnumRefresh.REFRESH) {
						pull_group_refresh.onHeaderRefreshComplete();
					} else {
						pull_group_refresh.onFooterRefreshComplete();
						// Undoes the increment from onLoadMore, so the next pull asks for the same
						// page again.
						mPage.setPage(mPage.getPage() - 1);
					}
					UIHelper.showToast(getApplicationContext(),
							R.string.errmsg_send_error);
				}
			} else if (msg.what == Command.ID_queryNewGroupList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {

					pull_group_refresh.onHeaderRefreshComplete();
					@SuppressWarnings("unchecked")
					ArrayList<GroupInfo> newlist = (ArrayList<GroupInfo>) msg.obj;
					
					// An empty new list adds no row.
					if(newlist.size() > 0){
						GroupListInfo info = new GroupListInfo();
						
						info.setGroup_type(1);
						info.setGroup_new(newlist);
						
						// Inserts at index 1 only when more than one row exists; with 0 or 1 rows
						// the row is appended.
						if(groupList.size()>newListPosition){
							
							groupList.add(newListPosition, info);
						}else{
							
							groupList.add(info);
						}
					}
					groupListAdapter.notifyDataSetChanged();
					
					if (groupList.size() > 0) {
						aq.id(R.id.pull_group_refresh).visible();
						aq.id(R.id.group_list_null).gone();
					} else {
						aq.id(R.id.pull_group_refresh).gone();
						aq.id(R.id.group_list_null).visible();
					}
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);

		initData();
		initView();
		setListener();
		if (!NetworkHelper.checkPhoneNetWork(GroupActivity.this)) {
			// 提示网络错误
			UIHelper.showToast(context, R.string.network_disabled);
		}
		// Runs even when the network check fails.
		pull_group_refresh.setRefreshing();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1015 is the request code used by groupClick for the city picker.
		if(requestCode == 1015){//选择城市
			if(resultCode == RESULT_OK){
				String selectCityName = data.getExtras().getString("selectCityName");
				aq.id(R.id.view_head_city).text(selectCityName);
				// Keeping the old code lets the refresh below run only when the city really
				// changed.
				pre_selcitycode = selcitycode;
				selcitycode = data.getExtras().getString("selectCityCode");
				// Saved so initData restores the chosen city on the next start.
				SharedPreferencesUtility.putString(Constants.PREFERENCES_GROUP_SELCITYCODE, selcitycode);
				SharedPreferencesUtility.putString(Constants.PREFERENCES_GROUP_SELCITYNAME, selectCityName);
				if(!selcitycode.equals(pre_selcitycode)){
					//刷新
					pull_group_refresh.setRefreshing();
				}
			}
		}else if(requestCode == Constants.REQUEST_GROUP_DETAIL){
			if(resultCode == RESULT_OK){
				groupListAdapter.notifyDataSetChanged();
			}
		}
		
	}

	@Override
	public void initData() {
		context = this;
		// An empty default means no city has been chosen; mLocationListener then fills it.
		selcitycode = SharedPreferencesUtility.getString(Constants.PREFERENCES_GROUP_SELCITYCODE, "");
		citycode = SysInfo.getLastLocation().getCityCode();
	}

	@Override
	public void initView() {
		group_bannerview = new BannerView(context);
		group_bannerview.setBanner("group");
		group_bannerview.setBannerClickListener(bannerClickListener);
		pull_group_refresh = (PullToRefreshView) findViewById(R.id.pull_group_refresh);
		
		group_listview = (ListView) findViewById(R.id.group_list);
		// The banner is added before setAdapter, as older ListView versions require.
		group_listview.addHeaderView(group_bannerview);
		groupListAdapter = new GroupListAdapter(context, groupList);
		group_listview.setAdapter(groupListAdapter);
		
		// The location fix from each refresh arrives in mLocationListener, which starts the query.
		pull_group_refresh.setLocationListener(mLocationListener);
		pull_group_refresh.setLocationNeed(true);
		aq.id(R.id.view_head_city).text(SharedPreferencesUtility.getString(Constants.PREFERENCES_GROUP_SELCITYNAME, ""));
	}
	
	/**
	 * 是否开通了圈子的城市列表
	 */
	private boolean isInCityList() {
		boolean flag = false;
		
		List<String> listCity = SysInfo.getGroupCityList();
		
		int size = listCity.size();
		for(int i=0;i<size;i++){
			String[] citys = listCity.get(i).split("\\|");
			if(citys[1].equals(citycode)){
				flag = true;
				break;
			}
		}
		return flag;
	}

	@Override
	public void setListener() {
		aq.id(R.id.view_head_right).clicked(this, clickMethod);
		aq.id(R.id.view_head_back).clicked(this, clickMethod);
		// 设置下拉刷新监听
		pull_group_refresh
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// 初始化定位
						LogUtil.debug(TAG, "下拉刷新");
						
						// Turned on for every pull; turned off again below when offline, so no
						// location is sought.
						pull_group_refresh.setLocationNeed(true);
						if (!NetworkHelper.checkPhoneNetWork(context)) {
							// 提示网络错误
							pull_group_refresh.onHeaderRefreshComplete();
							pull_group_refresh.setLocationNeed(false);
							UIHelper.showToast(context, R.string.network_disabled);
						}
					}

				});

		// 设置上拉加载监听
		pull_group_refresh
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if (!NetworkHelper.checkPhoneNetWork(context)) {
							pull_group_refresh.onFooterRefreshComplete();
							// 提示网络错误
							UIHelper.showToast(context, R.string.network_disabled);
						} else {
							// 加载数据
							onLoadMore();
						}
					}
				});
	}
	
	/**
	 * Page 1, refresh mode and a cleared isLoadAll must be set before queryGroupList reads them.
	 */
	private void onUpdate() {
		mEnumRefresh = EnumRefresh.REFRESH;
		mPage.setPage(1);
		isLoadAll = false;
		queryGroupList();
	}
	
	private void onLoadMore() {
		if (isLoadAll) {
			UIHelper.showToast(context, getString(R.string.msg_no_more_records));
			pull_group_refresh.onFooterRefreshComplete();
		} else {
			mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
			// Advanced before the request; mHandler or the catch in queryGroupList rolls it back
			// on failure.
			mPage.setPage(mPage.getPage() + 1);
			queryGroupList();
		}
	}
	
	/** 定位监听 */
	private PullToRefreshView.OnUpdateLocationListener mLocationListener = new PullToRefreshView.OnUpdateLocationListener() {

		@Override
		public void onLocation(AMapLocation amapLocation) {

			// Without a fix, both spinners are stopped and no query is made.
			if (amapLocation == null) {
				pull_group_refresh.onHeaderRefreshComplete();
				pull_group_refresh.onFooterRefreshComplete();
				return;
			}

			if (amapLocation.getAMapException().getErrorCode() == 0) {
				// 获取位置信息
				citycode = amapLocation.getCityCode();
				// Only when no city was chosen does the located city become the chosen one. If
				// that city is not in the group city list, the list is hidden and no query runs. A
				// chosen city always leads to a query.
				if(StringUtility.isBlank(selcitycode)){
					selcitycode = citycode;
					aq.id(R.id.view_head_city).text(amapLocation.getCity());
					
					if(!isInCityList()){
						pull_group_refresh.onHeaderRefreshComplete();
						aq.id(R.id.pull_group_refresh).gone();
						aq.id(R.id.group_list_null).visible();
						return;
					}else{
						aq.id(R.id.pull_group_refresh).visible();
						aq.id(R.id.group_list_null).gone();
					}
				}else{
					aq.id(R.id.pull_group_refresh).visible();
					aq.id(R.id.group_list_null).gone();
				}
				
				onUpdate();
				
			} else {
				pull_group_refresh.onHeaderRefreshComplete();
				pull_group_refresh.onFooterRefreshComplete();
				return;
			}
		}
	};

	/**
	 * 查询圈子列表
	 */
	private void queryGroupList(){
		try {
			
			// Sends both the located and the chosen city with the current page, naming mHandler as
			// the reply target.
			mGroupRequest.queryGroupList(citycode,selcitycode,mPage, mHandler);
			
		} catch (NetworkException ne) {
			// A failed load-more gives back the page it advanced to.
			if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
				// Matches the rollback in mHandler, since onLoadMore already advanced the page.
				mPage.setPage(mPage.getPage() - 1);
			}
			// 提示网络错误
			UIHelper.showToast(context, R.string.network_disabled);
			pull_group_refresh.onHeaderRefreshComplete();
			pull_group_refresh.onFooterRefreshComplete();
		}
	}
	
	/**
	 * 
	 * @Title: groupClick
	 * @Description: 圈子 点击事件
	 */
	public void groupClick(View view){
		switch (view.getId()) {
		case R.id.view_head_right:
			Intent intent = new Intent(context,GroupCityActivity.class);
			startActivityForResult(intent, 1015);
			break;
		case R.id.view_head_back:
			this.finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Banner点击事件监听
	 */
	private View.OnClickListener bannerClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Each banner view is expected to carry its BannerInfo as its tag.
			BannerInfo info = (BannerInfo) v.getTag();
			Intent intent = new Intent(context,HomeBannerActivity.class);
			intent.putExtra("webUrl", info.getUrl());
			startActivity(intent);
		}
	};
	
	/** * 刷新分页枚举值 */
	private enum EnumRefresh {
		/**
		 * REFRESH replaces groupList; REFRESH_INCREASE appends the next page.
		 */
		REFRESH, REFRESH_INCREASE;
	}
}
