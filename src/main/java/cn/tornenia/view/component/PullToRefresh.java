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
	/**
	 * States 1 to 5 follow the pull gesture, 6 and 7 are refreshing (7 while waiting for a
	 * location), and 8 is not handled by updateView.
	 */
	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_RELEASE = 3;
	public static final int STATE_OPEN_MAX = 4;
	public static final int STATE_OPEN_MAX_RELEASE = 5;
	public static final int STATE_UPDATE = 6;
	public static final int STATE_UPDATE_LOCATION = 7;
	public static final int STATE_UPDATE_SCROLL = 8;

	private final int MAXHEIGHT = 140;
	private GestureDetector mDetector;
	private boolean mIsAutoScroller;
	private Flinger mFlinger;
	private int mPading;
	private int mState;
	private TextView mTitle;

	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private String mDate;
	private FrameLayout mUpdateContent;
	private UpdateHandle mUpdateHandle;
	private boolean isLocationNeed = false;
	private boolean actionCanceled = false;
	private ImageView mCancel;
	private LocationManagerProxy locationManager = null;
	private AMapLocation lastLocation = null;
	
	private Context ctx;

	public PullToRefresh(Context paramContext) {
		super(paramContext);
		ctx = paramContext;
		addUpdateBar();
		init();
	}

	public PullToRefresh(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		ctx = paramContext;
		addUpdateBar();
		init();
	}
	
	public PullToRefresh(Context paramContext, AttributeSet paramAttributeSet,
			int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
		ctx = paramContext;
		addUpdateBar();
		init();
	}
	
	public void setLocationNeed(boolean isNeed) {
		isLocationNeed = isNeed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
		boolean bool = this.mIsAutoScroller;
		int i = 0;
		this.mDetector.onTouchEvent(paramMotionEvent);
		switch (paramMotionEvent.getAction()) {
		// Lifting the finger turns OPEN into OPEN_RELEASE and OPEN_MAX into OPEN_MAX_RELEASE
		// before release() chooses whether to close or refresh.
		case MotionEvent.ACTION_UP:
			if (this.mState == 2)
				this.mState = 3;
			if (this.mState == 4)
				this.mState = 5;
			release();
			break;
		case MotionEvent.ACTION_MOVE:
			getChildAt(1).getTop();
			break;
		default:
			break;
		}
		// In the update states, touches reach the children only when their raw screen point is
		// strictly inside the cancel button's bounds.
		if ((this.mState == 6) || (this.mState == 7)) {
			// While updating, only touches on the cancel button reach the children
			int[] arrayOfInt = new int[2];
			this.mCancel
					.getLocationOnScreen(arrayOfInt);
			int left = arrayOfInt[0];
			int right = left + this.mCancel.getWidth();
			int top = arrayOfInt[1];
			int bottom = top + this.mCancel.getHeight();
			float x = paramMotionEvent.getRawX();
			float y = paramMotionEvent.getRawY();
			if ((x > left) && (x < right) && (y > top) && (y < bottom)) {
				i = 1;
				bool = super.dispatchTouchEvent(paramMotionEvent);
			}
		} else{
			bool = super.dispatchTouchEvent(paramMotionEvent);
		}
		// When the content is pulled down, the event is sent on to the children again as
		// ACTION_CANCEL so the list does not scroll or click as well. A down or up inside the
		// cancel button is the only case exempted.
		if ((i == 0)
				|| ((paramMotionEvent.getAction() != 0) && (paramMotionEvent
						.getAction() != 1))) {
			if (getChildAt(1).getTop() != 0) {
				paramMotionEvent.setAction(3);
				super.dispatchTouchEvent(paramMotionEvent);
				updateView();
			}
		}
		
		return bool;
	}

	private void init() {
		GestureDetector localGestureDetector = new GestureDetector(this);
		this.mDetector = localGestureDetector;
		Flinger localFlinger = new Flinger();
		this.mFlinger = localFlinger;
		this.mState = 1;
		setDrawingCacheEnabled(true);
		setClipChildren(true);
		// Long press is disabled so that a drag held in place keeps producing onScroll calls.
		this.mDetector.setIsLongpressEnabled(false);
	}

	private void updateView() {
		View localView1 = getChildAt(0);
		View localView2 = getChildAt(1);
		// A null date is replaced with an empty string so that "null" is not shown under the
		// title.
		if (this.mDate == null)
			this.mDate = "";
		switch (this.mState) {
		case STATE_CLOSE:
			if (localView1.getVisibility() != View.INVISIBLE)
				localView1.setVisibility(4);
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
		{
			int i = localView2.getTop();
			// The offsets move both children back to the positions onLayout computes for the
			// current mPading, without a new layout pass.
			localView2.offsetTopAndBottom(-this.mPading - i);
			if (localView1.getVisibility() != View.VISIBLE)
				localView1.setVisibility(View.VISIBLE);
			int n = localView1.getTop();
			localView1.offsetTopAndBottom(-MAXHEIGHT
					- this.mPading - n);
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
			int i = localView2.getTop();
			localView2.offsetTopAndBottom(-this.mPading - i);
			if (localView1.getVisibility() != 0)
				localView1.setVisibility(0);
			int n = localView1.getTop();
			localView1.offsetTopAndBottom(-MAXHEIGHT - this.mPading - n);
			this.mTitle.setText(ctx.getText(
					R.string.pull_to_refresh_release_label).toString()
					+ "\n" + this.mDate);
			this.mProgressBar.setVisibility(4);
			this.mArrow.setVisibility(0);
			break;
		}
		case STATE_UPDATE:
		{
			int i = localView2.getTop();
			localView2.offsetTopAndBottom(-this.mPading - i);
			int k = localView1.getTop();
			if (this.mProgressBar.getVisibility() != 0)
				this.mProgressBar.setVisibility(0);
			if (this.mArrow.getVisibility() != 4)
				this.mArrow.setVisibility(4);
			this.mTitle.setText(ctx
					.getString(R.string.pull_to_refresh_refreshing_label)
					.toString()
					+ "\n" + this.mDate);
			localView1.offsetTopAndBottom(-MAXHEIGHT - this.mPading - k);
			if (localView1.getVisibility() != 0)
				localView1.setVisibility(0);
			this.mProgressBar.setVisibility(0);
			this.mCancel.setVisibility(0);
			this.mArrow.setVisibility(8);
			this.mArrow.clearAnimation();
			break;
		}
		case STATE_UPDATE_LOCATION:
		{
			int i = localView2.getTop();
			localView2.offsetTopAndBottom(-this.mPading - i);
			int k = localView1.getTop();
			if (this.mProgressBar.getVisibility() != 0)
				this.mProgressBar.setVisibility(0);
			if (this.mArrow.getVisibility() != 4)
				this.mArrow.setVisibility(4);
			this.mTitle.setText(ctx
					.getString(R.string.pull_to_refresh_locating_label)
					.toString()
					+ "\n" + this.mDate);
			localView1.offsetTopAndBottom(-MAXHEIGHT - this.mPading - k);
			if (localView1.getVisibility() != 0)
				localView1.setVisibility(0);
			this.mProgressBar.setVisibility(0);
			this.mCancel.setVisibility(0);
			this.mArrow.setVisibility(8);
			this.mArrow.clearAnimation();
			break;
		}
		default:
			break;
		}
		invalidate();
	}

	private void addUpdateBar() {
		
		Context localContext = getContext();
		// Type 1 is RELATIVE_TO_SELF, so the arrow turns about its own centre. fillAfter keeps it
		// turned after the 250 ms animation.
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
		View localView = LayoutInflater.from(localContext).inflate(
				R.layout.vw_update_bar, null);
		localView.setVisibility(4);
		// The bar is added in the constructor, so it is always child 0, and content declared in
		// the layout becomes child 1.
		addView(localView);
		
		//Insert the arrow and progressbar into the update bar
		this.mArrow = new ImageView(localContext);
		FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(
				-1, -1);
		this.mArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mArrow.setLayoutParams(localLayoutParams1);
		this.mArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		this.mUpdateContent = ((FrameLayout) getChildAt(0).findViewById(
				R.id.iv_content));
		this.mUpdateContent.addView(this.mArrow);
		
		FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(
				-1, -1);
		// 16 is Gravity.CENTER_VERTICAL.
		localLayoutParams2.gravity = 16;
		this.mProgressBar = new ProgressBar(localContext);
		int paddingVal = getResources().getDimensionPixelSize(R.dimen.progress_padding);
		this.mProgressBar.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
		this.mProgressBar.setLayoutParams(localLayoutParams2);
		this.mUpdateContent.addView(this.mProgressBar);
		
		
		//Look up the title of the update bar and add the cancel button
		this.mTitle = ((TextView) findViewById(R.id.tv_title));
		this.mCancel = new ImageView(localContext);
		FrameLayout.LayoutParams localLayoutParams3 = new FrameLayout.LayoutParams(
				-1, -1);
		this.mCancel.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.mCancel.setLayoutParams(localLayoutParams3);
		this.mCancel.setImageResource(R.drawable.ic_cancel_bk);
		this.mCancel.setVisibility(View.GONE);
		((FrameLayout) getChildAt(0).findViewById(R.id.iv_cancel))
				.addView(this.mCancel);
		this.mCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cancel button acts only while the bar is open. The actionCanceled flag makes
				// a later location fix be ignored.
				if(PullToRefresh.this.mPading != 0){
					actionCanceled = true;
					if(PullToRefresh.this.locationManager != null){
						PullToRefresh.this.locationManager.removeUpdates(PullToRefresh.this);
					}
					if(PullToRefresh.this.mUpdateHandle != null){
						PullToRefresh.this.mUpdateHandle.onCancel();
					}
					
					PullToRefresh.this.mState = 1;
					scrollToClose();
				}
			}
		});
	}
	
	@Override
	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2,
			int paramInt3, int paramInt4) {
		int i = 0;
		View localView = getChildAt(i);
		// Child 0, the update bar, sits directly above the content: from -MAXHEIGHT - mPading to
		// -mPading. For example, mPading -70 places the bar from -70 to 70 and the content from 70
		// down.
		int j = -MAXHEIGHT - this.mPading;
		int k = getMeasuredWidth();
		int m = -this.mPading;
		localView.layout(i, j, k, m);
		localView = getChildAt(1);
		if (localView != null) {
			int i1 = -this.mPading;
			int i2 = getMeasuredWidth();
			int i3 = getMeasuredHeight() - this.mPading;
			localView.layout(i, i1, i2, i3);
		}
	}

	public void endUpdate() {
		// The stored date text is shown under the title the next time updateView runs.
		this.mDate = getContext().getString(R.string.lb_last_updated)
				+ DateUtility.format(new Date(), "MM-dd HH:mm");
		if (this.mPading != 0) {
			this.mState = 1;
			scrollToClose();
		}
	}

	public boolean onDown(MotionEvent paramMotionEvent) {
		return false;
	}

	public void onLongPress(MotionEvent paramMotionEvent) {
	}

	public void onShowPress(MotionEvent paramMotionEvent) {
	}

	public boolean onSingleTapUp(MotionEvent paramMotionEvent) {
		return false;
	}

	public boolean onScroll(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		// Child 1 must be an AdapterView. A pull is tracked only when the list is non-empty, shows
		// position 0 and its first row's top is exactly 0.
		AdapterView localAdapterView = (AdapterView) getChildAt(1);
		int i = localAdapterView.getCount();
		if (i == 0)
			return false;
		int j = localAdapterView.getFirstVisiblePosition();
		if ((j != 0) || (localAdapterView.getChildAt(0) == null))
			return false;
		int k = localAdapterView.getChildAt(0).getTop();
		if (k == 0 && this.mState != STATE_UPDATE && this.mState != STATE_UPDATE_LOCATION) {
			// distanceY is negative while dragging down, and only half of it is applied. For
			// example, a 100 px drag down moves mPading from 0 to -50. mPading is clamped to 0, so
			// it never goes positive.
			this.mPading = (int) (this.mPading + paramFloat2 / 2.0F);
			if (this.mPading > 0)
				this.mPading = 0;
				
			// A pull of up to MAXHEIGHT (140) gives OPEN, and anything beyond gives OPEN_MAX. The
			// arrow flip only plays when the state crosses between these two.
			if (Math.abs(this.mPading) <= MAXHEIGHT ) {
				if (this.mState == STATE_OPEN_MAX) {
					this.mArrow.clearAnimation();
					this.mArrow.startAnimation(this.mReverseFlipAnimation);
				}
				this.mState = 2;
			} else {
				if (this.mState == 2) {
					this.mArrow.clearAnimation();
					this.mArrow.startAnimation(this.mFlipAnimation);
				}
				this.mState = 4;
			}
			updateView();
		}
		return false;
	}

	public boolean onFling(MotionEvent paramMotionEvent1,
			MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
		return false;
	}

	private int getScrollRange() {
		int i = 0;
		if (getChildCount() > 0) {
			View localView = getChildAt(0);
			int j = Math.max(
					i,
					localView.getHeight()
							- (getHeight() - getBottomPaddingOffset() - getTopPaddingOffset()));
			i = j;
		}
		return i;
	}

	private boolean release() {
		boolean bool = true;
		this.mArrow.clearAnimation();
		if (this.mPading >= 0)
			return bool;

		
		switch (this.mState) {
		case STATE_OPEN_RELEASE:
			if (Math.abs(this.mPading) < MAXHEIGHT) {
				mState = STATE_CLOSE;
			}
			scrollToClose();
			break;
		case STATE_OPEN_MAX_RELEASE:
			this.mState = 5;
			scrollToUpdate();
			break;
		default:
			break;
		}
		bool = false;
		return bool;
	}

	private void scrollToClose() {
		Flinger localFlinger = this.mFlinger;
		int i = -this.mPading;
		localFlinger.startUsingDistance(i, 300);
	}

	/**
	 * This scrolls back to the bar's full height, not to zero. For example, mPading -200 gives a
	 * distance of 60, and the fling moves mPading to -140.
	 */
	private void scrollToUpdate() {
		Flinger localFlinger = this.mFlinger;
		int i = -this.mPading - MAXHEIGHT;
		localFlinger.startUsingDistance(i, 300);
	}

	public void move(float paramFloat, boolean paramBoolean) {
		if (this.mState != 1) {
			// This is reached when a fling in the OPEN_MAX_RELEASE state lands at -MAXHEIGHT. It
			// starts either a location lookup or an immediate onUpdate().
			if ((!paramBoolean) && (this.mState == 5)) {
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
			// mPading only moves while releasing, or while closing under an active auto-scroll.
			// The update states hold the bar in place.
			if ((this.mState == 5) || (this.mState == 3)){
				this.mPading = (int) (this.mPading + paramFloat);
			}
		} else if (this.mIsAutoScroller) {
			this.mPading = (int) (this.mPading + paramFloat);
		}
	}

	private void queryLocation(){
	    	// The location manager is created on first use and reused. Updates are requested with
	    	// a 5000 ms minimum interval and a 10 m minimum distance.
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
		this.mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	/**
	 * This opens the bar to its full height and starts refreshing without any gesture.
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

	class Flinger implements Runnable {
		private int mLastFlingX;
		private Scroller mScroller;

		public Flinger() {
			Context localContext = PullToRefresh.this.getContext();
			Scroller localScroller = new Scroller(localContext);
			this.mScroller = localScroller;
		}

		private void startCommon() {
			PullToRefresh.this.removeCallbacks(this);
		}

		/**
		 * paramBoolean is false only when mPading is exactly -MAXHEIGHT. move() treats that as
		 * arriving at the refresh position, and it also leaves mIsAutoScroller false when the
		 * fling ends.
		 */
		public void run() {
			boolean paramBoolean;
			if (Math.abs(PullToRefresh.this.mPading) != MAXHEIGHT)
				paramBoolean = true;
			else
				paramBoolean = false;
			Scroller localScroller = this.mScroller;
			boolean bool2 = localScroller.computeScrollOffset();
			int j = localScroller.getCurrX();
			// The scroller counts x down from 0 toward -distance, so each step's delta is positive
			// and pulls mPading back toward zero.
			int k = this.mLastFlingX - j;
			
			PullToRefresh.this.move(k, paramBoolean);
			PullToRefresh.this.updateView();
			if (bool2) {
				this.mLastFlingX = j;
				PullToRefresh.this.post(this);

			} else {
				PullToRefresh.this.mIsAutoScroller = paramBoolean;
				PullToRefresh.this.removeCallbacks(this);
			}

		}

		public void startUsingDistance(int paramInt1, int paramInt2) {
			// A zero distance becomes -1, so startScroll always gets a nonzero dx (here 1).
			if (paramInt1 == 0)
				paramInt1--;
			// Pending callbacks for this runnable are removed first, so only one scroll animation
			// posts itself at a time.
			startCommon();
			this.mLastFlingX = 0;
			this.mScroller
					.startScroll(0, 0, -paramInt1, 0, paramInt2);
			PullToRefresh.this.mIsAutoScroller = true;
			PullToRefresh.this.post(this);
		}
	}
	
	public static interface UpdateHandle{
		public void onUpdate();
		
	    public void onUpdate(Location location);
		
		public void onCancel();
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only the first non-null fix after a request is used, and only if the user has not
		// cancelled. Updates are then removed and the bar switches to the refreshing state.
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
		if (this.mState == STATE_UPDATE_LOCATION && this.lastLocation == null && !actionCanceled)
			queryLocation();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (this.locationManager != null)
			this.locationManager.removeUpdates(this);
		super.onDetachedFromWindow();
	}

	public Location getLastLocation(){
		return this.lastLocation;
	}
}
