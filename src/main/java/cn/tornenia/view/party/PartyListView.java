/*
 * Custom LinearLayout that shows a paged list of activities under a banner header, with
 * pull-to-refresh driven by location. On construction it inflates its layout and fills the list
 * from a local cache. A location fix resets to page 1 and requests that city's list, while a
 * footer pull requests the next page for the last known city. Replies arrive in mHandler, which
 * stops the matching spinner, updates the adapter, rolls the page counter back on network failure
 * and rewrites the page-1 cache. isRefresh and pagination are the shared state that tie each
 * request to how its reply is applied.
 */
package cn.tornenia.view.party;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.GroupCityActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.party.adapter.PartyAdapter;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;

import java.util.List;

import org.json.JSONObject;

public class PartyListView extends LinearLayout implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnUpdateLocationListener {
	// 数据
	private final String Tag = "PartyListView";
	private ListView listView;
	private PartyAdapter partyAdapter;
	/**
	 * City code used by doLocation when isLocationFailed is false.
	 */
	private final String defaultCityCode = "010";
	protected AQuery aq = null;
	/**
	 * Name of the method AQuery calls by reflection for title-bar clicks; it must match
	 * clickMethod(View) exactly, which is why that method is public.
	 */
	private String clickMethod = "clickMethod";
	private Pagination pagination = new Pagination();
	/**
	 * True while the latest request is a page-1 refresh, false for load-more; mHandler reads it to
	 * pick which spinner to stop and what to pass to updateData.
	 */
	private boolean isRefresh = true;
	private PullToRefreshView pullToRefreshView;
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext
			.getBean("activityRequest");
	private WSRequest wsRequest = (WSRequest) ApplicationContext.getBean("wsRequest");
	private BannerView party_bannerview;
	// 上下文
	private Context context;
	/**
	 * getContext() already works here because field initializers run after super(context) has
	 * returned.
	 */
	private IndexAdapter dbIndexAdapter = new IndexAdapter(getContext());

	public PartyListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PartyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public PartyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * Stops both header and footer spinners; onLocation uses it when no usable city is available.
	 */
	public void refreshCompelete(){
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
	}
	
	/**
	 * Shows the refreshing state, then starts a page-1 refresh. When isLocationFailed is true the
	 * city code comes from location.getCityCode(); when false it is defaultCityCode. location must
	 * not be null, since it is logged first.
	 */
	public void doLocation(AMapLocation location , boolean isLocationFailed){
		LogUtil.info(Tag, " location = " + location.getLatitude() + " -- "
				+ location.getLongitude());
		pullToRefreshView.setRefreshing();
		String cityCode;
		if(isLocationFailed){
			cityCode = location.getCityCode();
		} else{
			cityCode = defaultCityCode;
		}
		refresh(cityCode);
	}

