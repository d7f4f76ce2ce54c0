/*
 * Shows a list of recommended groups under a banner, with pull-down refresh and pull-up paging. On
 * construction it inflates the layout and builds the banner, list and adapter, then fills the
 * adapter from rows cached in the local database under command 10501. A successful location
 * callback from the pull-to-refresh view resets paging and requests page 1, and the footer pull
 * asks for the next page. Both requests answer through mHandler, which ends the matching
 * indicator, replaces or appends rows, caches page 1 and sets isLoadAll when no further pages
 * exist. mEnumRefresh is the shared state that tells the handler and the error paths which kind of
 * load is in flight.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.MapHelper;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.IndexAdapter;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.homeview.adapter.HomeGroupAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页俱乐部界面
 */
public class HomeGroupView extends LinearLayout implements PullToRefreshView.OnUpdateLocationListener {

	private String Tag = "HomeGroupView";
	/** 装载附近俱乐部数据 */
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>();

	private HomeGroupAdapter homeGroupAdapter;

	private ListView home_homegroup_listview;
	private ActivityRequest mActivityRequest;
	/**
	 * Holds the current page number and page size. The page goes up by one for each footer load,
	 * back to 1 on refresh, and down by one again when a footer load fails.
	 */
	private Pagination mPage = new Pagination();

	private ImageView mIv_NetWarning;
	private WSRequest wsRequest;
	/**
	 * Set once the rows held fall short of count × page. While it is true, a footer pull only
	 * shows a toast. onUpdate clears it.
	 */
	private boolean isLoadAll = false;
	/**
	 * Set by doLocation, but queryIndexGroupList overwrites it from SysInfo's last location before
	 * each request, so that value is the one sent.
	 */
	private String cityCode = "";

	private final String defaultCityCode = "010";// 默认的cityCode
	/** 轮播图 */
	private BannerView home_group_bannerview;

	/**
	 * Records which load is in flight: REFRESH for page 1 from the header, REFRESH_INCREASE for a
	 * footer page. finishLoadView, the handler and the error path all read it.
	 */
	private EnumRefresh mEnumRefresh = EnumRefresh.REFRESH;

	private Context mContext;
	/**
	 * Created in initData, and opened and closed around each use, including the page-1 cache write
	 * in the handler.
	 */
	private IndexAdapter dbIndexAdapter;

	private PullToRefreshView pull_homegroup_refresh;

	private enum EnumRefresh {
		REFRESH, REFRESH_INCREASE
	}

	public HomeGroupView(Context context) {
		super(context);

		this.mActivityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
		this.wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
		mContext = context;
		LayoutInflater.from(this.mContext).inflate(R.layout.activity_home_group_view, this, true);
		// initView must run first, because initData hands cached rows to the adapter that initView
		// creates.
		initView();
		initData();

	}

