/*
 * Shows a grid of items under a banner, filled first from a local cache and then from the server,
 * with pull-down refresh and pull-up paging. The constructor wires the banner, grid and pull
 * listeners, attaches an empty adapter, starts the header indicator and shows rows read from the
 * database under category 1. Header pulls call update and footer pulls call loadMore. Both set
 * refreshMode and mPage before queryVideoList, whose reply reaches mHandler. The handler replaces
 * or appends grid rows, keeps the database copy in step, and sets isLoadAll when a page comes back
 * short.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.homeview.adapter.HomePartyGirlAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页靓女界面
 * 
 */

public class HomePartyGirlView extends LinearLayout {
	private final String Tag = "HomePartyGirlView";
	private Context mContext;
	private HomePartyGirlAdapter mContentAdapter;
	private GridView mGridView = null;
	/** 轮播图 */
	private BannerView home_partygirl_bannerview;
	private PullToRefreshView pull_content_refresh;

	/**
	 * getCount is the page size sent with each request and compared with each reply, and getPage
	 * is the page asked for.
	 */
	private Pagination mPage = new Pagination(16, 1);

	/**
	 * Tells the handler and the error path whether the load is a refresh or a footer page. It
	 * starts as a refresh.
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	private boolean isLoadAll = false;

	private VideoRequest videoRequest;
	
	/**
	 * Database helper that is opened and closed around each read or write below.
	 */
	private DynamicListAdapter mDynamicListAdapter;

	public HomePartyGirlView(Context context) {
		super(context);
		videoRequest = (VideoRequest) ApplicationContext.getBean("videoRequest");	
		mContext = context;		
		LayoutInflater.from(context).inflate(R.layout.activity_home_partygirl, this, true);

		// initView must run first, because initData uses the grid and pull view that initView
		// looks up.
		initView();
		initData();
	}

