/*
 * A LinearLayout that shows a paged list of nearby dynamic posts and keeps the current list in a
 * local database, so the cached rows can be shown before the network answers. Construction
 * inflates the layout, wires the list and the pull-to-refresh view, then fills the list from the
 * cache. A page request goes out through queryDynamicInfoList and its reply arrives on mHandler,
 * which replaces or appends rows according to mRefreshFlag and mirrors the change in the cache.
 * Row buttons all go through one click listener that starts a delete, praise, share or navigation,
 * and the reply handlers find the affected row again through indexOfList or mDeleteInfoid.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.adapter.DynamicAdapter2;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.landerex.recorder.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边动态界面
 */
@SuppressLint("NewApi")
public class NearDynamicView extends LinearLayout {

	private final String Tag = "NearDynamicView";

	private Context mContext;
	private ListView mListView;
	/**
	 * The same list object is handed to mDynamicAdapter2 in initView; every change to it here is
	 * followed by notifyDataSetChanged.
	 */
	private List<DynamicInfo> mListItems;
	private DynamicAdapter2 mDynamicAdapter2;
	private DynamicListAdapter mDynamicListAdapter;

	private RecommAndDynamicRequest mRecAndDynReq;
	/**
	 * Decides whether a list reply replaces the rows (REFRRESH) or appends them
	 * (REFRESH_INCREASE), and which progress indicator is closed afterwards.
	 */
	private EnumRefresh mRefreshFlag;
	/**
	 * Page size is fixed at 20 and pages start at 1.
	 */
	private Pagination mPage = new Pagination();
	private PullToRefreshView mpullToRefreshView;
	private RelativeLayout mbtn_photoCountRela;
	/**
	 * Only the comment button sets this to true; it is passed to the detail screen once and then
	 * reset.
	 */
	private boolean isOpenSoftInput = false;

	private DynamicInfo mPariseDynamicInfo = null;
	/**
	 * Set when a page comes back shorter than the page size; while it is true, footer pulls show a
	 * toast instead of querying. Header pulls and both public refresh methods clear it.
	 */
	private boolean isLoadAll = false;
	/**
	 * Row position of the last praise or delete request, read by the reply branches of mHandler.
	 * The delete reply overwrites it with the searched index, which is -1 when no row matches.
	 */
	private int indexOfList;
	private long mDeleteInfoid;
	private DisplayImageOptions imageOptions;

	/**
	 * The order matters here: mRecAndDynReq must exist before initView, which hands it to the
	 * adapter, and initView must run before loadDataFromDB, because initView creates the cache
	 * adapter and mListItems.
	 */
	public NearDynamicView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

		LayoutInflater.from(context).inflate(R.layout.activity_home_dynamic,
				this, true);