	/**
	 * Ends only the indicator that matches the load in flight, so a footer load does not stop a
	 * header animation and a header load does not stop a footer one.
	 */
	private void finishLoadView() {
		// 刷新完成
		if (mEnumRefresh == EnumRefresh.REFRESH) {
			pull_homegroup_refresh.onHeaderRefreshComplete();
		} else if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
			pull_homegroup_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * 界面显示后逻辑处理
	 */
	public void onResume() {

	}

	/**
	 * 界面隐藏前逻辑处理
	 */
	public void onPause() {

	}

	/**
	 * 请求网络
	 */
	public void doLoadDataFromServer() {
		// Only the banner is reloaded here. The group list is loaded through the location callback
		// and the footer pull.
		home_group_bannerview.refreshBannerView();
	}

	/**
	 * 刷新数据
	 */
	public void refreshData() {

	}

	/**
	 * 停止刷新
	 */
	public void refreshCompelete() {
		// Ends both indicators, because callers such as onLocation do not know which one is
		// showing.
		this.pull_homegroup_refresh.onHeaderRefreshComplete();
		this.pull_homegroup_refresh.onFooterRefreshComplete();

	}

	private void initData() {
		dbIndexAdapter = new IndexAdapter(this.mContext);
		dbIndexAdapter.open();
		// 10501 is the same command id used in the request and in the page-1 cache write, so this
		// reads back what the handler last stored for page 1.
		List<GroupInfo> groupList = dbIndexAdapter.queryIndexGroupListFromDb(10501, 1);
		dbIndexAdapter.close();
		homeGroupAdapter.updateData(groupList);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		home_group_bannerview = new BannerView(mContext);

		home_group_bannerview.setBanner("indexgroup");
		home_group_bannerview.setBannerClickListener(bannerClickListener);

		mIv_NetWarning = (ImageView) findViewById(R.id.net_warning);
		pull_homegroup_refresh = (PullToRefreshView) findViewById(R.id.pull_homegroup_refresh);
		home_homegroup_listview = (ListView) findViewById(R.id.home_homegroup_listview);
		// The banner becomes the first row of the list and is added before setAdapter is called.
		home_homegroup_listview.addHeaderView(home_group_bannerview);
		homeGroupAdapter = new HomeGroupAdapter(this.mContext, this.groupList);
		// Because a location is required, a header pull reaches onLocation, which starts the
		// reload. The header listener below only logs.
		pull_homegroup_refresh.setLocationListener(this);
		pull_homegroup_refresh.setLocationNeed(true);
		home_homegroup_listview.setAdapter(homeGroupAdapter);
		pull_homegroup_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				LogUtil.debug(Tag, "下拉刷新");

			}
		});
		pull_homegroup_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				LogUtil.debug(Tag, "获取更多");
				// Without a network, the footer indicator is ended here and the page number is
				// left unchanged.
				if (!NetworkHelper.checkPhoneNetWork(mContext)) {
					pull_homegroup_refresh.onFooterRefreshComplete();
					UIHelper.showToast(mContext, R.string.network_disabled);
				} else {
					onLoadMore();
				}
			}
		});
	}

	public void doLocation(AMapLocation location, boolean isLocationFailed) {
		LogUtil.info(Tag, " location = " + location.getLatitude() + " -- " + location.getLongitude());
		if (isLocationFailed) {
			cityCode = location.getCityCode();

		} else {
			cityCode = defaultCityCode;
		}

		// Shows the header indicator and asks for a location, whose callback reloads through onUpdate.
		pull_homegroup_refresh.setRefreshing();
	}

	/**
	 * Starts over from page 1 with isLoadAll cleared, so the handler replaces the rows instead of
	 * appending them.
	 */
	private void onUpdate() {
		mEnumRefresh = EnumRefresh.REFRESH;
		mPage.setPage(1);
		this.isLoadAll = false;
		queryIndexGroupList();
	}

	private void onLoadMore() {
		// Once the last page is known, no request is made and the footer indicator is ended at
		// once.
		if (this.isLoadAll) {
			UIHelper.showToast(this.mContext, R.string.msg_no_more_records);
			this.pull_homegroup_refresh.onFooterRefreshComplete();
			return;
		}
		mEnumRefresh = EnumRefresh.REFRESH_INCREASE;
		// The page is advanced before the request and the error paths undo it. For example, page 3
		// becomes 4 here and goes back to 3 if the request fails.
		this.mPage.setPage(this.mPage.getPage() + 1);
		queryIndexGroupList();
	}

	/**
	 * 从服务器获得推荐可加入的俱乐部
	 */
	private void queryIndexGroupList() {
		try {
			// Takes the city code from the last stored location on every call, whatever doLocation
			// set.
			cityCode = SysInfo.getLastLocation().getCityCode();
			JSONObject data = new JSONObject();
			JSONHelper.putString(data, "citycode", this.cityCode);
			JSONHelper.putInt(data, "page", mPage.getPage());
			JSONHelper.putInt(data, "count", mPage.getCount());
			// 10501 is sent as the command id, and the reply arrives on mHandler.
			this.wsRequest.excute(new HttpCMParameter("/service/excute", 10501,
					mHandler, HttpMethod.POST, data));

		} catch (NetworkException e) {
			// Only a footer load moved the page forward, so only a footer load is rolled back. A
			// refresh stays at page 1.
			if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
				mPage.setPage(mPage.getPage() - 1);
			}
			finishLoadView();
			UIHelper.showToast(mContext, R.string.network_disabled);
		}

	}

	/** Handler异步处理 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			// The indicator is ended before the message is inspected, so it stops for success,
			// failure and timeouts alike.
			finishLoadView();

			if (msg.what == Command.ID_queryIndexGroupList) {
				mIv_NetWarning.setVisibility(View.GONE);
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					ArrayList<GroupInfo> list = (ArrayList<GroupInfo>) msg.obj;
					if (mEnumRefresh == EnumRefresh.REFRESH) {
						// A refresh empties this view's list before the new page is handed to the
						// adapter.
						HomeGroupView.this.groupList.clear();
						homeGroupAdapter.updateData(list);
					} else if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
						homeGroupAdapter.addData(list);
					}
					// Only a non-empty first page is cached, and only its first item's JSON is
					// stored, under 10501 and page 1, which is the key initData reads.
					if (HomeGroupView.this.mPage.getPage() == 1 && list.size() > 0) {
						HomeGroupView.this.dbIndexAdapter.open();
						HomeGroupView.this.dbIndexAdapter.updateIndexByCommandId(10501,
								HomeGroupView.this.mPage.getPage(), list.get(0).getJson().toString());
						HomeGroupView.this.dbIndexAdapter.close();
					}
					// A short list ends paging. For example, with a count of 10 at page 2, holding
					// fewer than 20 rows sets isLoadAll, so later footer pulls stop requesting.
					if (HomeGroupView.this.groupList.size() < (HomeGroupView.this.mPage.getCount() * HomeGroupView.this.mPage
							.getPage())) {
						isLoadAll = true;
					}

				} else {
					// A failed done code undoes the page advance of a footer load, so the next
					// pull asks for the same page again.
					if (mEnumRefresh == EnumRefresh.REFRESH_INCREASE) {
						mPage.setPage(mPage.getPage() - 1);
					}
					UIHelper.showToast(mContext, R.string.errmsg_send_error);
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					// The network warning image appears only when the list shows no child views.
					// Otherwise the toast alone reports the failure.
					if (home_homegroup_listview.getChildCount() == 0) {
						mIv_NetWarning.setVisibility(View.VISIBLE);
					}

					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			} else {
				LogUtil.error(Tag, "首页俱乐部位置错误");
			}

		}

	};

	@Override
	public void onLocation(AMapLocation location) {
		// A null location or a non-success error code ends both indicators without a request. Only
		// MapHelper.SUCCESS leads to onUpdate.
		if (location != null) {
			LogUtil.info(Tag,
					"location = " + location.getLatitude() + "--" + location.getLongitude() + "--"
							+ location.getAMapException().getErrorCode());
			int errorCode = location.getAMapException().getErrorCode();
			if(errorCode == MapHelper.SUCCESS){
				this.onUpdate();
			}else{
				refreshCompelete();
			}
		} else {
			refreshCompelete();			
		}
	}

	/**
	 * 轮播图跳转
	 */
	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The clicked banner view carries its BannerInfo as its tag. Its URL goes to
			// HomeBannerActivity as "webUrl", and the context must be an Activity for the cast
			// below.
			BannerInfo b = (BannerInfo) v.getTag();
			Intent intent = new Intent(HomeGroupView.this.mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", b.getUrl());
			((Activity) HomeGroupView.this.mContext).startActivityForResult(intent, 0);

		}
	};

}
