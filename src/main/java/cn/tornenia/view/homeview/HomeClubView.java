/*
 * A home-screen list view of nearby clubs that first shows the clubs cached in the local database,
 * then loads pages from the server after each location fix and caches them. Pull-down, footer
 * loading, location callbacks and server replies all meet in mHandler, and they share refreshMode,
 * page and isLoadAll to decide whether a reply replaces the list or extends it. Tapping a club or
 * its join icon checks distance and the signed-in club. It then either asks to leave the current
 * club, sends a sign-out request, or clears the local chat data and opens the club screen. A
 * one-time animated hint and a banner header sit above the list.
 */
package cn.tornenia.view.homeview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubChatAdapter;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.MsgFilterAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.entity.system.BannerInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.ClubRequest;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.club.ClubDetailActivity;
import cn.tornenia.view.component.BannerView;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.homeview.adapter.HomeClubAdapter;

import com.amap.api.location.AMapLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registered with the pull view as its location listener, so each fix arrives through onLocation.
 */
public class HomeClubView extends LinearLayout implements PullToRefreshView.OnUpdateLocationListener {

	private final String Tag = "HomeClubView";
	private BannerView home_club_bannerview;
	private ImageView home_club_learn;
	private ListView home_club_listview;
	private HomeClubAdapter homeClubAdapter;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Fetched by name from the ApplicationContext bean registry and cast, so a bean of another
	 * type fails here when the view is built.
	 */
	private LocationRequest mLoctionReq = (LocationRequest) ApplicationContext
			.getBean("locationRequest");

	private List<ClubInfo> mListItems;
	/**
	 * Page numbering starts at 1: a refresh resets to it and each footer load adds one. getCount()
	 * is what each returned page is checked against.
	 */
	private Pagination page = new Pagination(10, 1);
	/**
	 * Shared by the footer listener, requestSambarData and mHandler: a reply clears the list only
	 * while this is REQ_MODE_REFRESH, and the matching pull indicator is closed.
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH; // 默认为下拉刷新
	/**
	 * Set once a page comes back short, and cleared on every location callback, so a new fix
	 * allows footer loading again.
	 */
	private boolean isLoadAll = false;

	/**
	 * Cached id of the signed-in club. Other code treats a value above 0 as signed in, and a
	 * sign-out reply resets it to 0.
	 */
	private long mSignClubId = 0;
	/**
	 * List index of the club awaiting a sign-out reply, or -1 when none is pending. A sign-in
	 * reply is applied only while this is not -1.
	 */
	private int mPostion = -1;

	private UserInfo mUserInfo;

	private Context mContext;

	/**
	 * Each database adapter is opened just before use and closed right after, never held open
	 * across calls.
	 */
	private UserInfoAdapter mdbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
	private ClubInfoAdapter mdbClubAdapter = new ClubInfoAdapter(AltaNorApplication.getAppContext());
	private ClubChatAdapter mdbClubChatAdapter = new ClubChatAdapter(AltaNorApplication.getAppContext());
	private LatestMessageAdapter mdbLmAdapter = new LatestMessageAdapter(
			AltaNorApplication.getAppContext());

	private ClubRequest mClubReq = (ClubRequest) ApplicationContext
			.getBean("clubRequest");