		mContext = context;
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext
				.getBean("reommAndDynaRequest");
		mPage.setCount(20);
		mPage.setPage(1);
		initView();
		loadDataFromDB();
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that builds the view, so
	 * request replies touch the list on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == Command.ID_queryNearbyDynamicInfoList) {

				LogUtil.info(Tag, "ID_queryNearbyDynamicInfoList");
				int donecode = msg.arg1;

				@SuppressWarnings("unchecked")
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>) msg.obj;
				// Each branch treats done code 0 as success. isQuerying is cleared first, so a
				// later failure message cannot step the page back a second time.
				if (donecode == 0) {
					isQuerying = false;
					switch (mRefreshFlag) {
					case REFRRESH:
						// A fresh first page replaces both the cache and the visible rows, then
						// the list scrolls to the top.
						mListItems.clear();
						clearDataFromDB();
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mpullToRefreshView.onHeaderRefreshComplete();
						mDynamicAdapter2.notifyDataSetChanged();
						mListView.setSelection(0);
						break;
					case REFRESH_INCREASE:
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mpullToRefreshView.onFooterRefreshComplete();
						mDynamicAdapter2.notifyDataSetChanged();
						break;
					}
					// For example, with a page size of 20, a reply holding 13 rows sets isLoadAll,
					// and later footer pulls stop at the toast. This also happens after a
					// first-page refresh.
					if (recInfoList.size() < mPage.getCount()) {
						isLoadAll = true;
					}
				} else {
					// Closes the active indicator and, for an append, undoes the page increment.
					onQueryFailed();
				}

			} else if (msg.what == Command.ID_deleteDynamicInfo) {
				int donecode = msg.arg1;

				if (donecode == 0) {
					// The list may have changed since the delete request was sent, so the row is
					// looked up again by the id of the deleted dynamic.
					indexOfList = -1;
					for (int i = 0; i < mListItems.size(); i++) {
						if (mListItems.get(i) != null && mListItems.get(i).getInfoid() == mDeleteInfoid) {
							indexOfList = i;
							break;
						}
					}
					if ((indexOfList >= 0) && (indexOfList < mListItems.size())) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							deleteDynamicLocalData(dynamicInfo.getInfoid());
						}
						mListItems.remove(indexOfList);
						mListView.setAdapter(mDynamicAdapter2);
						mDynamicAdapter2.notifyDataSetChanged();
					}
					// The success toast is shown even when no row with the deleted id is still in
					// the list.
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_delete_dynamic));
				} else if (donecode == 108051) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			} else if (msg.what == Command.ID_sendDynamicReply) {
				System.out.println("ID_sendDynamicReply");
				int donecode = msg.arg1;

				if (donecode == 0) {
					// arg2 carries the new reply id, which becomes the row's praiseid in memory
					// and in the cache, and the praise count goes up by one.
					int replyid = msg.arg2;
					if ((indexOfList >= 0) && (indexOfList < mListItems.size())) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(),
									replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() + 1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				} else if (donecode == 108061) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_dynamic_not_exist));
				} else if (donecode == 108062) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_dynamic_deleted));
				} else if (donecode == 108063) {
				} else if (donecode == 108064) {
					UIHelper.showToast(mContext,mContext.getString(R.string.lb_publish_dynamic_illgal));
				}
			} else if (msg.what == Command.ID_deleteDynamicReply) {
				System.out.println("ID_deleteDynamicReply");
				int donecode = msg.arg1;

				// Undoes a praise: praiseid goes back to 0 in the cache and on the row, and the
				// count drops by one.
				if (donecode == 0) {
					if ((indexOfList >= 0) && (indexOfList < mListItems.size())) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(), 0);
						}
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() - 1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// Only the network-failure timeout is handled; it ends the refresh state the same
				// way a failed query does.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext,R.string.network_disabled);
					onQueryFailed();
				}
				
			}
		}
	};

	/**
	 * A tap on a row opens the detail screen with the keyboard closed. Like every handler below,
	 * it needs the view's tag to be an Integer row position; a missing tag throws when it is
	 * unboxed.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			gotoDynamicDetailActivity(v);
		}
	};

	private OnClickListener mDynamicItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches on the id of the tapped control inside the row.
			switch (v.getId()) {
			case R.id.btn_praise:
				MobclickAgent.onEvent(mContext, "Event_Praise");
				praiseDynamicItem(v);
				break;
			case R.id.btn_comment:
				isOpenSoftInput = true;
				gotoDynamicDetailActivity(v);
				break;
			case R.id.bt_delete_dynamic:
				deleteDynamic(v);
				break;
			case R.id.btn_share:
				thirdShare(v);
				break;
			case R.id.user_head:
				gotoUserSpace(v);
				break;
			default:
				break;
			}
		}
	};

	// 第三方分享
	private void thirdShare(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			ShareInfo shareInfo = new ShareInfo();
			// For type 5 the link title is shared as the text; every other type shares the post
			// content.
			if (dynamicInfo.getType() == 5) {
				shareInfo.setContent(dynamicInfo.getLinkTitle());
			} else {
				shareInfo.setContent(dynamicInfo.getContent());
			}
			shareInfo.setResource(dynamicInfo.getResource());
			shareInfo.setInfoid(dynamicInfo.getInfoid());
			shareInfo.setType(dynamicInfo.getType());
			shareInfo.setUsername(dynamicInfo.getUsername());
			CustomShareBoard shareBoard = new CustomShareBoard(
					(Activity) mContext, shareInfo);
			// The board is anchored at the bottom of the activity's decor view, so mContext must
			// be an Activity.
			shareBoard.showAtLocation(((Activity) mContext).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	private void deleteDynamic(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			try {
				// Both values are recorded: the id lets the reply find the row even if the list
				// has shifted in the meantime.
				indexOfList = position;
				mDeleteInfoid = dynamicInfo.getInfoid();
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(),
						mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext,R.string.network_disabled);
			}
		}
	}

	private void gotoUserSpace(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			Intent intent = new Intent(mContext, UserSpaceActivity.class);
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("isClub", false);
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	}

	private void gotoDynamicDetailActivity(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			Intent intent = new Intent(mContext, PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", dynamicInfo.getInfoid());
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("username", dynamicInfo.getUsername());
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput", isOpenSoftInput);
			intent.putExtra("flag", 5);
			((Activity) mContext).startActivityForResult(intent, Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
			// Reset after launching, so later taps on a row open the detail screen without the
			// keyboard.
			isOpenSoftInput = false;
		}
	}

	private void praiseDynamicItem(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			indexOfList = position;
			try {
				// A praise is sent as a reply with 0 and an empty string; the reply's arg2 later
				// becomes the row's praiseid.
				mRecAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(),
						dynamicInfo.getUserid(), 0, "", mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext,R.string.network_disabled);
			}
		}
	}

	/**
	 * Reads the cached praiseid for a post, or returns -1 when the post is not cached.
	 */
	private int getPraiseid(long infoid) {
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter
				.getDynamicInfoByInfoid(infoid, 5);
		mDynamicListAdapter.close();
		if (dynamicInfo != null) {
			return dynamicInfo.getPraiseid();
		}
		return -1;
	}

	/**
	 * Every cache helper here opens and closes the database around one call and passes the same
	 * value 5.
	 */
	private void updateDynamicLocalData(long infoid, int replyid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.updateDynamicInfo(infoid, replyid, 5);
		mDynamicListAdapter.close();
	}

	private void deleteDynamicLocalData(long infoid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid, 5);
		mDynamicListAdapter.close();
	}

	private void initView() {
		mDynamicListAdapter = new DynamicListAdapter(mContext);
		mListItems = new ArrayList<DynamicInfo>();
		mDynamicAdapter2 = new DynamicAdapter2(mContext, mListItems);
		// The adapter is told which view is using it by this class's simple name.
		mDynamicAdapter2.setUseView(NearDynamicView.class.getSimpleName());
		mDynamicAdapter2.seOnClickListener(mDynamicItemClickListener);
		mDynamicAdapter2.setVideoInfo(mRecAndDynReq, mHandler);

		mListView = (ListView) findViewById(R.id.dynamic_listview);
		mListView.setAdapter(mDynamicAdapter2);
		mListView.setOnItemClickListener(mItemClickListener);

		// 上拉下拉刷新
		mpullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_dynamic_refresh);
		mpullToRefreshView.setLocationNeed(false);
		// The pull view starts in its refreshing state. Location is not needed until onRefresh
		// turns it on.
		mpullToRefreshView.setRefreshing();
		mpullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					// This listener sends no request itself. Page-1 requests go out from
					// onLocation below or from the public refresh methods.
					public void onHeaderRefresh(PullToRefreshView view) {
						mRefreshFlag = EnumRefresh.REFRRESH;
						isLoadAll = false;
					}
				});

		mpullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					public void onFooterRefresh(PullToRefreshView view) {
						if (isLoadAll) {
							Toast.makeText(
									mContext,
									mContext.getString(
											R.string.msg_no_more_records),
									Toast.LENGTH_SHORT).show();
							mpullToRefreshView.onFooterRefreshComplete();
						} else {
							// The page is advanced before the request. If the request fails,
							// onQueryFailed steps it back, so the next pull asks for the same page
							// again.
							mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
							mPage.setPage(mPage.getPage() + 1);
							queryDynamicInfoList();
						}
					}
				});

		// 定位完成回调
		mpullToRefreshView
				.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {
					@Override
					public void onLocation(AMapLocation location) {
						// A zero latitude or longitude is treated as having no fix: the matching
						// indicator is closed and nothing is requested.
						if (location.getLatitude() == 0.0
								|| location.getLongitude() == 0.0) {
							switch (mRefreshFlag) {
							case REFRRESH:
								mpullToRefreshView.onHeaderRefreshComplete();
								break;
							case REFRESH_INCREASE:
								mpullToRefreshView.onFooterRefreshComplete();
								break;
							}
						} else {
							mPage.setPage(1);
							queryDynamicInfoList();
						}
					}
				});
		
		//监听手指在屏幕上的滑动
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembers the last scroll state, so onScroll acts only while a finger is dragging
            // the list.
            private int scrollState_;

            @Override
            public void onScrollStateChanged( AbsListView view, int scrollState ) {
                scrollState_ = scrollState;
            }

            @Override
            public void onScroll( AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount ) {
                if ( scrollState_ == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ) {
                    int[] viewTopCorr = new int[ 2 ];
                    listView.getLocationOnScreen( viewTopCorr );

                    for ( int i = 0; i < listView.getChildCount(); ++i ) {
                        int[] location = new int[ 2 ];
                        listView.getChildAt( i ).getLocationOnScreen( location );

                        // True when the child sticks out past either edge. For example, with the
                        // list top at y=100 and a height of 800, a child at y=850 that is 120 tall
                        // ends at 970, which is past 900, so a playing video in it is paused.
                        if ( location[ 1 ] < viewTopCorr[ 1 ] || viewTopCorr[ 1 ] + listView.getHeight() < listView.getChildAt( i ).getHeight() + location[ 1 ] ) {
                            // Child index plus firstVisibleItem converts the on-screen child into
                            // an adapter position.
                            int viewtype = mDynamicAdapter2.getItemViewType( i + firstVisibleItem );
                            // 1 为视频条目
                            if ( viewtype == 1 ) {
                                VideoPlayer videoPlayer = ( VideoPlayer )listView.getChildAt( i ).findViewById( R.id.dynamic_video );
                                if ( videoPlayer.getVisibility() == View.VISIBLE && videoPlayer.isPlaying() ) {
                                    videoPlayer.pause();
                                }
                            }
                       }
                    }
                }
			}
		});
		}

	/**
	 * 从本地数据库加载数据
	 */
	public void loadDataFromDB() {
		// Replaces whatever is shown with the cached rows. An empty cache leaves the list empty.
		mDynamicListAdapter.open();
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter
				.queryDynamicInfoList(5);
		mDynamicListAdapter.close();
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mDynamicAdapter2.notifyDataSetChanged();
	}

	/**
	 * 删除本地数据库中的所有数据
	 */
	private void clearDataFromDB() {
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(5);
		mDynamicListAdapter.close();
	}

	/**
	 * 把数据保存到本地数据库
	 */
	private void savaDataToDB(List<DynamicInfo> dynamicInfosList) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 5);
		mDynamicListAdapter.close();
	}

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Shows the cached rows at once, then requests page 1 with location enabled.
		mpullToRefreshView.setLocationNeed(true);
		loadDataFromDB();
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mPage.setPage(1);
		queryDynamicInfoList();
	}
	
	/**
	 * 刷新状态完成
	 */
	public void onRefreshCompelete() {
		// Closes both indicators, whichever one is active.
		mpullToRefreshView.onHeaderRefreshComplete();
		mpullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 显示刷新状态并重新加载第一页
	 */
	public void onRefreshByMe() {
		// Does the same as a header pull, but also shows the spinner and sends the page-1 request
		// directly.
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mpullToRefreshView.setRefreshing();
		mPage.setPage(1);
		queryDynamicInfoList();
	}


	private enum EnumRefresh {
		REFRRESH, REFRESH_INCREASE
	}

	/**
	 * 暂停正在播放的视频
	 */
	public void pauseVideo(){
		// The adapter may have no player yet, in which case nothing happens.
		VideoPlayer _videoPlayer = mDynamicAdapter2.getVideoPlayer();
		if ( _videoPlayer != null ){
			_videoPlayer.pause();
		}
	}
	
	private void queryDynamicInfoList() {
		// Coordinates and city code all come from the last stored location, not from the fix
		// passed to onLocation.
		double lng = SysInfo.getLastLocation().getLongitude();
		double lat = SysInfo.getLastLocation().getLatitude();
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		int count = mPage.getCount();
		int pageIndex = mPage.getPage();
		try {
			// Set before sending, so that if the send throws, onQueryFailed still sees a query in
			// flight and can undo a page increment.
			isQuerying = true;
			mRecAndDynReq.queryNearbyDynamicInfoList(lng, lat, citycode, count,
					pageIndex, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			onQueryFailed();
		}
	}

	/* 列表请求已发出、尚未收到回复；页码只为它退回一次 */
	private boolean isQuerying = false;

	/* 列表载入失败时结束刷新状态 */
	private void onQueryFailed() {
		// For example, a footer pull moves the page from 2 to 3 and the request fails: the page
		// goes back to 2 and isQuerying is cleared, so a later timeout message leaves the page at
		// 2.
		switch (mRefreshFlag) {
		case REFRRESH:
			mpullToRefreshView.onHeaderRefreshComplete();
			break;
		case REFRESH_INCREASE:
			if (isQuerying)
				mPage.setPage(mPage.getPage() - 1);
			mpullToRefreshView.onFooterRefreshComplete();
			break;
		}
		isQuerying = false;
	}
}
