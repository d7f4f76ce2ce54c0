/*
 * Vertical LinearLayout that shows pull-to-refresh and load-more states by moving a header bar
 * that a negative top margin keeps above the content. Only the header's top margin ever changes.
 * Pulling down raises it toward 0, and pulling up pushes it below -header height so the whole
 * stack shifts up and shows the footer. Touches are taken only when the content sits at an edge.
 * Releasing past a threshold starts refreshing and calls the listener, and callers must call the
 * matching complete method to put the bars back.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

/**
 * 下拉刷新、上拉加载更多的容器：布局中的内容视图（列表或滚动视图）上下各加一个提示条。
 * 下拉松手后调用 OnHeaderRefreshListener（需要定位时再把定位结果交给 OnUpdateLocationListener），
 * 上拉松手后调用 OnFooterRefreshListener，页面完成后调用 onHeaderRefreshComplete/onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout implements AMapLocationListener {
	/**
	 * Pull directions for mPullState, where 0 means no pull is in progress.
	 */
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;
	/**
	 * Bar states for mHeaderState and mFooterState, where 0 means idle.
	 */
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderText;
	private TextView mFooterText;
	private ImageView mHeaderArrow;
	private ImageView mFooterArrow;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Raw screen Y, because the layout itself moves while the margin changes.
	 */
	private int mLastY;
	private int mPullState;
	private int mHeaderState;
	private int mFooterState;
	private boolean hideHeader = false;
	private boolean hideFooter = false;
	private boolean locationNeed = true;
	private LocationManagerProxy locationManager;
	/** 已请求定位、尚未收到结果 */
	private boolean locating;
	/** 隐藏提示条时下拉放大的背景图 */
	private View scaleBg;
	/**
	 * Pull distance gathered at half speed while the background is zoomed, never below 0.
	 */
	private float scaleDistance;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnUpdateLocationListener mLocationListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// The header is measured unbounded before layout and added at index 0 with a top margin
		// equal to minus its height, so it starts fully hidden above the content.
		mHeaderView = createBar(true);
		mHeaderHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, params);
	}

	private View createBar(boolean header) {
		// Builds a centred row holding an arrow, a progress spinner that starts hidden and a
		// label, and stores the three into the header or footer fields.
		LinearLayout bar = new LinearLayout(getContext());
		bar.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		bar.setPadding(pad, pad, pad, pad);
		ImageView arrow = new ImageView(getContext());
		arrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		// The footer arrow starts turned 180 degrees, opposite to the header arrow.
		if (!header) arrow.setRotation(180);
		ProgressBar progress = new ProgressBar(getContext());
		progress.setVisibility(View.GONE);
		TextView text = new TextView(getContext());
		text.setPadding(pad, 0, 0, 0);
		text.setText(header ? R.string.self_pull_to_refresh_pull_label : R.string.self_pull_to_refresh_footer_pull_label);
		int size = (int) (30 * getResources().getDisplayMetrics().density);
		bar.addView(arrow, new LayoutParams(size, size));
		bar.addView(progress, new LayoutParams(size, size));
		bar.addView(text);
		if (header) {
			mHeaderArrow = arrow;
			mHeaderProgress = progress;
			mHeaderText = text;
		} else {
			mFooterArrow = arrow;
			mFooterProgress = progress;
			mFooterText = text;
		}
		return bar;
	}

	private int measureHeight(View view) {
		// An unbounded measure gives the natural height: at least 50dp from two 10dp paddings
		// around the 30dp icons, more if the text is taller.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after the inflated children, so it is always last.
		mFooterView = createBar(false);
		mFooterHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	/** 内容视图：提示条之间的那个子视图 */
	private View getContentView() {
		// The header is child 0, so index 1 is the first child from the layout; with no layout
		// child it is the footer.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		// Raw Y is used because the view shifts under the finger as the margin changes, which
		// would distort local Y.
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// mLastY is not updated here, so deltaY is the total travel since DOWN; once this
			// returns true, onTouchEvent carries on from that same mLastY.
			if (isRefreshViewScroll(y - mLastY)) return true;
			break;
		}
		return false;
	}

	private boolean isRefreshViewScroll(int deltaY) {
		// No new pull starts while either bar is refreshing, and moves under 5 px are ignored as
		// jitter.
		if (mHeaderState == STATE_REFRESHING || mFooterState == STATE_REFRESHING || Math.abs(deltaY) < 5) return false;
		View content = getContentView();
		if (content == null) return false;
		// Pulling down is allowed with a visible header, or with a hidden header when a scale
		// background is set.
		if (deltaY > 0 && (!hideHeader || scaleBg != null) && atTop(content)) {
			mPullState = PULL_DOWN;
			return true;
		}
		if (deltaY < 0 && !hideFooter && mFooterView != null && atBottom(content)) {
			mPullState = PULL_UP;
			return true;
		}
		return false;
	}

	private boolean atTop(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View first = list.getChildAt(0);
			// An empty list counts as the top; otherwise position 0 must be visible with its top
			// not above the list's top padding.
			return first == null || (list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop());
		}
		return content.getScrollY() <= 0;
	}

	private boolean atBottom(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			View last = list.getChildAt(list.getChildCount() - 1);
			// An empty list counts as the bottom; otherwise the last item must be visible with its
			// bottom inside the list height.
			return last == null || (list.getLastVisiblePosition() == list.getCount() - 1
					&& last.getBottom() <= list.getHeight());
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			View child = ((ScrollView) content).getChildAt(0);
			// For example, a 1200 px child in an 800 px ScrollView scrolled to 400 counts as the
			// bottom.
			return child.getMeasuredHeight() <= content.getHeight() + content.getScrollY();
		}
		// Any other kind of content always counts as being at the bottom.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			// Taking DOWN keeps the later moves coming when no child consumed the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastY;
			mLastY = y;
			if (mPullState == PULL_DOWN && hideHeader) {
				// scaleBg is set here, because isRefreshViewScroll starts a hidden-header pull
				// only when it exists. Dragging 300 px adds 150 to the distance, so a 300 px
				// background scales to 1.5.
				scaleDistance = Math.max(0, scaleDistance + deltaY * 0.5f);
				float scale = 1 + scaleDistance / Math.max(scaleBg.getHeight(), 1);
				scaleBg.setScaleX(scale);
				scaleBg.setScaleY(scale);
			} else if (mPullState == PULL_DOWN) {
				headerPrepare(deltaY);
			} else if (mPullState == PULL_UP) {
				footerPrepare(deltaY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN && hideHeader) {
				scaleDistance = 0;
				scaleBg.setScaleX(1);
				scaleBg.setScaleY(1);
			} else if (mPullState == PULL_DOWN) {
				// A margin of 0 or more means the header is fully shown, so it refreshes;
				// otherwise it snaps back to hidden.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
					mHeaderState = 0;
				}
			} else if (mPullState == PULL_UP) {
				// The footer threshold is a margin at or below -(header+footer). For example, with
				// a 50 px header and a 50 px footer, a margin of -100 or lower loads more.
				if (Math.abs(topMargin) >= mHeaderHeight + mFooterHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderHeight);
					mFooterState = 0;
				}
			}
			// Clearing the direction makes the next gesture decide afresh in isRefreshViewScroll.
			mPullState = 0;
			return true;
		}
		// Other actions go to LinearLayout's default handling.
		return super.onTouchEvent(e);
	}

	private int changeHeaderTopMargin(int deltaY) {
		// The margin moves by 30% of the finger's movement, so a 100 px drag shifts it 30 px. A
		// move back toward the resting position is ignored when it would take the margin past
		// -header height: upward while pulling down, downward while pulling up.
		int margin = (int) (getHeaderTopMargin() + deltaY * 0.3f);
		// 上拉时不让提示条越过底部太多，下拉时不超出自身高度太多
		if (deltaY > 0 && mPullState == PULL_UP && Math.abs(margin) <= mHeaderHeight) {
			return getHeaderTopMargin();
		}
		if (deltaY < 0 && mPullState == PULL_DOWN && Math.abs(margin) >= mHeaderHeight) {
			return getHeaderTopMargin();
		}
		setHeaderTopMargin(margin);
		return margin;
	}

	private void headerPrepare(int deltaY) {
		int margin = changeHeaderTopMargin(deltaY);
		// Label and arrow change only when the margin crosses 0, so the text is not set again on
		// every move.
		if (margin >= 0 && mHeaderState != STATE_RELEASE) {
			mHeaderText.setText(R.string.self_pull_to_refresh_release_label);
			mHeaderArrow.setRotation(180);
			mHeaderState = STATE_RELEASE;
		} else if (margin < 0 && mHeaderState != STATE_PULL) {
			mHeaderText.setText(R.string.self_pull_to_refresh_pull_label);
			mHeaderArrow.setRotation(0);
			mHeaderState = STATE_PULL;
		}
	}

	private void footerPrepare(int deltaY) {
		int margin = changeHeaderTopMargin(deltaY);
		// Same pattern as the header, with the crossing point at -(header+footer).
		if (Math.abs(margin) >= mHeaderHeight + mFooterHeight && mFooterState != STATE_RELEASE) {
			mFooterText.setText(R.string.self_pull_to_refresh_footer_release_label);
			mFooterArrow.setRotation(0);
			mFooterState = STATE_RELEASE;
		} else if (Math.abs(margin) < mHeaderHeight + mFooterHeight && mFooterState != STATE_PULL) {
			mFooterText.setText(R.string.self_pull_to_refresh_footer_pull_label);
			mFooterArrow.setRotation(180);
			mFooterState = STATE_PULL;
		}
	}

	private void headerRefreshing() {
		// The header is pinned at margin 0 with the spinner showing, and it stays in REFRESHING
		// until onHeaderRefreshComplete. A location request follows the listener call when needed.
		mHeaderState = STATE_REFRESHING;
		setHeaderTopMargin(0);
		mHeaderArrow.setVisibility(View.GONE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText(R.string.self_pull_to_refresh_refreshing_label);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
		if (locationNeed && mLocationListener != null) {
			requestLocation();
		}
	}

	private void requestLocation() {
		locating = true;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(getContext());
		}
		// Asks for updates every 5000 ms or every 10 m; onLocationChanged removes them after the
		// first result, so each request gives a single fix.
		locationManager.requestLocationData("lbs", 5000L, 10.0F, this);
	}

	private void footerRefreshing() {
		mFooterState = STATE_REFRESHING;
		// Holding the margin at -(header+footer) keeps the footer in view while loading.
		setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
		mFooterArrow.setVisibility(View.GONE);
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText(R.string.self_pull_to_refresh_footer_refreshing_label);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Reassigning the params triggers a relayout, which moves every child below the header.
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** 不经手势直接开始下拉刷新 */
	public void setRefreshing() {
		// Ignored while the header is hidden.
		if (!hideHeader) headerRefreshing();
	}

	public void onHeaderRefreshComplete() {
		// Always puts the header back to fully hidden, which also undoes a footer shift.
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderArrow.setRotation(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.self_pull_to_refresh_pull_label);
		mHeaderState = 0;
	}

	public void onFooterRefreshComplete() {
		setHeaderTopMargin(-mHeaderHeight);
		// mFooterView stays null until inflation finishes, so the footer widgets are only reset
		// after that.
		if (mFooterView != null) {
			mFooterArrow.setVisibility(View.VISIBLE);
			mFooterArrow.setRotation(180);
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText(R.string.self_pull_to_refresh_footer_pull_label);
		}
		mFooterState = 0;
	}

	public void setHideHeader(boolean hide) {
		hideHeader = hide;
		// A GONE header no longer takes part in the layout, so its margin stops shifting the
		// content.
		mHeaderView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setHideFooter(boolean hide) {
		hideFooter = hide;
		if (mFooterView != null) mFooterView.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void setScaleBg(View bg) {
		// Without this background, a pull-down is never intercepted while the header is hidden.
		scaleBg = bg;
	}

	public void setLocationNeed(boolean need) {
		locationNeed = need;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void setLocationListener(OnUpdateLocationListener listener) {
		mLocationListener = listener;
		// 监听设置前已开始的下拉刷新，此时再定位
		if (locationNeed && listener != null && mHeaderState == STATE_REFRESHING) requestLocation();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时停掉的定位，回来时若仍在刷新则重新请求
		if (locating && mHeaderState == STATE_REFRESHING) requestLocation();
	}

	@Override
	protected void onDetachedFromWindow() {
		// locating is left true here, so onAttachedToWindow can ask again if the refresh is still
		// running.
		if (locationManager != null) locationManager.removeUpdates(this);
		super.onDetachedFromWindow();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The first result clears locating and stops updates. Only results with error code 0 are
		// stored in SysInfo, but the listener gets every result, failed or null ones included.
		locating = false;
		if (locationManager != null) locationManager.removeUpdates(this);
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			SysInfo.setLastLocation(location);
		}
		if (mLocationListener != null) mLocationListener.onLocation(location);
	}

	/**
	 * Required by the listener interface; only the AMapLocation callback above is acted on.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Called each time a header refresh starts; the caller ends it with onHeaderRefreshComplete.
	 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnUpdateLocationListener {
		void onLocation(AMapLocation location);
	}
}