	// 构造方法
	public HomeClubView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.activity_home_club_view,
				this, true);
		initData();
		initView();
	}

	public HomeClubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.activity_home_club_view,
				this, true);
		initData();
		initView();
	}

	/**
	 * Uses the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that built this view, where touching the widgets is allowed.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (msg.what == Command.ID_queryClubListNearby) {

				int doneCode = msg.arg1;
				if (doneCode == 0) {
					@SuppressWarnings("unchecked")
					List<ClubInfo> clubs = (List<ClubInfo>) msg.obj;
					// On a refresh the old rows are dropped before the new page is appended. On an
					// increase the page is appended to what is already shown.
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						mListItems.clear();
						mPullToRefreshView.onHeaderRefreshComplete();
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					// Any pending sign-out index is dropped because the rows it pointed at may
					// have changed.
					mPostion = -1;
					mdbClubAdapter.open();
					// Every page received, including later footer pages, is written to the local
					// club cache before it is shown.
					mdbClubAdapter.saveClubsNearby(clubs);
					mdbClubAdapter.close();
					mListItems.addAll(clubs);
					homeClubAdapter.notifyDataSetChanged();

					// A returned page shorter than the page size marks everything as loaded.
					if (clubs.size() < page.getCount()) {
						isLoadAll = true;
					}
				}

			} else if (msg.what == Command.ID_signInClub) {

				int doneCode = msg.arg1;

				if (doneCode == Constants.DONECODE_SUCCESS) {

					Log.i(Tag, "mPostion= " + mPostion);
					// A success with no pending index is ignored.
					if (mPostion != -1) {

						JSONObject js = (JSONObject) msg.obj;

						// A reply without a "type" field counts as 0, and only type 0 (sign-out)
						// changes local state here.
						int type = JSONHelper.getInt(js, "type", 0);

						ClubInfo _cluClubInfo = mListItems
								.get(mPostion);

						mdbClubAdapter.open();
						if (type == 0) {
							// 签出
							SharedPreferencesUtility.putBoolean(
									"prefences_club_comein_tip",
									true);
							SharedPreferencesUtility
									.putLong(Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME,
											0);
							SysInfo.setClubRecentMsgNum(0);

							mdbClubAdapter.setSignOut(_cluClubInfo.getClubid());
							_cluClubInfo.setSignin(0);

							// The adapter is refreshed with the new signin flag only when the club
							// left is the one cached as signed in.
							if (mSignClubId == _cluClubInfo.getClubid()) {
								homeClubAdapter.updateData(mListItems);
							}

							MsgFilterAdapter msgFilterAdapter = new MsgFilterAdapter(
									AltaNorApplication.getAppContext());
							msgFilterAdapter.open();
							// Clears the message-filter rows stored under command id 10410.
							msgFilterAdapter.deleteByCommandId((long) 10410);
							// 关闭adapter
							msgFilterAdapter.close();

							mPostion = -1;
							mSignClubId = 0;
						}
						mdbClubAdapter.close();
					}
				}else if(doneCode == 104021){
					mPostion = -1;
					UIHelper.showToast(
							mContext,
							mContext.getText(R.string.lb_club_beyond_3km));
				}else if(doneCode == 104022){
					mPostion = -1;
					UIHelper.showToast(
							mContext,
							mContext.getText(R.string.msg_time_beyonde));
				}

			} else if (msg.what == Constants.REQUEST_TIME_OUT) {
				Log.d(Tag, "refreshMode = " + refreshMode
						+ " FAILED_NETWORK = "
						+ Constants.DONECODE_FAILED_NETWORK);
				// Only a network failure is handled: the indicator for the current mode is closed
				// so the pull view does not stay spinning.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {

					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						mPullToRefreshView.onHeaderRefreshComplete();
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					UIHelper.showToast(mContext, R.string.network_disabled);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Re-reads the signed-in id from the database and marks each cached row to match. For example,
	 * with signed id 7 and rows 3 and 7, row 3 gets signin 0 and row 7 gets signin 1.
	 */
	public void doLoadDataFromDb() {
		Log.i(Tag, "doLoadDataFromDb");
		mdbClubAdapter.open();
		mSignClubId = mdbClubAdapter.querySigninClubId();
		mdbClubAdapter.close();

		for (int i = 0; i < mListItems.size(); i++) {
			if (mListItems.get(i).getClubid() == mSignClubId) {
				mListItems.get(i).setSignin(1);
			} else {
				mListItems.get(i).setSignin(0);
			}

		}
		homeClubAdapter.updateData(mListItems);
	}

	/**
	 * Only starts the pull animation. The header listener just sets the mode, and the request is
	 * sent from doLocation once a location arrives.
	 */
	public void doLoadClubDataFromServer() {
		home_club_bannerview.refreshBannerView();
		mPullToRefreshView.setRefreshing();
	}

	/**
	 * Must run before initView, because the adapter built there wraps mListItems, which starts as
	 * the cached club list.
	 */
	private void initData() {
		mListItems = new ArrayList<ClubInfo>();
		mdbUserInfoAdapter.open();
		mUserInfo = mdbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mdbUserInfoAdapter.close();
		mdbClubAdapter.open();
		List<ClubInfo> items = mdbClubAdapter.queryClubInfoList();

		mListItems.addAll(items);
		mSignClubId = mdbClubAdapter.querySigninClubId();
		mdbClubAdapter.close();

		Log.i(Tag, "mSignClubId = " + mSignClubId);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		// The banner is built in code and added as the list's first header row, so every list
		// position is one past its index in mListItems.
		home_club_bannerview = new BannerView(mContext);
		home_club_bannerview.setBanner("club");
		home_club_bannerview.setBannerClickListener(bannerClickListener);
		home_club_learn = (ImageView) findViewById(R.id.home_club_learn);
		// The hint sits 5dp from the top, or 45dp when any banner in the system list has position
		// "club", leaving room for that banner.
		List<BannerInfo> bannerList = SysInfo.getBannerlist();
		((RelativeLayout.LayoutParams) home_club_learn.getLayoutParams())
				.setMargins(0, UIHelper.dip2px(mContext, 5), 0, 0);
		for (int i = 0; i < bannerList.size(); i++) {
			if ("club".equals(bannerList.get(i).getPosition())) {
				((RelativeLayout.LayoutParams) home_club_learn.getLayoutParams())
						.setMargins(0, UIHelper.dip2px(mContext, 45), 0, 0);
				break;
			}
		}
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_club_refresh);
		home_club_listview = (ListView) findViewById(R.id.home_club_listview);
		// Added before setAdapter, which older platform versions require for header views.
		home_club_listview.addHeaderView(home_club_bannerview);
		mPullToRefreshView.setLocationListener(this);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						Log.i(Tag, "onHeaderRefresh");
						refreshMode = Constants.REQ_MODE_REFRESH;
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						Log.i(Tag, "onFooterRefresh");
						// Once a short page has been seen, a footer pull only shows a toast and
						// closes the footer without sending a request.
						if (isLoadAll) {
							Toast.makeText(
									mContext,
									mContext.getString(R.string.msg_no_more_records),
									Toast.LENGTH_SHORT).show();
							mPullToRefreshView.onFooterRefreshComplete();
						} else {
							refreshMode = Constants.REQ_MODE_INCREASE;
							requestSambarData(refreshMode);
						}
					}
				});
		home_club_listview.setOnItemClickListener(mOnItemClickListener);
		// The adapter is given the same list object that mHandler clears and fills, so
		// notifyDataSetChanged is enough to show replies.
		homeClubAdapter = new HomeClubAdapter(mContext, mListItems);
		homeClubAdapter.setOnClickListener(mOnClickListener);
		home_club_listview.setAdapter(homeClubAdapter);
		homeClubAdapter.notifyDataSetChanged();

	}

	// 定位回掉函数
	public void doLocation(AMapLocation location) {
		isLoadAll = false;
		mPullToRefreshView.setLocationNeed(true);
		if (location != null) {
			if (location.getLatitude() == 0 && location.getLongitude() == 0) {
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
			} else if (location.getAMapException().getErrorCode() == 0) {
				requestSambarData(refreshMode);
			} else {
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch-down anywhere in this view stops and hides the hint and records it as learned.
		// The event is still passed on normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			SharedPreferencesUtility.putBoolean("learn_enter_club", true);
			home_club_learn.clearAnimation();
			home_club_learn.setVisibility(View.GONE);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void showLearn() {
		learnEnterClub();
	}

	/**
	 * 
	 * 方法描述：新手向导用于展示如何进入活动
	 */
	private void learnEnterClub() {
		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean(
				"learn_enter_club", false);
		if (!isLearnedSignClub) {
			home_club_learn.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(
					UIHelper.getViewX(home_club_learn),
					UIHelper.getViewX(home_club_learn),
					UIHelper.getViewY(home_club_learn),
					UIHelper.getViewY(home_club_learn) + 10);
			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			home_club_learn.startAnimation(mlearnAction);
			mlearnAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					home_club_learn.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_enter_club",
							true);
				}
			});

		}
	}

	/**
	 * 
	 * 方法描述：显示是否离开聊天室的提示对话框
	 * 
	 * @param position
	 *            行列表
	 * @param isItem
	 *            是否通过单击item进入
	 */
	private void showSignOutDialog(final int position, final boolean isItem) {
		final ClubInfo clubInfo = mListItems.get(position);
		Dialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.lb_confirm_leave_club)
				.setPositiveButton(R.string.lb_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Only the join icon on the club already signed in takes this
								// branch. The index is stored so the handler can find the row when
								// the sign-out reply (type 0) arrives.
								if (mSignClubId == clubInfo.getClubid()
										&& !isItem) {
									// 签退操作
									mPostion = position;
									signClub(clubInfo.getClubid(), 0);
								} else {
									// 签退之前的活动，跳转到新的要去的活动
									SharedPreferencesUtility
											.putBoolean(
													"prefences_club_comein_tip",
													true);
									mdbClubChatAdapter.open();
									mdbClubChatAdapter.clearAll();
									mdbClubChatAdapter.close();
									mdbLmAdapter.open();
									mdbLmAdapter.deleteClubLatestMsg();
									mdbLmAdapter.close();
									mdbClubAdapter.open();
									mdbClubAdapter.setSignOut(clubInfo
											.getClubid());
									mdbClubAdapter.close();
									mdbUserInfoAdapter.open();
									mdbUserInfoAdapter.clearClubUsers(clubInfo
											.getClubid());
									mdbUserInfoAdapter.close();
									enterClub(clubInfo);
								}
							}
						})
				.setNegativeButton(R.string.lb_CANCEL,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								mPostion = -1;
							}
						}).create();

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * 
	 * 方法描述：进入活动
	 * 
	 * @param clubInfo
	 *            活动信息
	 */
	private void enterClub(ClubInfo clubInfo) {
		mdbLmAdapter.open();
		int unreadCount = mdbLmAdapter.getTotalUnreadByClubid(clubInfo
				.getClubid());
		mdbLmAdapter.close();
		if (!NetworkHelper.checkPhoneNetWork(mContext)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(mContext, ClubDetailActivity.class);
		intent.putExtra("clubid", clubInfo.getClubid());
		intent.putExtra("clubname", clubInfo.getClubname());
		intent.putExtra("from", "homeclubview");
		intent.putExtra("unreadCount", unreadCount);
		((Activity) mContext).startActivityForResult(
				intent, 0);
	}

	/**
	 * 
	 * 方法描述：获取已经签入的活动ID
	 * 
	 * @return clubid 已签入的活动ID
	 */
	private long getSignInClubId() {
		mdbClubAdapter.open();
		long clubid = mdbClubAdapter.querySigninClubId();
		mdbClubAdapter.close();
		return clubid;
	}

	/**
	 * 
	 * 方法描述：判断与活动的距离是否超过1500米
	 * 
	 * @param clubInfo
	 *            活动信息
	 */
	private boolean isMorethan3KM(ClubInfo clubInfo) {
		Location loc = SysInfo.getLastLocation();
		double dis = LocationUtility.getDistanceBetweenTwoPoint(
				loc.getLongitude(), loc.getLatitude(), clubInfo.getLng(),
				clubInfo.getLat());
		Log.i(Tag, " dis = " + dis);
		return dis > 1500;
	}

	/**
	 * The parameter shadows the field of the same name. On a NetworkException the open indicator
	 * is closed, an unsent page is stepped back and a toast is shown.
	 */
	private void requestSambarData(int refreshMode) {
		if (refreshMode == Constants.REQ_MODE_REFRESH) {
			page.setPage(1);
		} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
			page.setPage((page.getPage() + 1));
		}
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo
				.getLastLocation());
		try {
			mLoctionReq.queryClubListNearBy(userLocation, page, mHandler);
		} catch (NetworkException e) {

			if (refreshMode == Constants.REQ_MODE_REFRESH) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
				page.setPage(page.getPage() - 1);
				mPullToRefreshView.onFooterRefreshComplete();
			}

			UIHelper.showToast(mContext, R.string.network_disabled);
		}
	}

	// 活动签入签出
	private void signClub(long clubId, int type) {

		try {
			if (mUserInfo != null)
				mClubReq.signInClub(clubId, type, mUserInfo, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
		}

	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter stores the row index in the clicked view's tag, and only the join icon
			// id is handled.
			int position = (Integer) v.getTag();
			final ClubInfo _cluClubInfo = mListItems.get(position);
			switch (v.getId()) {
			case R.id.home_club_item_join_img:
				if (isMorethan3KM(_cluClubInfo)) {
					UIHelper.showToast(mContext,
							mContext.getString(R.string.lb_club_beyond_3km));
				} else {
					// If any club is signed in, the leave dialog is shown. Otherwise the club
					// chat, latest-message and club-user data are cleared first so the new club
					// opens empty.
					long signClubId = getSignInClubId();
					if (signClubId > 0) {
						showSignOutDialog(position, false);
					} else {
						SharedPreferencesUtility.putBoolean(
								"prefences_club_comein_tip",
								true);
						mdbClubChatAdapter.open();
						mdbClubChatAdapter.clearAll();
						mdbClubChatAdapter.close();
						mdbLmAdapter.open();
						mdbLmAdapter.deleteClubLatestMsg();
						mdbLmAdapter.close();
						mdbUserInfoAdapter.open();
						mdbUserInfoAdapter.clearClubUsers(_cluClubInfo
								.getClubid());
						mdbUserInfoAdapter.close();
						enterClub(_cluClubInfo);
					}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {

			// 列表首行为横幅头部
			final int position = pos - 1;

			if (position != -1) {
				ClubInfo _ClubInfo = mListItems.get(position);
				if (isMorethan3KM(_ClubInfo)) {
					UIHelper.showToast(mContext,
							mContext.getString(R.string.lb_club_beyond_3km));
				} else {
					long signClubId = getSignInClubId();
					// Three cases: signed in elsewhere asks to leave first, signed in here opens
					// directly, and not signed in clears the local club data and then opens.
					if (signClubId > 0 && mSignClubId != _ClubInfo.getClubid()) {
						showSignOutDialog(position, true);
					} else if (signClubId > 0
							&& mSignClubId == _ClubInfo.getClubid()) {
						final ClubInfo _cluClubInfo = mListItems
								.get(position);
						enterClub(_cluClubInfo);
					} else {

						mdbClubChatAdapter.open();
						mdbClubChatAdapter.clearAll();
						mdbClubChatAdapter.close();
						mdbLmAdapter.open();
						mdbLmAdapter.deleteClubLatestMsg();
						mdbLmAdapter.close();
						mdbUserInfoAdapter.open();
						mdbUserInfoAdapter.clearClubUsers(_ClubInfo.getClubid());
						mdbUserInfoAdapter.close();
						enterClub(_ClubInfo);
					}
				}
			}
		}
	};

	private OnClickListener bannerClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Each banner view carries its BannerInfo as a tag, and its URL is passed to the
			// banner screen.
			BannerInfo info = (BannerInfo) view
					.getTag();
			Intent intent = new Intent(mContext, HomeBannerActivity.class);
			intent.putExtra("webUrl", info.getUrl());
			((Activity) mContext).startActivityForResult(intent,
					0);
		}
	};

	@Override
	public void onLocation(AMapLocation location) {
		// Location fixes from the pull view go straight to doLocation, which decides whether to
		// send the page request.
		doLocation(location);
	}
}
