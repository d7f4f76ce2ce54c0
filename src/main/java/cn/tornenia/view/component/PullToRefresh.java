/*
 * Pull-down-to-refresh container: child 0 is a header bar built in code, and child 1 must be an
 * AdapterView whose first row decides when pulling may start. Every touch goes through
 * dispatchTouchEvent to a GestureDetector. onScroll turns the drag into a negative offset,
 * mPading, and moves between the open and open-max states, and updateView and onLayout place both
 * children from that offset. On finger lift, release() uses Flinger to animate either closed or to
 * the refresh position, where move() starts the refresh. The refresh either calls
 * UpdateHandle.onUpdate() at once or first waits for one AMap location fix. endUpdate() or the
 * cancel button then scrolls the header closed.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.util.Date;

public class PullToRefresh extends FrameLayout implements GestureDetector.OnGestureListener, AMapLocationListener {
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_RELEASE = 3;
	public static final int STATE_OPEN_MAX = 4;
	public static final int STATE_OPEN_MAX_RELEASE = 5;
	public static final int STATE_UPDATE = 6;
	public static final int STATE_UPDATE_LOCATION = 7;
	public static final int STATE_UPDATE_SCROLL = 8;

	/**
	 * Header height and pull threshold, used directly as pixel coordinates in layout: pulling past
	 * 140 px arms the refresh, and the refreshing position is mPading == -140.
	 */
	private final int MAXHEIGHT = 140;
	private GestureDetector mDetector;
	/**
	 * True while a Flinger scroll is running; dispatchTouchEvent also returns it as its default
	 * result, so events are reported handled during an animated scroll.
	 */
	private boolean mIsAutoScroller;
	private Flinger mFlinger;
	/**
	 * Pull offset, always zero or negative: the content's top sits at -mPading, so -50 shows the
	 * content 50 px lower with the header's bottom 50 px visible above it.
	 */
	private int mPading;
	/**
	 * One of the STATE_ constants; updateView, release and move all branch on it.
	 */
	private int mState;
	private TextView mTitle;

	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	/**
	 * Second line of the header title, such as the last-updated text from endUpdate.
	 */
	private String mDate;
	private FrameLayout mUpdateContent;
	private UpdateHandle mUpdateHandle;
	private boolean isLocationNeed = false;
	/**
	 * Set by the cancel button so that a location fix arriving afterwards does not start a
	 * refresh; cleared when a new refresh starts in move().
	 */
	private boolean actionCanceled = false;
	private ImageView mCancel;
	private LocationManagerProxy locationManager = null;
	/**
	 * First fix received for the current location refresh; null while still waiting, which
	 * onLocationChanged and onAttachedToWindow both test.
	 */
	private AMapLocation lastLocation = null;
	
	private Context ctx;

	public PullToRefresh(Context context) {
		super(context);
		ctx = context;
		addUpdateBar();
		init();
	}

	public PullToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		addUpdateBar();
		init();
	}
	
	public PullToRefresh(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
		addUpdateBar();
		init();
	}
	
	public void setLocationNeed(boolean isNeed) {
		isLocationNeed = isNeed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Used as the result only when the children do not receive the event.
		boolean handled = this.mIsAutoScroller;
		int onCancelButton = 0;
		// The detector sees each event before the children, so onScroll has already updated
		// mPading and the state when the checks below run.
		this.mDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			// Lifting the finger turns a drag state into its release state, which release() uses
			// to choose between closing and refreshing.
			if (this.mState == STATE_OPEN)
				this.mState = STATE_OPEN_RELEASE;
			if (this.mState == STATE_OPEN_MAX)
				this.mState = STATE_OPEN_MAX_RELEASE;
			release();
			break;
		case MotionEvent.ACTION_MOVE:
			getChildAt(1).getTop();
			break;
		default:
			break;
		}
		if ((this.mState == STATE_UPDATE) || (this.mState == STATE_UPDATE_LOCATION)) {
			// While updating, only touches on the cancel button reach the children
			int[] arrayOfInt = new int[2];
			this.mCancel
					.getLocationOnScreen(arrayOfInt);
			int left = arrayOfInt[0];
			int right = left + this.mCancel.getWidth();
			int top = arrayOfInt[1];
			int bottom = top + this.mCancel.getHeight();
			float x = event.getRawX();
			float y = event.getRawY();
			// Raw screen coordinates are compared with the button's on-screen box, and all edges
			// are exclusive.
			if ((x > left) && (x < right) && (y > top) && (y < bottom)) {
				onCancelButton = 1;
				handled = super.dispatchTouchEvent(event);
			}
		} else{
			handled = super.dispatchTouchEvent(event);
		}
		// Down and up events on the cancel button pass through untouched so its click can
		// complete. Otherwise, while the content is displaced, the children get ACTION_CANCEL so
		// the list drops its own press and scroll handling, and then the header is repositioned.
		if ((onCancelButton == 0)
				|| ((event.getAction() != MotionEvent.ACTION_DOWN) && (event
						.getAction() != MotionEvent.ACTION_UP))) {
			if (getChildAt(1).getTop() != 0) {
				event.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(event);
				updateView();
			}
		}
		
		return handled;
	}

	private void init() {
		this.mDetector = new GestureDetector(this);
		this.mFlinger = new Flinger();
		this.mState = STATE_CLOSE;
		setDrawingCacheEnabled(true);
		setClipChildren(true);
		// With long press on, GestureDetector stops reporting scrolls after a long press, so a
		// finger held still before pulling would never open the header.
		this.mDetector.setIsLongpressEnabled(false);
	}

	/**
	 * Places both children from mPading and sets the header's text and icons for the current
	 * state.
	 */
	private void updateView() {
		View updateBar = getChildAt(0);
		View content = getChildAt(1);
		if (this.mDate == null)
			this.mDate = "";
		switch (this.mState) {
		// No break: the closed state falls into the open case and is positioned the same way.
		case STATE_CLOSE:
			if (updateBar.getVisibility() != View.INVISIBLE)
				updateBar.setVisibility(View.INVISIBLE);
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
		{
			int contentTop = content.getTop();
			// Moves the content by the difference so its top ends at -mPading; for example, top 0
			// and mPading -50 gives an offset of 50.
			content.offsetTopAndBottom(-this.mPading - contentTop);
			if (updateBar.getVisibility() != View.VISIBLE)
				updateBar.setVisibility(View.VISIBLE);
			int barTop = updateBar.getTop();
			// Puts the header top at -140 - mPading, so with mPading -50 it spans -90 to 50 and
			// meets the content's top.
			updateBar.offsetTopAndBottom(-MAXHEIGHT
					- this.mPading - barTop);
			this.mTitle.setText(ctx.getText(
							R.string.pull_to_refresh_pull_label)
							.toString() + "\n" + this.mDate);
			this.mProgressBar.setVisibility(View.INVISIBLE);
			this.mCancel.setVisibility(View.INVISIBLE);
			this.mArrow.setVisibility(View.VISIBLE);
			break;
		}
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
		{
			int contentTop = content.getTop();
			content.offsetTopAndBottom(-this.mPading - contentTop);
			if (updateBar.getVisibility() != View.VISIBLE)
				updateBar.setVisibility(View.VISIBLE);
			int barTop = updateBar.getTop();
			updateBar.offsetTopAndBottom(-MAXHEIGHT - this.mPading - barTop);
			this.mTitle.setText(ctx.getText(
					R.string.pull_to_refresh_release_label).toString()
					+ "\n" + this.mDate);
			this.mProgressBar.setVisibility(View.INVISIBLE);
			this.mArrow.setVisibility(View.VISIBLE);
			break;
		}
		// While refreshing, the cancel button is shown and the arrow is removed; clearAnimation
		// drops the rotation that fillAfter would otherwise keep.
		case STATE_UPDATE:
		{
			int contentTop = content.getTop();
			content.offsetTopAndBottom(-this.mPading - contentTop);
			int barTop = updateBar.getTop();
			if (this.mProgressBar.getVisibility() != View.VISIBLE)
				this.mProgressBar.setVisibility(View.VISIBLE);
			if (this.mArrow.getVisibility() != View.INVISIBLE)
				this.mArrow.setVisibility(View.INVISIBLE);
			this.mTitle.setText(ctx
					.getString(R.string.pull_to_refresh_refreshing_label)
					.toString()
					+ "\n" + this.mDate);
			updateBar.offsetTopAndBottom(-MAXHEIGHT - this.mPading - barTop);
			if (updateBar.getVisibility() != View.VISIBLE)
				updateBar.setVisibility(View.VISIBLE);
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mCancel.setVisibility(View.VISIBLE);
			this.mArrow.setVisibility(View.GONE);
			this.mArrow.clearAnimation();
			break;
		}
		// Same layout as STATE_UPDATE but with the locating label, shown until onLocationChanged
		// switches to STATE_UPDATE.
		case STATE_UPDATE_LOCATION:
		{
			int contentTop = content.getTop();
			content.offsetTopAndBottom(-this.mPading - contentTop);
			int barTop = updateBar.getTop();
			if (this.mProgressBar.getVisibility() != View.VISIBLE)
				this.mProgressBar.setVisibility(View.VISIBLE);
			if (this.mArrow.getVisibility() != View.INVISIBLE)
				this.mArrow.setVisibility(View.INVISIBLE);
			this.mTitle.setText(ctx
					.getString(R.string.pull_to_refresh_locating_label)
					.toString()
					+ "\n" + this.mDate);
			updateBar.offsetTopAndBottom(-MAXHEIGHT - this.mPading - barTop);
			if (updateBar.getVisibility() != View.VISIBLE)
				updateBar.setVisibility(View.VISIBLE);
			this.mProgressBar.setVisibility(View.VISIBLE);
			this.mCancel.setVisibility(View.VISIBLE);
			this.mArrow.setVisibility(View.GONE);
			this.mArrow.clearAnimation();
			break;
		}
		default:
			break;
		}
		invalidate();
	}

	/**
	 * Runs in the constructor, before any XML children are added, which makes the header child 0
	 * and leaves index 1 for the content.
	 */
	private void addUpdateBar() {
		
		Context context = getContext();
		// Type 1 is Animation.RELATIVE_TO_SELF, so the arrow turns 180 degrees about its centre in
		// 250 ms and stays turned, because fillAfter is set.
		this.mFlipAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1,
				0.5F);
		this.mFlipAnimation.setInterpolator(new LinearInterpolator());
		this.mFlipAnimation.setDuration(250L);
		this.mFlipAnimation.setFillAfter(true);
		this.mReverseFlipAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F,
				1, 0.5F);
		this.mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		this.mReverseFlipAnimation.setDuration(250L);
		this.mReverseFlipAnimation.setFillAfter(true);
		View updateBar = LayoutInflater.from(context).inflate(
				R.layout.vw_update_bar, null);
		updateBar.setVisibility(View.INVISIBLE);
		addView(updateBar);
		
		//Insert the arrow and progressbar into the update bar
		this.mArrow = new ImageView(context);
		// -1 is MATCH_PARENT for both width and height.
		FrameLayout.LayoutParams arrowParams = new FrameLayout.LayoutParams(
				-1, -1);
		this.mArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mArrow.setLayoutParams(arrowParams);
		this.mArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		this.mUpdateContent = ((FrameLayout) getChildAt(0).findViewById(
				R.id.iv_content));
		this.mUpdateContent.addView(this.mArrow);
		
		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				-1, -1);
		// 16 is Gravity.CENTER_VERTICAL.
		progressParams.gravity = 16;
		this.mProgressBar = new ProgressBar(context);
		int paddingVal = getResources().getDimensionPixelSize(R.dimen.progress_padding);
		this.mProgressBar.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
		this.mProgressBar.setLayoutParams(progressParams);
		this.mUpdateContent.addView(this.mProgressBar);
		
		
		//Look up the title of the update bar and add the cancel button
		this.mTitle = ((TextView) findViewById(R.id.tv_title));
		this.mCancel = new ImageView(context);
		FrameLayout.LayoutParams cancelParams = new FrameLayout.LayoutParams(
				-1, -1);
		this.mCancel.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mCancel.setLayoutParams(cancelParams);
		this.mCancel.setImageResource(R.drawable.ic_cancel_bk);
		this.mCancel.setVisibility(View.GONE);
		((FrameLayout) getChildAt(0).findViewById(R.id.iv_cancel))
				.addView(this.mCancel);
		this.mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while the header is pulled open. It marks the refresh cancelled, stops
				// location updates, tells the handler, and animates closed.
				if(PullToRefresh.this.mPading != 0){
					actionCanceled = true;
					if(PullToRefresh.this.locationManager != null){
						PullToRefresh.this.locationManager.removeUpdates(PullToRefresh.this);
					}
					if(PullToRefresh.this.mUpdateHandle != null){
						PullToRefresh.this.mUpdateHandle.onCancel();
					}
					
					PullToRefresh.this.mState = STATE_CLOSE;
					scrollToClose();
				}
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t,
			int r, int b) {
		int i = 0;
		View child = getChildAt(i);
		// The header is MAXHEIGHT tall and ends where the content starts: with mPading -140 it
		// spans 0 to 140 and the content starts at 140.
		child.layout(i, -MAXHEIGHT - this.mPading, getMeasuredWidth(), -this.mPading);
		child = getChildAt(1);
		// The content child may not have been added yet.
		if (child != null) {
			child.layout(i, -this.mPading, getMeasuredWidth(), getMeasuredHeight() - this.mPading);
		}
	}

	public void endUpdate() {
		// The timestamp only changes the header text from the next updateView call onward.
		this.mDate = getContext().getString(R.string.lb_last_updated)
				+ DateUtility.format(new Date(), "MM-dd HH:mm");
		// Closes only if the header is open; at offset zero the state is left as it is.
		if (this.mPading != 0) {
			this.mState = STATE_CLOSE;
			scrollToClose();
		}
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onLongPress(MotionEvent e) {
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1,
			MotionEvent e2, float distanceX, float distanceY) {
		// Pulling starts only when the list has rows, its first row is visible and at the top, and
		// no refresh is running.
		AdapterView list = (AdapterView) getChildAt(1);
		if (list.getCount() == 0)
			return false;
		if ((list.getFirstVisiblePosition() != 0) || (list.getChildAt(0) == null))
			return false;
		if (list.getChildAt(0).getTop() == 0 && this.mState != STATE_UPDATE && this.mState != STATE_UPDATE_LOCATION) {
			// distanceY is negative when dragging down, and only half of it is applied: a 100 px
			// downward drag lowers mPading by 50. It is clamped so it never goes above 0.
			this.mPading = (int) (this.mPading + distanceY / 2.0F);
			if (this.mPading > 0)
				this.mPading = 0;
				
			// Crossing the threshold in either direction flips the arrow, and the arrow turns only
			// on the step where the state changes.
			if (Math.abs(this.mPading) <= MAXHEIGHT ) {
				if (this.mState == STATE_OPEN_MAX) {
					this.mArrow.clearAnimation();
					this.mArrow.startAnimation(this.mReverseFlipAnimation);
				}
				this.mState = STATE_OPEN;
			} else {
				if (this.mState == STATE_OPEN) {
					this.mArrow.clearAnimation();
					this.mArrow.startAnimation(this.mFlipAnimation);
				}
				this.mState = STATE_OPEN_MAX;
			}
			updateView();
		}
		// Always returns false, and dispatchTouchEvent ignores the detector's result anyway.
		return false;
	}

	public boolean onFling(MotionEvent e1,
			MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	private int getScrollRange() {
		int scrollRange = 0;
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			scrollRange = Math.max(
					scrollRange,
					child.getHeight()
							- (getHeight() - getBottomPaddingOffset() - getTopPaddingOffset()));
		}
		return scrollRange;
	}

	/**
	 * Returns true when nothing is pulled open, and false after starting a close or refresh
	 * scroll.
	 */
	private boolean release() {
		boolean closed = true;
		this.mArrow.clearAnimation();
		if (this.mPading >= 0)
			return closed;

		
		switch (this.mState) {
		case STATE_OPEN_RELEASE:
			// A release short of the threshold closes the header; from OPEN_MAX_RELEASE the header
			// instead scrolls to the refresh position.
			if (Math.abs(this.mPading) < MAXHEIGHT) {
				mState = STATE_CLOSE;
			}
			scrollToClose();
			break;
		case STATE_OPEN_MAX_RELEASE:
			this.mState = STATE_OPEN_MAX_RELEASE;
			scrollToUpdate();
			break;
		default:
			break;
		}
		closed = false;
		return closed;
	}

	private void scrollToClose() {
		// For mPading -90 the distance is 90: the scroller runs its x from 0 to -90, and the
		// deltas passed to move() bring mPading back to 0.
		this.mFlinger.startUsingDistance(-this.mPading, 300);
	}

	private void scrollToUpdate() {
		// For mPading -200 the distance is 60, so the same per-frame deltas leave mPading at -140.
		this.mFlinger.startUsingDistance(-this.mPading - MAXHEIGHT, 300);
	}

	/**
	 * Called by Flinger once per frame with that frame's delta. The threshold check uses the
	 * offset from before this frame is applied.
	 */
	public void move(float distance, boolean notAtMaxHeight) {
		if (this.mState != STATE_CLOSE) {
			// Arriving exactly at -MAXHEIGHT in OPEN_MAX_RELEASE starts the refresh. Because the
			// state changes here, the release check below stops later deltas from moving the
			// header.
			if ((!notAtMaxHeight) && (this.mState == STATE_OPEN_MAX_RELEASE)) {
				actionCanceled = false;
				if(isLocationNeed){
					mState = STATE_UPDATE_LOCATION;
					this.lastLocation = null;
					//request the location; it is sent with mUpdateHandle.onUpdate(Location)
					queryLocation();
				}else{
					this.mState = STATE_UPDATE;
					if(mUpdateHandle != null)
						this.mUpdateHandle.onUpdate();
				}
			}
			if ((this.mState == STATE_OPEN_MAX_RELEASE) || (this.mState == STATE_OPEN_RELEASE)){
				this.mPading = (int) (this.mPading + distance);
			}
		} else if (this.mIsAutoScroller) {
			this.mPading = (int) (this.mPading + distance);
		}
	}

	private void queryLocation(){
	    	// One proxy is created and reused; the request keeps delivering fixes to this view
	    	// until removeUpdates is called.
	    	if(this.locationManager == null){
	    		this.locationManager = LocationManagerProxy.getInstance(getContext());
	    	}
	        locationManager.requestLocationData(
	                "lbs", 5000L, 10.0F, this);
	    }

	public void setUpdateDate(String date) {
		this.mDate = date;

	}

	public void setUpdateHandle(UpdateHandle handle) {
		this.mUpdateHandle = handle;
	}

	public void updateWithoutOffset() {
		// updateView has no case for this state, so only a redraw happens, and onScroll still
		// allows pulling in this state.
		this.mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	/**
	 * Opens the header fully without animation and starts the refresh at once. Child 1 must
	 * already be added, because updateView reads it.
	 */
	public void updateOnStart() {
		this.mPading = -MAXHEIGHT;
		if(isLocationNeed){
			this.mState = STATE_UPDATE_LOCATION;
			this.updateView();
			lastLocation = null;
			queryLocation();
		}else{
			this.mState = STATE_UPDATE;
			updateView();
			if(mUpdateHandle != null)
				this.mUpdateHandle.onUpdate();
		}
	}

	/**
	 * Animates mPading by posting itself to the view each frame until the Scroller finishes.
	 */
	class Flinger implements Runnable {
		private int mLastFlingX;
		private Scroller mScroller;

		public Flinger() {
			this.mScroller = new Scroller(PullToRefresh.this.getContext());
		}

		private void startCommon() {
			PullToRefresh.this.removeCallbacks(this);
		}

		/**
		 * notAtMaxHeight is false only when mPading is exactly -MAXHEIGHT. move() treats that as
		 * arriving at the refresh position, and it also leaves mIsAutoScroller false when the
		 * fling ends.
		 */
		public void run() {
			boolean notAtMaxHeight;
			if (Math.abs(PullToRefresh.this.mPading) != MAXHEIGHT)
				notAtMaxHeight = true;
			else
				notAtMaxHeight = false;
			// Only the x axis of the Scroller carries the distance. delta is the step since the
			// previous frame, so the deltas add up to the full distance.
			boolean more = this.mScroller.computeScrollOffset();
			int currX = this.mScroller.getCurrX();
			int delta = this.mLastFlingX - currX;
			
			PullToRefresh.this.move(delta, notAtMaxHeight);
			PullToRefresh.this.updateView();
			if (more) {
				this.mLastFlingX = currX;
				PullToRefresh.this.post(this);

			} else {
				PullToRefresh.this.mIsAutoScroller = notAtMaxHeight;
				PullToRefresh.this.removeCallbacks(this);
			}

		}

		public void startUsingDistance(int distance, int duration) {
			// A zero distance becomes -1, so the scroll covers one pixel and lowers mPading by
			// one.
			if (distance == 0)
				distance--;
			startCommon();
			this.mLastFlingX = 0;
			this.mScroller
					.startScroll(0, 0, -distance, 0, duration);
			PullToRefresh.this.mIsAutoScroller = true;
			PullToRefresh.this.post(this);
		}
	}
	
	/**
	 * onUpdate() is called when no location is needed. onUpdate(Location) gets the first AMap fix
	 * when a location is needed, and onCancel is called from the cancel button.
	 */
	public static interface UpdateHandle{
		public void onUpdate();
		
	    public void onUpdate(Location location);
		
		public void onCancel();
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Accepts only the first non-null fix of a refresh that was not cancelled. It stops
		// updates, switches the header to refreshing, stores the fix in SysInfo and passes it to
		// the handler.
		if (lastLocation == null && location!=null&&! actionCanceled) {
			lastLocation = location;
			this.locationManager.removeUpdates(this);
			this.mState = STATE_UPDATE;
			this.updateView();
			SysInfo.setLastLocation(lastLocation);
			if(mUpdateHandle != null)
				mUpdateHandle.onUpdate(lastLocation);
		}
	}
	/**
	 * Only the AMap callback above is used; plain Location callbacks are ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
	
	}
	    
	@Override
	public void onProviderDisabled(String provider) {
	
	}
 
	@Override
	public void onProviderEnabled(String provider) {
	
	}
 
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the location listener, so a refresh still waiting for its first fix
		// asks again.
		if (this.mState == STATE_UPDATE_LOCATION && this.lastLocation == null && !actionCanceled)
			queryLocation();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (this.locationManager != null)
			this.locationManager.removeUpdates(this);
		super.onDetachedFromWindow();
	}

	/**
	 * null until the current location refresh gets its first fix; a new location refresh resets
	 * it.
	 */
	public Location getLastLocation(){
		return this.lastLocation;
	}
}
