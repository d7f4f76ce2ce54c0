/*
 * Lists party activities for one city, page by page, under a banner, with pull-down refresh and
 * pull-up load-more. The city comes from a saved "code,name" preference, from a location fix
 * reported by the refresh view, or from the city picker result, which is also saved. refresh() and
 * loadMore() send the query with mHandler as the callback; the shared flag isRefresh tells the
 * handler which spinner to stop and whether to replace or append rows. The shared flag loadData is
 * cleared when the first page comes back empty, and while it is false neither query runs until a
 * new city is picked.
 */
package cn.tornenia.view.party;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.chiness.StringUtil;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.group.GroupCityActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.party.adapter.PartyAdapter;

import com.amap.api.location.AMapLocation;

import java.util.List;

public class PartyActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Separates city code and city name in the saved preference string.
	 */
	private static final String SPLIT = ",";

	/**
	 * Name of the public method that AQuery invokes by reflection on the header buttons; it must
	 * match clickMethod(View).
	 */
	private String clickMethod = "clickMethod";

	/**
	 * Current page; refresh() resets it to 1 and loadMore() advances it.
	 */
	private Pagination pagination = new Pagination();

	private PullToRefreshView pullToRefreshView;
	private ListView listView;
	private PartyAdapter partyAdapter;

	private BannerView party_bannerview;

	/**
	 * Default city code, used until a saved, located or picked city replaces it.
	 */
	private String cityCode = "010";

	/**
	 * True when the last query sent was a first-page refresh; set only after the request call
	 * succeeds.
	 */
	private boolean isRefresh = true;

	/**
	 * While true, the header refresh waits for a location fix instead of querying directly.
	 */
	private boolean needLocation = true;

	private boolean loadData = true;

	private ActivityRequest activityRequest;

	public PartyActivity() {
		activityRequest = (ActivityRequest) ApplicationContext
				.getBean("activityRequest");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party);

		party_bannerview = new BannerView(this);
		party_bannerview.setBanner("activity");
		party_bannerview.setBannerClickListener(bannerClickListener);

		this.aq.id(R.id.view_head_title)
				.text(R.string.lb_party1_title);
		this.aq.id(R.id.view_head_back).clicked(this,
				clickMethod);
		this.aq.id(R.id.view_head_right).clicked(this,
				clickMethod);

		pullToRefreshView = (PullToRefreshView) this
				.findViewById(R.id.pull_group_refresh);
		listView = (ListView) findViewById(R.id.group_list);
		listView.addHeaderView(party_bannerview);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		// 从配置信息中读取城市
		String cityStr = SharedPreferencesUtility.getString(
				Constants.PREFERENCES_ACTIVITY_LIST, null);
		// No saved city, so the refresh view is told to obtain a location first.
		if (StringUtil.isNullOrEmpty(cityStr)) {
			pullToRefreshView.setLocationNeed(needLocation);
		} else {
			// The saved value is "code,name", as written in onActivityResult, so index 0 is the
			// code and index 1 the display name.
			String[] city = cityStr.split(SPLIT);
			cityCode = city[0];
			aq.id(R.id.view_head_city).text(city[1]);
			needLocation = false;
			pullToRefreshView.setLocationNeed(needLocation);
		}
		// 下拉刷新
		pullToRefreshView.setRefreshing();

		listView.setOnItemClickListener(onItemClickListener);
		// 获取地理位置
		pullToRefreshView
				.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {

					@Override
					public void onLocation(AMapLocation info) {
						if (info != null) {
							// A fix at latitude 0 and longitude 0 is treated as no fix: both
							// spinners are stopped and no query is sent.
							if (info.getLatitude() == 0
									&& info.getLongitude() == 0) {
								pullToRefreshView.onHeaderRefreshComplete();
								pullToRefreshView.onFooterRefreshComplete();
							} else {
								if (info.getAMapException().getErrorCode() == 0) {
									String code = info.getCityCode();
									// When the fix has no city code, the current code is kept.
									if (StringUtil.isNullOrEmpty(code)) {
										code = cityCode;
									}
									cityCode = code;
									String name = info.getCity();
									// Some fixes carry no city name, so the province name is shown
									// instead.
									if (StringUtil.isNullOrEmpty(name)) {
										name = info.getProvince();
									}
									aq.id(R.id.view_head_city)
											.text(name);

									refresh();
								} else {
									pullToRefreshView
											.onHeaderRefreshComplete();
									pullToRefreshView
											.onFooterRefreshComplete();
								}
							}
						} else {
							pullToRefreshView.onHeaderRefreshComplete();
							pullToRefreshView.onFooterRefreshComplete();
						}
					}
				});
	}

	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			BannerInfo info = (BannerInfo) v.getTag();
			Intent intent = new Intent(PartyActivity.this,
					HomeBannerActivity.class);
			intent.putExtra("webUrl", info.getUrl());
			startActivity(intent);
		}
	};

	/**
	 * Receives query results; it always stops the spinner matching isRefresh first, so the pull
	 * gesture is released even on errors.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRefresh) {
				pullToRefreshView.onHeaderRefreshComplete();
			} else {
				pullToRefreshView.onFooterRefreshComplete();
			}

			int doneCode = msg.arg1;
			if (msg.what == Command.ID_queryActivityList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<ActivityInfo> activityList = (List<ActivityInfo>) msg.obj;
					// A non-empty page re-enables paging and hides the empty notice.
					if (activityList != null && !activityList.isEmpty()) {
						loadData = true;
						pullToRefreshView.setHideFooter(!loadData);
						pullToRefreshView.setHideHeader(!loadData);

						aq.id(R.id.party_list_no_party)
								.visibility(View.GONE);
					} else {
						// An empty first page shows the empty notice and sets loadData false,
						// which blocks later refresh() and loadMore() calls; an empty later page
						// only shows a "no more records" toast.
						if (isRefresh) {
							loadData = false;
							pullToRefreshView.setHideFooter(!loadData);
							pullToRefreshView.setHideHeader(!loadData);
							aq.id(R.id.party_list_no_party)
									.visibility(View.VISIBLE);
						} else {
							UIHelper.showToast(getApplicationContext(),
									getResources().getString(
											R.string.msg_no_more_records));

							aq.id(R.id.party_list_no_party)
									.visibility(View.GONE);

						}
					}

					// The adapter is created on the first successful result; later results go to
					// updateData, where isRefresh chooses replace or append.
					if (partyAdapter == null) {
						partyAdapter = new PartyAdapter(PartyActivity.this,
								activityList);
						listView.setAdapter(partyAdapter);
					} else {
						partyAdapter.updateData(isRefresh, activityList);
					}
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {// 网络不可用
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(getApplicationContext(),
							R.string.network_disabled);
				}
			} else { // 错误
				UIHelper.showToast(getApplicationContext(),
						R.string.service_busy);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// When location is still needed, this does nothing; the location listener calls refresh()
		// once a usable fix arrives.
		if (!needLocation) {
			refresh();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadMore();
	}

	/**
	 * 加载更多
	 * 
	 */
	private void loadMore() {
		if (loadData) {
			// The page is advanced before sending and rolled back if the send throws, so a failed
			// load-more does not skip a page.
			pagination.setPage(pagination.getPage() + 1);
			try {
				activityRequest.queryActivityList(cityCode, pagination, mHandler);
				isRefresh = false;
			} catch (NetworkException e) {
				pagination.setPage(pagination.getPage() - 1);
				pullToRefreshView.onFooterRefreshComplete();
				UIHelper.showToast(getApplicationContext(), R.string.network_disabled);
				e.printStackTrace();
			}
		}
	}

	/**
	 * 刷新
	 */
	private void refresh() {
		if (loadData) {
			pagination.setPage(1);
			try {
				activityRequest.queryActivityList(cityCode,
						pagination, mHandler);
				// isRefresh is set only after the request is accepted, so a throw leaves the
				// previous mode for the handler.
				isRefresh = true;
			} catch (NetworkException e) {
				pullToRefreshView.onHeaderRefreshComplete();
				UIHelper.showToast(getApplicationContext(),
						R.string.network_disabled);
				e.printStackTrace();
			}

		}
	}

	public void clickMethod(View v) {

		switch (v.getId()) {
		// 返回
		case R.id.view_head_back:
			finish();
			break;
		case R.id.view_head_right:
			Intent intent = new Intent(PartyActivity.this,
					GroupCityActivity.class);
			startActivityForResult(intent, Constants.REQUEST_PARTY_SELECT_CITY);
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The banner is list header 0, so list positions are one ahead of adapter items:
			// tapping position 1 opens item 0.
			ActivityInfo activityInfo = (ActivityInfo) partyAdapter
					.getItem(position - 1);
			// 活动详情
			Intent intent = new Intent(PartyActivity.this,
					PartyDetailActivity.class);
			intent.putExtra("activityid", activityInfo);
			startActivity(intent);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returning result re-enables loading, including a cancelled city picker.
		loadData = true;
		if (requestCode == Constants.REQUEST_PARTY_SELECT_CITY && resultCode == RESULT_OK) {

			pullToRefreshView.setLocationNeed(false);
			needLocation = false;
			String city = data.getExtras().getString("selectCityName");
			cityCode = data.getExtras().getString("selectCityCode");
			aq.id(R.id.view_head_city).text(city);
			// Saved in the same "code,name" form that onCreate reads, so the choice is kept for
			// the next launch.
			SharedPreferencesUtility.putString(
					Constants.PREFERENCES_ACTIVITY_LIST, cityCode + SPLIT
							+ city);
			pullToRefreshView.setRefreshing();
		}
	}

}