	/*
	 * 初始化页面
	 */
	private void initView() {
		mDynamicListAdapter = new DynamicListAdapter(mContext);
		home_partygirl_bannerview = (BannerView) findViewById(R.id.home_partygirl_bannerview);

		home_partygirl_bannerview.setBanner("hotvideo");
		home_partygirl_bannerview.setBannerClickListener(bannerClickListener);

		mGridView = (GridView) findViewById(R.id.content_rank_gridview);
		pull_content_refresh = (PullToRefreshView) findViewById(R.id.pull_content_refresh);
		// No location is needed, so a header pull goes straight to update.
		pull_content_refresh.setLocationNeed(false);
		pull_content_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				update();
			}
		});

		pull_content_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMore();
			}
		});

	}

	private void initData() {
		// The adapter starts empty. Rows come from loadDataFromDB and from the handler.
		mContentAdapter = new HomePartyGirlAdapter(mContext, new ArrayList<DynamicInfo>());
		mGridView.setAdapter(mContentAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View parentView, int position, long rowId) {
				// A null item makes the click do nothing. Otherwise the item and user ids, the
				// user name and fixed flags go to the detail screen, opened with request code
				// 1023.
				DynamicInfo dynamicInfo = (DynamicInfo) (HomePartyGirlView.this.mContentAdapter.getItem(position));
				if (dynamicInfo != null) {
					Intent intent = new Intent(HomePartyGirlView.this.mContext, PublishDynamicDetailActivity.class);
					intent.putExtra("infoid", dynamicInfo.getInfoid());
					intent.putExtra("userid", dynamicInfo.getUserid());
					intent.putExtra("username", dynamicInfo.getUsername());
					intent.putExtra("isEnterSpace", true);
					intent.putExtra("isOpenSoftInput", false);
					intent.putExtra("flag", 1);
					((Activity) HomePartyGirlView.this.mContext).startActivityForResult(intent, 1023);
				}
			}
		});
		// The header indicator is shown before the cached rows are put in the grid.
		pull_content_refresh.setRefreshing();
		loadDataFromDB();
	}
	
	/**
	 * A null item is ignored, and a single item is passed to the adapter's refreshData.
	 */
	public void doLoadPartyGirlDataFromDb(DynamicInfo dynamicInfo) {
		if(null != dynamicInfo) {
			mContentAdapter.refreshData(dynamicInfo);
		}
	}

	private void update() {

		this.refreshMode = Constants.REQ_MODE_REFRESH;
		this.isLoadAll = false;
		// A refresh resets to page 1 and clears isLoadAll, so paging can start again.
		this.mPage.setPage(1);
		queryVideoList();
	}

	private void loadMore() {
		// Once the last page is known, a toast is shown and the footer indicator ends without a
		// request.
		if (this.isLoadAll) {
			Toast.makeText(mContext, mContext.getString(cn.tornenia.party.R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			pull_content_refresh.onFooterRefreshComplete();
			return;
		}
		this.refreshMode = Constants.REQ_MODE_INCREASE;
		// The page is advanced before the request. Only the network-failure branch in mHandler
		// moves it back.
		this.mPage.setPage(this.mPage.getPage() + 1);
		queryVideoList();
	}

	private void loadDataFromDB() {
		// 查询本地数据库中的靓女列表等数据信息
		mDynamicListAdapter.open();
		// Category 1 is used for reading, clearing and saving alike, so all three work on the same
		// cached rows.
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList(1);
		LogUtil.info(Tag, " size = " + dynamicInfoList.size());
		mDynamicListAdapter.close();
		mContentAdapter.updateData(dynamicInfoList);
	}
	
	private void clearDataFromDB() {
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(1);
		mDynamicListAdapter.close();
	}

	private void savaDataToDB(List<DynamicInfo> dynamicInfosList) {
		// 保存当前的靓女列表到数据库中
		LogUtil.info(Tag, "save size = " + dynamicInfosList.size());
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 1);
		mDynamicListAdapter.close();
	}

	/**
	 * 请求靓女列表
	 */
	private void queryVideoList() {
		try {
			// The page number and size go with the request, and mHandler receives the reply.
			videoRequest.queryVideoList(mPage.getPage(), mPage.getCount(), mHandler);
		} catch (NetworkException e) {
			// On a failed send, only the indicator matching the current mode is ended, and a toast
			// is shown.
			if (refreshMode == Constants.REQ_MODE_REFRESH) {
				pull_content_refresh.onHeaderRefreshComplete();
			} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
				pull_content_refresh.onFooterRefreshComplete();
			}
			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	/**
	 * 异步回调结果
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			int donecode = msg.arg1;
			if (msg.what == Command.ID_queryVideoList) {
				// Only a success code is acted on. Any other done code leaves the grid and the
				// database unchanged.
				if (donecode == Constants.DONECODE_SUCCESS) {
					@SuppressWarnings("unchecked")
					List<DynamicInfo> list = (List<DynamicInfo>) msg.obj;
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						// A refresh clears the cache before saving the new page, so afterwards the
						// cache holds only that page. Footer pages are appended to both the grid
						// and the database.
						clearDataFromDB();
						savaDataToDB(list);
						pull_content_refresh.onHeaderRefreshComplete();
						mContentAdapter.updateData(list);
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						pull_content_refresh.onFooterRefreshComplete();
						mContentAdapter.addData(list);// 追加数据
						savaDataToDB(list);
					}

					// A short page ends paging. For example, with a page size of 20, a reply of 12
					// items sets isLoadAll and leaves refreshMode at the footer mode.
					if (list.size() < mPage.getCount()) {
						isLoadAll = true;
						refreshMode = Constants.REQ_MODE_INCREASE;
					}

				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				Log.d(Tag, "refreshMode = " + refreshMode + " FAILED_NETWORK = "
						+ Constants.DONECODE_FAILED_NETWORK);
				// Only a network failure is handled. For a footer load the page also steps back,
				// for example from 3 to 2, so the next pull retries it.
				if (donecode == Constants.DONECODE_FAILED_NETWORK) {
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						pull_content_refresh.onHeaderRefreshComplete();
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						pull_content_refresh.onFooterRefreshComplete();
						mPage.setPage(mPage.getPage() - 1);
					}
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}

		}

	};

	/**
	 * 轮播图跳转
	 */
	private View.OnClickListener bannerClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The banner view's tag carries its BannerInfo. Its URL is passed as "webUrl", and the
			// context must be an Activity for the cast below.
			BannerInfo b = (BannerInfo) v.getTag();
			Intent intent = new Intent(mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", b.getUrl());
			((Activity) mContext).startActivityForResult(intent, 0);

		}
	};

}