	protected void init() {
		// UI Init
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Attaching to this view as root lets the later findViewById calls on this find the
		// inflated children.
		View view = layoutInflater.inflate(R.layout.activity_party, this, true);
		aq = new AQuery(view);
		// 隐藏公用的TitleBar
		aq.id(R.id.party_list_title).gone();
		// 头部添加广告条
		party_bannerview = new BannerView(context);
		party_bannerview.setBanner("indexactivity");
		party_bannerview.setBannerClickListener(bannerClickListener);
		// TitleBar title
		aq.id(R.id.view_head_title).text(R.string.lb_party1_title);
		// Both back and right buttons route to clickMethod, but only the right button has a case
		// there.
		aq.id(R.id.view_head_back).clicked(this, clickMethod);
		aq.id(R.id.view_head_right).clicked(this, clickMethod);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_group_refresh);
		listView = (ListView) findViewById(R.id.group_list);
		// The banner takes list position 0, so item clicks subtract one to index the adapter.
		listView.addHeaderView(party_bannerview);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		listView.setOnItemClickListener(onItemClickListener);
		// 下拉刷新定位SetListener
		pullToRefreshView.setLocationListener(this);
		// 显示定位提示框
		pullToRefreshView.setLocationNeed(true);
		// 加载本地缓存数据
		dbIndexAdapter.open();
		// Reads cached page 1 stored under the same number 10616 that the request and the cache
		// write use; all three must match for the cache to be found.
		List<ActivityInfo> activityList = dbIndexAdapter
				.queryIndexActivityList(10616, 1);
		dbIndexAdapter.close();
		// partyAdapter is always null during construction, so this creates it; the updateData call
		// below then applies the same cached list again with isRefresh true.
		if (partyAdapter == null) {
			partyAdapter = new PartyAdapter(context, activityList);
			listView.setAdapter(partyAdapter);
		}
		partyAdapter.updateData(isRefresh, activityList);
	}

	// ~ Items Method ~ //
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}

	// 加载更多
	private void loadMore() {
		// The page is advanced before the request. If sending fails or the reply reports a network
		// failure, it is stepped back so the next pull retries the same page: page 2 becomes 3,
		// and a failure returns it to 2.
		pagination.setPage(pagination.getPage() + 1);
		// Uses the last stored location rather than asking for a fresh fix.
		String citycode = SysInfo.getLastLocation().getCityCode();
		queryIndexActivityList(citycode);
		isRefresh = false;
	}

	// 刷新
	private void refresh(String cityCode) {
		pagination.setPage(1);
		queryIndexActivityList(cityCode);
		isRefresh = true;
	}

	// 基本信息页 - 活动列表
	private void queryIndexActivityList(String cityCode) {
		try {
			// The request body carries citycode plus page and count from pagination.
			JSONObject json = new JSONObject();
			JSONHelper.putString(json, "citycode", cityCode);
			JSONHelper.putInt(json, "page", pagination.getPage());
			JSONHelper.putInt(json, "count", pagination.getCount());
			wsRequest.excute(new HttpCMParameter("/service/excute",
					10616, mHandler,
					HttpMethod.POST, json));
		} catch (NetworkException e) {
			// Only pages above 1 are rolled back, so a failed refresh leaves the page at 1 rather
			// than 0.
			if (pagination.getPage() > 1) {
				pagination.setPage(pagination.getPage() - 1);
			}
			UIHelper.showToast(context, R.string.network_disabled);
		}

	}

	/**
	 * 响应界面点击事件
	 */
	public void clickMethod(View view) {
		switch (view.getId()) {
		case R.id.view_head_right:
			Intent intent = new Intent(context, GroupCityActivity.class);
			((Activity) context).startActivityForResult(intent, Constants.REQUEST_PARTY_SELECT_CITY);
			break;

		default:
			break;
		}

	}

	// ~ Handller ~ //

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Every reply hides the network warning first; the timeout branch may show it again.
			aq.id(R.id.net_warning).gone();

			if (isRefresh) {
				pullToRefreshView.onHeaderRefreshComplete();
			} else {
				pullToRefreshView.onFooterRefreshComplete();
			}
			int doneCode = msg.arg1;
			switch (msg.what) {
			// 获取首页派对信息成功或失败
			case Command.ID_queryIndexActivityList:
				if (doneCode == Constants.DONECODE_SUCCESS) {

					@SuppressWarnings("unchecked")
					List<ActivityInfo> activityList = (List<ActivityInfo>) msg.obj;
					// An empty first page shows the no-party placeholder. An empty later page
					// means the end was reached, so a toast is shown instead and the placeholder
					// is hidden.
					if (activityList == null || activityList.isEmpty()) {// 加载到列表，但列表为空
						if (isRefresh) {
							aq.id(R.id.party_list_no_party).visibility(View.VISIBLE);
						} else {
							UIHelper.showToast(
									context,
									getResources().getString(
											R.string.msg_no_more_records));
							aq.id(R.id.party_list_no_party).visibility(
									View.GONE);
						}
					} else {// 加载到正常数据时不显示
						aq.id(R.id.party_list_no_party).visibility(View.GONE);
					}

					// The list is passed on even when it is null or empty.
					if (partyAdapter == null) {
						partyAdapter = new PartyAdapter(context, activityList);
						listView.setAdapter(partyAdapter);
					} else {
						partyAdapter.updateData(isRefresh, activityList);
					}

					//第一页数据刷新缓存
					if (pagination.getPage() == 1 && activityList != null && activityList.size() > 0) {
						dbIndexAdapter.open();
						dbIndexAdapter.updateIndexByCommandId(
								10616,
								pagination.getPage(),
								activityList.get(0).getJson().toString());
						dbIndexAdapter.close();
					}
				}
				break;
			case Constants.REQUEST_TIME_OUT:
				// Load-more had already advanced the page, so it is stepped back (3 becomes 2); a
				// refresh stays at page 1. The warning overlay appears only when the ListView has
				// no child views.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					if (!isRefresh) {
						pagination.setPage(pagination.getPage() - 1);
					}
					UIHelper.showToast(context, R.string.network_disabled);
					if (listView.getChildCount() == 0) {
						aq.id(R.id.net_warning).visible();
					}
				}
				break;
			default:
				LogUtil.error(Tag, "请求首页派对列表未知错误");
				break;
			}
			super.handleMessage(msg);
		}
	};

	// ~ Listeners ~ //
	/**
	 * 广告条的点击事件
	 */
	private OnClickListener bannerClickListener = new OnClickListener() {
		public void onClick(View v) {
			// Each banner view carries its BannerInfo as its tag, and the URL from it is passed to
			// HomeBannerActivity as webUrl.
			BannerInfo info = (BannerInfo) v.getTag();
			Intent i = new Intent(context, HomeBannerActivity.class);
			i.putExtra("webUrl", info.getUrl());
			context.startActivity(i);
		}
	};

	/**
	 * Lisview点击每一个item的响应事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// position counts the banner header, so position 1 maps to adapter item 0.
			ActivityInfo activityInfo = (ActivityInfo) partyAdapter
					.getItem(position - 1);
			Intent intent = new Intent(context, PartyDetailActivity.class);
			intent.putExtra("activityid", activityInfo);
			context.startActivity(intent);
		}
	};

	/**
	 * 定位监听事件
	 */
	public void onLocation(AMapLocation location) {
		if (location != null) {
			LogUtil.info(
					Tag,
					"location = " + location.getLatitude() + "--"
							+ location.getLongitude() + "--"
							+ location.getAMapException().getErrorCode());
			// Only a successful fix refreshes with its city; a failed fix or a null location just
			// stops the spinners.
			int errorCode = location.getAMapException().getErrorCode();
			if (errorCode == MapHelper.SUCCESS) {// 定位成功
				String cityCode = location.getCityCode();
				refresh(cityCode);
			} else {
				refreshCompelete();
			}
		} else {
			refreshCompelete();
		}

	}

}
