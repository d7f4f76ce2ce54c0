/*
 * Shows a feed of posts in a pull-to-refresh list, keeps a local database copy of it, and lets the
 * user praise, delete, share, comment on or open each post. The constructor inflates the layout,
 * sets the page size to 20 and page 1, wires the list and its listeners, then fills the list from
 * the database. Network requests go through the RecommAndDynamicRequest bean, and every reply
 * comes back to mHandler, which updates mListItems, the database and the adapter. Before sending,
 * row actions store their target in indexOfList and mDeleteInfoid so the handler can find the row,
 * because replies carry only codes. A paged query records its mode in mRefreshFlag first, so the
 * handler knows whether to replace or append the rows.
 */
package cn.tornenia.view.homeview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ArraysUtils;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.TextViewUtil;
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
import cn.tornenia.view.component.CustomGridView;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.DynamicGalleryViewActivity;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.dynamic.PublishNewDynamicActivity;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.landerex.recorder.VideoPlayer;
import com.landerex.recorder.listener.PlayListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The Context passed in must be an Activity, because every navigation and share path casts
 * mContext to Activity.
 */
@SuppressLint("NewApi") public class HomeDynamicView extends LinearLayout {
	private final String Tag = "HomeDynamicView";
	private Context mContext = null;
	private ListView mListView = null;
	private DynamicAdapter mdynamicAdapter;
	private List<DynamicInfo> mListItems;
	private PullToRefreshView mpullToRefreshView;
	/**
	 * Set before each query; the next successful list reply replaces the rows in REFRRESH mode and
	 * appends them in REFRESH_INCREASE mode.
	 */
	private EnumRefresh mRefreshFlag;
	private RecommAndDynamicRequest mRecAndDynReq;
	/**
	 * The page size stays 20. The 1-based page index goes up on a footer pull, resets to 1 on
	 * refresh, and onQueryFailed steps it back down.
	 */
	private Pagination mPage = new Pagination();
	private Button mUnread_dynamicInfo;
	private boolean isOpenSoftInput = false;
	private DisplayImageOptions imageOptions;
	private DynamicInfo mPariseDynamicInfo = null;
	/**
	 * Row position of the last praise or delete tap, read again when the matching reply arrives.
	 */
	private int indexOfList;
	/**
	 * Id of the post whose delete request is pending; the delete reply finds the row by this id.
	 */
	private long mDeleteInfoid;
	/**
	 * Set when a page returns fewer rows than the page size; it blocks further footer loads until
	 * a header pull or onRefreshByMe clears it.
	 */
	private boolean isLoadAll = false;
	private static final String has = "您有";
	private static final String message = "条新消息";
	/**
	 * Local cache. Each helper below opens it, makes one call with the same category argument 2,
	 * and closes it again.
	 */
	private DynamicListAdapter mDynamicListAdapter;

