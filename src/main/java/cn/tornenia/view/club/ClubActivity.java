/*
 * Shows a swipeable list of nearby clubs: rows cached in the local club table appear first, then a
 * forced header refresh waits for a location fix, and that fix's callback requests a page of
 * clubs. Replies arrive at mHandler, which writes them to the local table, replaces or extends
 * mListItems and closes the matching header or footer spinner. refreshMode, page and isLoadAll are
 * shared by the pull listeners, requestSambarData and the handler, so each reply is handled under
 * whatever mode is set when it arrives. Tapping a row reaches gotoClub only for a club within
 * three kilometres.
 */
package cn.tornenia.view.club;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.LocationRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.net.common.Command;

import com.amap.api.location.AMapLocation;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ClubActivity extends BaseActivity {
	private final String Tag = "ClubActivity";
	private Handler mHandler;
	private PullToRefreshView mPullToRefreshView;
	private List<ClubInfo> mListItems;
	private SwipeListView mSwipeListView;
	private RelativeLayout mNo_mathch_ui;
	private ImageView mlearn_swipe_club;
	/**
	 * Current paging window: requestSambarData moves its page number, failure paths move it back,
	 * and the handler compares reply sizes with getCount().
	 */
	private Pagination page = new Pagination(10, 1);
	/**
	 * Mode of the latest request. The handler reads it when the reply lands to choose between
	 * replacing and appending.
	 */
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	/**
	 * Set once a reply is shorter than a page. Footer pulls then only show a toast, and every new
	 * location fix clears it again.
	 */
	private boolean isLoadAll = false;
	private LocationRequest LocReq;

	private ClubInfoAdapter clubInfoAdapter = new ClubInfoAdapter(this);

	public ClubActivity() {
		LocReq = (LocationRequest) ApplicationContext
				.getBean("locationRequest");
		// Bound to the looper of the thread that constructs the activity. requestSambarData hands
		// it to queryClubListNearBy, and the club-list messages it handles carry the clubs in obj
		// and a done code in arg1.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Command.ID_queryClubListNearby) {// 附近群列表
					int doneCode = msg.arg1;// doneCode为0表示返回正确
					if (doneCode == 0) {
						@SuppressWarnings("unchecked")
						List<ClubInfo> clubs = (List<ClubInfo>) msg.obj;
						// 从开始加载数据
						if (refreshMode == Constants.REQ_MODE_REFRESH) {
							// Refresh replaces the list: clearing here, before the shared addAll
							// below, drops the previous pages and any cached rows shown by
							// loadlocalData.
							mListItems.clear();
							clubInfoAdapter.open();

							clubInfoAdapter.saveClubsNearby(clubs);
							clubInfoAdapter.close();

							mPullToRefreshView.onHeaderRefreshComplete();
							Log.i(Tag, "REQ_MODE_REFRESH");
						} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
							// Later pages are cached as well and then appended after the rows
							// already shown.
							clubInfoAdapter.open();

							clubInfoAdapter.saveClubsNearby(clubs);
							clubInfoAdapter.close();

							mPullToRefreshView.onFooterRefreshComplete();
							Log.i(Tag, "REQ_MODE_INCREASE");
						}
						mListItems.addAll(clubs);
						mSameBarAdapter.notifyDataSetChanged();
						// A short page ends paging. If getCount() is 10, a reply of 7 clubs sets
						// isLoadAll, while a reply of exactly 10 leaves it false and the next
						// footer pull asks for another page.
						if (clubs.size() < page.getCount()) {
							isLoadAll = true;
						}
					}
				} else if (msg.what == Constants.REQUEST_TIME_OUT
						&& msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(ClubActivity.this,
							R.string.network_disabled);
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						mPullToRefreshView.onHeaderRefreshComplete();
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						// Undo the page bump made by requestSambarData, so the next footer pull
						// retries the same page instead of skipping it.
						page.setPage(page.getPage() - 1);
						mPullToRefreshView.onFooterRefreshComplete();
					}
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Front colours cycle by row position: position 9 takes index 9 % 8 = 1, which is bar_2.
	 */
	private int[] mFrontBgList = { R.color.bar_1, R.color.bar_2, R.color.bar_3,
			R.color.bar_4, R.color.bar_5, R.color.bar_6, R.color.bar_7,
			R.color.bar_8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_samebar);
		initView();
		initData();
		learnSwipeClub();
	}

	/**
	 * Shows the swipe hint once. The image bobs 10 pixels down for 500 ms, eleven runs in all (one
	 * plus ten repeats), then hides and stores the learned flag. dispatchTouchEvent can end it
	 * sooner.
	 */
	private void learnSwipeClub() {

		boolean isLearnedSignClub = SharedPreferencesUtility.getBoolean(
				"learn_swipe_club", false);
		if (!isLearnedSignClub) {
			mlearn_swipe_club.setVisibility(View.VISIBLE);
			TranslateAnimation mlearnAction = new TranslateAnimation(
					UIHelper.getViewX(mlearn_swipe_club),
					UIHelper.getViewX(mlearn_swipe_club),
					UIHelper.getViewY(mlearn_swipe_club),
					UIHelper.getViewY(mlearn_swipe_club) + 10);

			mlearnAction.setDuration(500);
			mlearnAction.setRepeatCount(10);
			mlearn_swipe_club.startAnimation(mlearnAction);
			mlearnAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mlearn_swipe_club.setVisibility(View.GONE);
					SharedPreferencesUtility.putBoolean("learn_swipe_club",
							true);

				}
			});

		}

	}

	private void initData() {
		loadlocalData();
	}

	private void initView() {
		mlearn_swipe_club = (ImageView) findViewById(R.id.learn_swipe_club);
		mNo_mathch_ui = (RelativeLayout) findViewById(R.id.no_mathch_ui);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_club_refresh);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					// A header pull only records the mode. The request itself is sent from the
					// location callback below.
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						refreshMode = Constants.REQ_MODE_REFRESH;
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// With everything loaded, the footer is closed at once and no request is
						// sent.
						if (isLoadAll) {
							Toast.makeText(ClubActivity.this,
									getString(R.string.msg_no_more_records),
									Toast.LENGTH_SHORT).show();
							mPullToRefreshView.onFooterRefreshComplete();
						} else {
							refreshMode = Constants.REQ_MODE_INCREASE;
							// 刷新数据
							requestSambarData(refreshMode);
						}
					}
				});
		mPullToRefreshView
				.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {

					@Override
					public void onLocation(AMapLocation aMapLocation) {
						// A new location fix may bring different clubs, so paging is marked
						// unfinished before requesting with the current mode.
						isLoadAll = false;
						requestSambarData(refreshMode);
					}
				});
		mSwipeListView = (SwipeListView) findViewById(R.id.samebar_listview);
		mListItems = new ArrayList<ClubInfo>();
		mSameBarAdapter = new SameBarAdapter(this,
				R.layout.activity_samebar_list_item, mListItems);
		mSwipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {

			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
			}

			@Override
			public void onStartClose(int position, boolean right) {
			}

			@Override
			public void onClickFrontView(int position) {
				enterClub(position);

			}

			@Override
			public void onClickBackView(int position) {
				enterClub(position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions arrive sorted high to low, so removing one never shifts the index of
				// one still waiting. For example, [5, 2] removes 5 and then 2.
				for (int position : reverseSortedPositions) {
					mListItems.remove(position);
				}
				mSameBarAdapter.notifyDataSetChanged();
			}
		});
		mSwipeListView.setAdapter(mSameBarAdapter);
		mSwipeListView.setSwipeMode(1);
		mSwipeListView.setOffsetLeft(40.0F);
		mSwipeListView.setOffsetRight(40.0F);

		aq.id(R.id.view_head_back).clicked(this, "menuClicked");
		aq.id(R.id.btn_colse).clicked(this, "menuClicked");
		aq.id(R.id.btn_find_nearby).clicked(this, "menuClicked");
		aq.id(R.id.btn_find_dynamic).clicked(this, "menuClicked");

	}

	/**
	 * Fills the list from the local club table before any network call, so the screen is not empty
	 * while the first reply is pending.
	 */
	private void loadlocalData() {

	
		clubInfoAdapter.open();
		List<ClubInfo> clubInfos = clubInfoAdapter.queryClubInfoList();
		clubInfoAdapter.close();

		mListItems.clear();
		mListItems.addAll(clubInfos);
		mSameBarAdapter.notifyDataSetChanged();

		// Cached rows are already on screen; the header spinner stays visible until the server
		// reply or a failure closes it. The refresh asks for a location, whose callback loads page 1.
		mPullToRefreshView.setRefreshing();
	}

	/**
	 * Any finger-down anywhere counts as having learned the swipe: the flag is stored, the hint
	 * animation is stopped and the image is hidden, then the event is passed on as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			SharedPreferencesUtility.putBoolean("learn_swipe_club", true);
			mlearn_swipe_club.clearAnimation();
			mlearn_swipe_club.setVisibility(View.GONE);

		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Holds one row's looked-up views so that a recycled row skips the findViewById calls.
	 */
	class ViewHolder {
		RelativeLayout frontBgLayout;
		TextView clubname = null;
		TextView clubdistance = null;
		TextView signin_count;
		TextView match_success_count;
		TextView dasan_success_count;
		TextView sum_dashan_success_count;
		TextView sum_sigin_success_count;
		TextView sum_match_success_count;
		ClubInfo clubInfo;
	}

	private SameBarAdapter mSameBarAdapter;

	private class SameBarAdapter extends ArrayAdapter {
		private int resourceId;
		private Context context;

		// 初始化数据（构造函数）
		public SameBarAdapter(Context context, int textViewResourceId,
				List<ClubInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated and its views are looked up once. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId,
						null);
				viewHolder = new ViewHolder();
				viewHolder.frontBgLayout = (RelativeLayout) convertView
						.findViewById(R.id.front);
				viewHolder.clubname = (TextView) convertView
						.findViewById(R.id.club_name);
				viewHolder.clubdistance = (TextView) convertView
						.findViewById(R.id.club_distance);
				viewHolder.signin_count = (TextView) convertView.findViewById(R.id.signin_count);
                viewHolder.match_success_count = (TextView) convertView.findViewById(R.id.match_success_count);
                viewHolder.dasan_success_count = (TextView) convertView.findViewById(R.id.dasan_success_count);
                viewHolder.sum_dashan_success_count = (TextView) convertView
						.findViewById(R.id.sum_dashan_success_count);
                viewHolder.sum_sigin_success_count = (TextView) convertView.findViewById(R.id.sum_signin_count);
                viewHolder.sum_match_success_count = (TextView) convertView.findViewById(R.id.sum_match_succcess_count);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ClubInfo clubInfo = mListItems.get(position);
			int currColor = mFrontBgList[position % mFrontBgList.length];// 根据位置选取前景配色
			viewHolder.frontBgLayout.setBackgroundResource(currColor);// 设置前景颜色

			if (clubInfo.getClubname() != null) {// 设置酒吧姓名
				viewHolder.clubname.setText(clubInfo.getClubname());// 设置酒吧名字
			}

			// Distance is recomputed from the last known location on every bind, so rows redrawn
			// after notifyDataSetChanged use the newest fix.
			Location loc = SysInfo.getLastLocation();// 计算与酒吧之间的距离
			double dis = LocationUtility.getDistanceBetweenTwoPoint(
					loc.getLongitude(), loc.getLatitude(), clubInfo.getLng(),
					clubInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			if (distance != null) {// 设置酒吧对应的距离
				viewHolder.clubdistance.setText(distance); // 设置酒吧对应的距离
			}

			viewHolder.signin_count.setText(String.valueOf(clubInfo.getSigninnow()));
			viewHolder.match_success_count.setText(String.valueOf(clubInfo.getMatched()));
			viewHolder.dasan_success_count.setText(String.valueOf(clubInfo.getSaysth()));
			viewHolder.sum_dashan_success_count.setText(String.valueOf(clubInfo.getSaysthmore()));
			viewHolder.sum_sigin_success_count.setText(String.valueOf(clubInfo.getSigninmore()));
			viewHolder.sum_match_success_count.setText(String.valueOf(clubInfo.getMatchedmore()));
		
			
			
			viewHolder.clubInfo = clubInfo;

			return convertView;
		}

	}

	/**
	 * Checks the distance to the tapped club and only passes it on when it is within the
	 * three-kilometre limit; otherwise it shows a toast.
	 */
	private void enterClub(int positon) {

		ClubInfo club = mListItems.get(positon);

		Location loc = SysInfo.getLastLocation();// 计算与酒吧之间的距离

		double dis = LocationUtility.getDistanceBetweenTwoPoint(
				loc.getLongitude(), loc.getLatitude(), club.getLng(),
				club.getLat());
		int tdis;
		// Distances up to 3000 round down and larger ones round up, so tdis exceeds 3 exactly when
		// dis exceeds 3000. For example, 3000 gives 3 and enters, while 3000.5 gives ceil(3.0005)
		// = 4 and shows the toast.
		if (dis <= 3.0 * 1000) {
			tdis = (int) Math.floor(dis / 1000.0);
		} else {
			tdis = (int) Math.ceil(dis / 1000.0);
		}
		if (tdis > 3) {
			UIHelper.showToast(this, getString(R.string.lb_club_beyond_3km));
		} else {
			gotoClub(club.getClubid(), club.getClubname());
		}
	}

	private void gotoClub(long clubId, String clubName) {

	}

	/**
	 * 请求同城吧数据
	 * 
	 * @param refreshMode
	 */
	private void requestSambarData(int refreshMode) {
		// Refresh resets to page 1 and increase moves one page on. Any other mode sends the
		// current page unchanged.
		if (refreshMode == Constants.REQ_MODE_REFRESH) {
			page.setPage(1);
		} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
			page.setPage(page.getPage() + 1);
		}
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo
				.getLastLocation());
		try {
			LocReq.queryClubListNearBy(userLocation, page, mHandler);
		} catch (NetworkException e) {
			// If sending fails at once, the same rollback as the handler's timeout path runs: the
			// spinner is closed, a footer page bump is undone and the toast is shown.
			if (refreshMode == Constants.REQ_MODE_REFRESH) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
				page.setPage(page.getPage() - 1);
				mPullToRefreshView.onFooterRefreshComplete();
			}
			UIHelper.showToast(ClubActivity.this, R.string.network_disabled);
			return;
		}

	}

	/**
	 * initView passes this method's name as a string, so a rename must be matched there. Back,
	 * nearby and dynamic each open MainActivity on a chosen tab and subTab, close finishes, and
	 * other ids are ignored.
	 */
	public void menuClicked(View view) {
		switch (view.getId()) {
		case R.id.view_head_back:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "PUBLISH");
			startActivity(intent);
			break;
		case R.id.btn_find_nearby:// 附近
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "HOME");
			intent.putExtra("subTab", 0);
			startActivity(intent);
			break;
		
		case R.id.btn_find_dynamic:// 动态
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("tab", "HOME");
			intent.putExtra("subTab", 1);
			startActivity(intent);
			break;
		case R.id.btn_colse:
			finish();
			break;
		default:
			break;
		}
	}
}