	public HomeDynamicView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.activity_home_dynamic,
				this, true);
		mContext = context;
		// initView has to run before initData, because it creates mListItems, the list adapter and
		// the database adapter that loadDataFromDB uses.
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext
				.getBean("reommAndDynaRequest");

		mPage.setCount(20);
		mPage.setPage(1);

		initView();
		initData();
	}

	/**
	 * arg1 of each reply is the done code, with 0 meaning success; msg.what selects the request it
	 * answers.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Command.ID_queryDynamicInfoList) {
				System.out.println("ID_queryDynamicInfoList");
				int donecode = msg.arg1;
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>) msg.obj;
				if (donecode == 0) {
					// Cleared here, so a later failure callback does not step the page back for a
					// query that already succeeded.
					isQuerying = false;
					switch (mRefreshFlag) {
					case REFRRESH:
						// A full refresh empties both memory and the database before storing the
						// first page, so the cache holds only the newest rows.
						mListItems.clear();
						clearDataFromDB();
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mpullToRefreshView.onHeaderRefreshComplete();
						mdynamicAdapter.notifyDataSetChanged();
						mListView.setSelection(0);
						break;
					case REFRESH_INCREASE:
						// Every appended page is saved too, so the cache grows with the rows on
						// screen until the next full refresh.
						savaDataToDB(recInfoList);
						mListItems.addAll(recInfoList);
						mpullToRefreshView.onFooterRefreshComplete();
						mdynamicAdapter.notifyDataSetChanged();
						break;
					}

					// With a page size of 20, a reply of 12 rows sets isLoadAll. A reply of
					// exactly 20 leaves it false, so the next footer pull still sends a request.
					if (recInfoList.size() < mPage.getCount()) {
						isLoadAll = true;
					}

				} else {
					onQueryFailed();
				}
			} else if (msg.what == Command.ID_deleteDynamicInfo) {
				int donecode = msg.arg1;
				if (donecode == 0) {
					// The list may have changed between the request and its reply, so the row is
					// looked up again by the id of the deleted post.
					indexOfList = -1;
					// The row is matched by post id rather than by the stored position, and rows
					// that are null are skipped.
					for (int i = 0; i < mListItems.size(); i++) {
						if (mListItems.get(i) != null
								&& mListItems.get(i).getInfoid() == mDeleteInfoid) {
							indexOfList = i;
							break;
						}
					}
					// If no row matches, only the toast is shown; memory and the database are left
					// as they are.
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							deleteDynamicLocalData(dynamicInfo.getInfoid());
						}

						mListItems.remove(indexOfList);
						// Setting the same adapter again makes the ListView drop its recycled row
						// views and bind all rows afresh.
						mListView.setAdapter(mdynamicAdapter);
						mdynamicAdapter.notifyDataSetChanged();
					}
					UIHelper.showToast(
							mContext,
							mContext.getString(R.string.lb_publish_delete_dynamic));
				} else if (donecode == 108051) {
					UIHelper.showToast(
							mContext,
							mContext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			} else if (msg.what == Command.ID_sendDynamicReply) {
				System.out.println("ID_sendDynamicReply");
				int donecode = msg.arg1;
				if (donecode == 0) {
					// arg2 carries the id of the new praise reply. getView treats a nonzero
					// praiseid as "already praised".
					int replyid = msg.arg2;
					// Uses the row position that praiseDynamicItem saved when the request was
					// sent.
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(),
									replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						// The count is bumped locally instead of fetching the post again.
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() + 1);
						mdynamicAdapter.notifyDataSetChanged();
					}
				} else if (donecode == 108061) {
					UIHelper.showToast(
							mContext,
							mContext.getString(R.string.lb_dynamic_not_exist));
				} else if (donecode == 108062) {
					UIHelper.showToast(
							mContext,
							mContext.getString(R.string.lb_dynamic_deleted));
				} else if (donecode == 108064) {
					UIHelper.showToast(mContext, mContext
							.getString(R.string.lb_publish_dynamic_illgal));
				}
			} else if (msg.what == Command.ID_deleteDynamicReply) {
				System.out.println("ID_deleteDynamicReply");
				int donecode = msg.arg1;
				if (donecode == 0) {
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(), 0);
						}

						// A praiseid of 0 draws the normal (not praised) icon in getView, and the
						// count drops by one.
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() - 1);
						mdynamicAdapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				// Only the network-failure code is handled: it shows a toast and ends whichever
				// refresh state is active.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(mContext, R.string.network_disabled);
					onQueryFailed();
				}
			}

		};
	};

	/**
	 * Relies on getView tagging each row view with its position.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			gotoDynamicDetailActivity(v);
		}
	};

	/**
	 * Hides the unread button and opens the publish screen with a "flag" extra set to
	 * "HomeDynamicView".
	 */
	private OnClickListener mUnreadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mUnread_dynamicInfo.setVisibility(View.GONE);
			Intent intent = new Intent(mContext, PublishNewDynamicActivity.class);
			intent.putExtra("flag", "HomeDynamicView");
			((Activity) mContext).startActivityForResult(intent, 0);
		}
	};

	/**
	 * One listener serves every button in every row; the view id picks the action, and the tag
	 * that getView set gives the row position.
	 */
	private OnClickListener mDynamicItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_praise:
				MobclickAgent.onEvent(mContext, "Event_Praise");
				praiseDynamicItem(v);
				break;
			case R.id.btn_comment:
				// Set just before navigating, so the detail screen opens with the keyboard shown;
				// gotoDynamicDetailActivity resets it.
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

	/**
	 * Copies the post's content, resource, id, type and username into a ShareInfo, then shows the
	 * share board at the bottom of the activity window.
	 */
	private void thirdShare(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo!=null){
		    ShareInfo shareInfo  =new  ShareInfo();
		    shareInfo.setContent(dynamicInfo.getContent());
			shareInfo.setResource(dynamicInfo.getResource());
			shareInfo.setInfoid(dynamicInfo.getInfoid());
			shareInfo.setType(dynamicInfo.getType());
			shareInfo.setUsername(dynamicInfo.getUsername());
         CustomShareBoard shareBoard = new CustomShareBoard(
					(Activity) mContext,shareInfo);
			shareBoard.showAtLocation(((Activity) mContext).getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
	    

		}

	}

	/**
	 * Both the position and the post id are saved before sending, because the reply carries only a
	 * done code.
	 */
	private void deleteDynamic(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			try {
				indexOfList = position;
				mDeleteInfoid = dynamicInfo.getInfoid();
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(),
						mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext, R.string.network_disabled);
			}
		}
	}

	/**
	 * Opens the poster's space with isClub set to false.
	 */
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

	/**
	 * Passes the post id, poster id and name, and whether the keyboard should open.
	 */
	private void gotoDynamicDetailActivity(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			Intent intent = new Intent(mContext,
					PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", dynamicInfo.getInfoid());
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("username", dynamicInfo.getUsername());
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput", isOpenSoftInput);
			((Activity) mContext).startActivityForResult(intent, 0);
			// Reset after use, so a plain row click later does not open the keyboard.
			isOpenSoftInput = false;
		}
	}

	/**
	 * A praise is sent as a reply with 0 and empty text. The reply handler applies it to the row
	 * at indexOfList.
	 */
	private void praiseDynamicItem(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			indexOfList = position;
			try {
				mRecAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(),
						dynamicInfo.getUserid(), 0, "", mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext, R.string.network_disabled);
			}
		}

	}

	/**
	 * Returns -1 when the post is not cached, which keeps that case apart from 0, meaning not
	 * praised.
	 */
	private int getPraiseid(long infoid) {
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(
				infoid, 2);
		mDynamicListAdapter.close();
		if (dynamicInfo != null) {
			return dynamicInfo.getPraiseid();
		} else {
			return -1;
		}
	}

	private void updateDynamicLocalData(long infoid, int praiseid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.updateDynamicInfo(infoid, praiseid, 2);
		mDynamicListAdapter.close();
	}

	private void deleteDynamicLocalData(long infoid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid, 2);
		mDynamicListAdapter.close();
	}

	private void initView() {
		mDynamicListAdapter = new DynamicListAdapter(mContext);
		mUnread_dynamicInfo = (Button) findViewById(R.id.btn_unread_dynamicinfo);
		mUnread_dynamicInfo.setOnClickListener(mUnreadClickListener);
		mUnread_dynamicInfo.setVisibility(View.GONE);
		// This same list object backs the ArrayAdapter, so each change to it must be followed by
		// notifyDataSetChanged.
		mListItems = new ArrayList<DynamicInfo>();
		mdynamicAdapter = new DynamicAdapter(mContext,
				R.layout.activity_home_dynamic_list_item, mListItems);
		mListView = (ListView) findViewById(R.id.dynamic_listview);
		mListView.setAdapter(mdynamicAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mpullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_dynamic_refresh);
		mpullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(
							PullToRefreshView view) {
						// A header pull only sets full-refresh mode and clears isLoadAll; the page
						// reset and the query happen in the location callback.
						mRefreshFlag = EnumRefresh.REFRRESH;
						isLoadAll = false;
					}
				});
		mpullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(
							PullToRefreshView view) {
						// Once all rows are loaded, the footer closes at once without a request.
						if (isLoadAll == true) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.msg_no_more_records),
									Toast.LENGTH_SHORT).show();
							mpullToRefreshView.onFooterRefreshComplete();
						} else {
							mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
							// The page goes up before the query. If the query fails, onQueryFailed
							// steps it back, for example from 4 to 3.
							mPage.setPage(mPage.getPage() + 1);
							queryDynamicInfoList();
						}

					}
				});
		mpullToRefreshView
				.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {

					@Override
					public void onLocation(AMapLocation aMapLocation) {
						// Restarts at page 1 with the mode left as it is. After a header pull that
						// mode is REFRRESH, so the reply replaces the list.
						mPage.setPage(1);
						queryDynamicInfoList();
					}
				});
		mListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Kept so onScroll can tell a finger drag apart from a fling or an idle
						// list.
						scrollState_ = scrollState;
					}
					
					@Override
					public void onScroll(AbsListView listView,
							int firstVisibleItem, int visibleItemCount, int totalItemCount) {
						// Acts only while the user is dragging with a finger, not during a fling.
						if (scrollState_ == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
								// Pause playing videos of items partly scrolled out of the list
								int[] listLocation = new int[2];
								listView.getLocationOnScreen(listLocation);

								for (int i = 0; i < listView
										.getChildCount(); i++) {
									int[] childLocation = new int[2];
									listView.getChildAt(i)
											.getLocationOnScreen(childLocation);

									// A row counts as cut off if its top is above the list's top
									// or its bottom is below the list's bottom. For example, a
									// list at y=200 with height 1000 ends at 1200; a row at y=1100
									// with height 300 ends at 1400, so its video is paused.
									if (childLocation[1] < listLocation[1]
											|| listLocation[1]
													+ listView
															.getHeight() < listView
															.getChildAt(i)
															.getHeight()
															+ childLocation[1]) {

										// Every row is inflated from the same item layout, so each
										// one has a dynamic_video view.
										VideoPlayer videoPlayer = (VideoPlayer) listView
												.getChildAt(i).findViewById(
														R.id.dynamic_video);
										if (videoPlayer.getVisibility() == View.VISIBLE
												&& videoPlayer.isPlaying()) {
											videoPlayer.pause();
										}
									}
								}
						}
					}

					
				});
		
		
	}
	
	/**
	 * Starts at 0, which is SCROLL_STATE_IDLE.
	 */
	private int scrollState_ = 0;

	private void initData() {
		loadDataFromDB();
	}

	/**
	 * Replaces the on-screen rows with the whole cached set for category 2.
	 */
	private void loadDataFromDB() {
		mDynamicListAdapter.open();
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter
				.queryDynamicInfoList(2);
		mDynamicListAdapter.close();
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mdynamicAdapter.notifyDataSetChanged();
	}

	private void clearDataFromDB() {
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(2);
		mDynamicListAdapter.close();
	}

	private void savaDataToDB(List<DynamicInfo> dynamicInfosList) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 2);
		mDynamicListAdapter.close();
	}

	/**
	 * With an empty list it shows the spinner and queries the network; otherwise it only reloads
	 * from the cache.
	 */
	public void onRefresh() {
		if (mListItems.size() == 0) {
			mpullToRefreshView.setRefreshing();
			queryDynamicInfoList();
		} else {
			loadDataFromDB();
		}
	}

	/**
	 * Full restart: full-refresh mode, the load-all flag cleared, and page 1.
	 */
	public void onRefreshByMe() {
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mpullToRefreshView.setRefreshing();
		mPage.setPage(1);
		queryDynamicInfoList();
	}

	/**
	 * Does nothing while the list is empty.
	 */
	public void doLoadDataFromDb() {
		if (mListItems.size() != 0) {
			loadDataFromDB();
		}
	}

	/**
	 * Pauses the player whose play callback fired last, as tracked by the adapter.
	 */
	public void pauseVideo() {
		VideoPlayer _videoPlayer = mdynamicAdapter.getVideoPlayer();
		if (_videoPlayer != null) {
			_videoPlayer.pause();
		}
	}

	private void queryDynamicInfoList() {
		// Position and city code both come from the last location fix in SysInfo; page and count
		// come from mPage.
		double lng = SysInfo.getLastLocation().getLongitude();
		double lat = SysInfo.getLastLocation().getLatitude();
		UserLocation userLocation = UserHelper
				.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		int count = mPage.getCount();
		int pageIndex = mPage.getPage();
		try {
			// Set before sending, so both the catch branch below and a failure reply step the page
			// back.
			isQuerying = true;
			mRecAndDynReq.queryDynamicInfoList(lng, lat, citycode, count,
					pageIndex, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			onQueryFailed();
		}
	}

	/**
	 * Binds rows straight from mListItems. mVideoView tracks the player that started playing most
	 * recently.
	 */
	private class DynamicAdapter extends ArrayAdapter<DynamicInfo> {
		
		private VideoPlayer mVideoView;
		private View mCacheView;
		
		public VideoPlayer getVideoPlayer() {
			return mVideoView;
		 }

		public DynamicAdapter(Context context, int resource,
				List<DynamicInfo> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			View view = null;
			final DynamicInfo dynInfo = mListItems.get(position);

			// A fresh row is inflated when nothing is recycled, and always for type 4 rows, so
			// video rows never reuse an old view.
			if (convertView == null) {
				view = LayoutInflater.from(mContext)
						.inflate(
								R.layout.activity_home_dynamic_list_item, null);
			} else if(dynInfo.getType()==4) {
			    view = LayoutInflater.from(mContext)
					.inflate(
							R.layout.activity_home_dynamic_list_item, null);
			}
			else
			{    
				view = convertView;
				
			}

			final AQuery aq = new AQuery(view);
			
			Location loc = SysInfo.getLastLocation();

			// Distance from the last location fix to the post's coordinates, formatted for the
			// location label.
			double dis = LocationUtility.getDistanceBetweenTwoPoint(
					loc.getLongitude(), loc.getLatitude(), dynInfo.getLng(),
					dynInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			aq.id(R.id.user_location).text(distance);

			// Both branches tag the head view with the row position and attach the click listener;
			// the empty branch also clears the image.
			if (!StringUtility.isBlank(dynInfo.getShead())) {
				String imageUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);
				ImageView imageView = aq.id(R.id.user_head)
						.getImageView();
				aq.id(R.id.user_head).tag(position);
				imageView
						.setOnClickListener(mDynamicItemClickListener);
				ImageLoaderUtil.loadImageWithRound(imageView, dynInfo.getSex(),
						imageUrl);
			} else {
				aq.id(R.id.user_head).tag(position);
				aq.id(R.id.user_head).clicked(mDynamicItemClickListener);
				aq.id(R.id.user_head).getImageView().setImageDrawable(null);
			}

			if (dynInfo.getPraiseid() != 0) {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
			} else {
				aq.id(R.id.praise_logo).image(
						R.drawable.dynanic_logo_like_normal);
			}

			aq.id(R.id.user_name).text(
					UserHelper.unicode2UTF(dynInfo.getUsername()));
			String defineTime = DateUtility.getDefineTime(dynInfo
					.getTime());
			aq.id(R.id.user_time).text(defineTime);
			aq.id(R.id.btn_praise).tag(position);
			aq.id(R.id.btn_comment).tag(position);
			aq.id(R.id.btn_share).tag(position);
			aq.id(R.id.btn_praise).clicked(mDynamicItemClickListener);
			aq.id(R.id.btn_comment).clicked(mDynamicItemClickListener);
			aq.id(R.id.btn_share).clicked(mDynamicItemClickListener);
			
			
			// Counts above 10000 show "9999+", so 10001 shows "9999+" while 10000 is formatted
			// normally.
			String praiseCount = String.format(
					mContext.getString(R.string.lb_dynamic_praised),
					dynInfo.getNpraise());
            if(dynInfo.getNpraise()>10000)
            {
            	praiseCount = "9999+";
            }
			aq.id(R.id.praise_count).text(praiseCount);

			String commentCount = String.format(
					mContext.getString(R.string.lb_dynamic_comment),
					dynInfo.getNcomment());
			
			
			
			if(dynInfo.getNcomment()>10000)
			{
				commentCount = "9999+";
			}
			
			aq.id(R.id.comment_count).text(commentCount);
			
			// The address row is hidden when the address is blank.
			if(StringUtility.isNotBlank(dynInfo.getAddr()))
			{
				aq.id(R.id.dynamic_list_location).visible();
				aq.id(R.id.dynamic_list_location).text("位置："+dynInfo.getAddr());
			}else
			{
				aq.id(R.id.dynamic_list_location).gone();
			}
           
			String content = dynInfo.getContent();

			ImageView imageView = (ImageView) view
					.findViewById(R.id.dynamic_image);
			final VideoPlayer videoView = (VideoPlayer) view
					.findViewById(R.id.dynamic_video);

			CustomGridView gridView = (CustomGridView) view
					.findViewById(R.id.dynamic_gridView);

			// Passes the position being bound to the last player that started.
			if(mVideoView!=null)
			{
				mVideoView.setCurrPos(position);
			}
		
			// 文字
			if (dynInfo.getType() == 0 || dynInfo.getType() == 13
					|| dynInfo.getType() == 11) {
				aq.id(R.id.dynamic_list_play_times).gone();
				imageView.setVisibility(View.GONE);
				videoView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				aq.id(R.id.user_dynamic_content)
						.text(ExpressionUtil.getExpressionString(
										mContext,
										UserHelper.unicode2UTF(content),
										"f:n(6[0-3]|[1-5][0-9]|[1-9])"));

			}
			// 图片
			else if (dynInfo.getType() == 2 || dynInfo.getType() == 12) {
				aq.id(R.id.dynamic_list_play_times).gone();
				videoView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);

				if (content.equals("图片")) {
					aq.id(R.id.user_dynamic_content).text(
							mContext.getString(R.string.lb_photo_content));
				}

				else if (content.equals("更新头像")) {
					aq.id(R.id.user_dynamic_content).text(
							mContext.getString(R.string.lb_head_content));
				} else {
					aq.id(R.id.user_dynamic_content)
							.text(ExpressionUtil.getExpressionString(
											mContext,
											UserHelper.unicode2UTF(content),
											"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}

				DynamicImgeAdapter dynamicAdapter = new DynamicImgeAdapter(
						mContext, dynInfo.getSmallUrlList());
				ViewGroup.LayoutParams params = gridView.getLayoutParams();
				// One image uses a 180dp-wide single column; two use 2×90+3 = 183dp; three or more
				// use 3×90+2×3 = 276dp. An empty array leaves the width and column count as they
				// were.
				if (dynInfo.getSmallUrlList().length == 1) {
					int size = UIHelper.dip2px(mContext, 180);
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(1);
				} else if (dynInfo.getSmallUrlList().length == 2) {
					int size = UIHelper.dip2px(mContext, 90) * 2
							+ UIHelper.dip2px(mContext, 3);
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(2);
				} else if (dynInfo.getSmallUrlList().length >= 3) {
					int size = UIHelper.dip2px(mContext, 90) * 3
							+ UIHelper.dip2px(mContext, 3) * 2;
					params.width = size;
					gridView.setLayoutParams(params);
					gridView.setNumColumns(3);
				}
				gridView.setAdapter(dynamicAdapter);
				gridView.setOnItemClickListener(dynamicOnItemClickListener);
				// The grid's tag gives the row index that dynamicOnItemClickListener reads.
				gridView.setTag(position);
				
				
				
			}
			// 视频
			else if (dynInfo.getType() == 4) {
				aq.id(R.id.dynamic_list_play_times).visible();
				// resetView runs before the new URLs are set on the player.
				videoView.resetView();
				videoView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				gridView.setVisibility(View.GONE);
				String text = "播放"+dynInfo.getNplay()+"次";
	    		// The span runs from index 2 to length−1 and colours only the count red. For
	    		// "播放15次" (length 5) it covers indexes 2–4, "15".
	    		SpannableString tSpannableString = TextViewUtil.setForegroundSpan(aq.id(R.id.dynamic_list_play_times).getTextView(),
	    				text, 2, text.length()-1,  Color.RED);
	    		aq.id(R.id.dynamic_list_play_times).text(tSpannableString);
				videoView.setVideoUrl(dynInfo.getVideoUrl());
				videoView.setVideoImageUrl(dynInfo.getVideoCut());
				
				// On play, this player becomes mVideoView, records the row position, and reports
				// the play to the server; a network failure is ignored.
				videoView.setPlayListener(new PlayListener() {
					
					@Override
					public void onPlay() {
						try {
							mVideoView = videoView;
							videoView.setPlayPos(position);
							videoView.setCurrPos(position);
							mRecAndDynReq.playVideo(dynInfo.getInfoid(), mHandler);
						} catch (NetworkException e) {
						}
						
					}
				});
				aq.id(R.id.user_dynamic_content)
						.text(ExpressionUtil.getExpressionString(
										mContext,
										UserHelper.unicode2UTF(content),
										"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}
			// Read by mItemClickListener to find the tapped row.
			view.setTag(position);
			return view;
		}

		private AdapterView.OnItemClickListener dynamicOnItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				
				// The grid's tag is the row index; position is the index of the image within it,
				// passed on as the starting image.
				int pos = (Integer)parent.getTag();
				DynamicInfo dynamicInfo = mListItems.get(pos);
				if(dynamicInfo!=null){
				ArrayList<String> photoBigList = ArraysUtils
						.asArrayList(dynamicInfo.getBigUrlList());
				ArrayList<String> photoSmallList = ArraysUtils
						.asArrayList(dynamicInfo.getSmallUrlList());
				Intent intent = new Intent(mContext,
						DynamicGalleryViewActivity.class);
				intent.putExtra("position", position);
				intent.putStringArrayListExtra("photosmalllist", photoSmallList);
				intent.putStringArrayListExtra("photobiglist", photoBigList);
				((Activity) mContext).startActivityForResult(intent, 0);
				}
			}

		};
	}

	/**
	 * REFRRESH replaces the list with page 1; REFRESH_INCREASE appends the next page.
	 */
	private enum EnumRefresh {
		REFRRESH, REFRESH_INCREASE
	}

	
	/**
	 * Adds one cell per small image URL. A lone image is drawn 180dp square; otherwise each is
	 * 90dp square, matching the grid widths set in getView.
	 */
	private class DynamicImgeAdapter extends BaseAdapter {

		private Context content = null;
		private String[] smallURLArray = null;
		private int size = 0;
		private int singleSize = 0;

		public DynamicImgeAdapter(Context c, String[] smallURLArray) {
			content = c;
			this.smallURLArray = smallURLArray;
			size = UIHelper.dip2px(mContext, 90);
			singleSize = UIHelper.dip2px(mContext, 180);
		}

		@Override
		public Object getItem(int position) {
			return smallURLArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return smallURLArray.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(content).inflate(
						R.layout.view_dynamic_cell, null);
			}
			ImageView dynamicImage = (ImageView) convertView
					.findViewById(R.id.dynamic_image);
			if (smallURLArray.length == 1) {
				dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(
						singleSize, singleSize));
			} else {
				dynamicImage.setLayoutParams(new RelativeLayout.LayoutParams(
						size, size));
			}

			ImageLoaderUtil.loadImage(dynamicImage, null, smallURLArray[position]);
			
			return convertView;
		}

	}

	/* 列表请求已发出、尚未收到回复；页码只为它退回一次 */
	private boolean isQuerying = false;

	/* 列表载入失败时结束刷新状态 */
	private void onQueryFailed() {
		// In append mode the page steps back only while a query is in flight. A failed page 4
		// returns to 3; a second failure call then finds isQuerying false and leaves 3.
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
