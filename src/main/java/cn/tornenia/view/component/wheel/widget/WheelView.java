/*
 * Wheel picker that draws adapter items in a column centred on currentItem, shifted by
 * scrollingOffset, with two lines marking the selected slot. Drags and flings from the
 * GestureDetector feed doScroll, which folds whole item heights of offset into currentItem and
 * clamps at the ends. Flings run on the Scroller by reposting flingRunnable. justify snaps to the
 * nearest item, clears the offset and sends the finished notice that pairs with startScrolling's
 * started notice.
 */
package cn.tornenia.view.component.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import cn.tornenia.view.component.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动选择一项，停下时对齐到最近的一项并通知滚动监听器。
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	/**
	 * Number of rows the preferred height is sized for.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	/**
	 * Cached row height, where 0 means not yet measured.
	 */
	private int itemHeight = 0;
	/** 当前项之外的偏移（像素），正数表示向下拖动 */
	private int scrollingOffset = 0;
	/**
	 * Guards the notices so that each scroll sends one started and one finished call.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Scroller Y at the previous fling frame, so each frame applies only the change.
	 */
	private int lastScrollY;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	/**
	 * One row view, reused through the adapter for every row drawn.
	 */
	private View itemView;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a fling that is running.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is old position minus new, so negating it gives finger movement, where
				// dragging down is positive.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// The fling range is effectively unbounded; doScroll clamps at the list ends.
				int max = 0x7FFFFFFF;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
				post(flingRunnable);
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// Clearing the cache makes the new adapter's row height and views apply; currentItem is
		// kept unless it is out of range.
		itemView = null;
		itemHeight = 0;
		if (currentItem >= adapter.getItemsCount()) currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indices are ignored only when an adapter is set; without one, any index is
		// stored.
		if (viewAdapter != null && (index < 0 || index >= viewAdapter.getItemsCount())) return;
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemHeight() {
		// Item 0 is measured unbounded once and cached; 40dp is used while there is no adapter, no
		// items or a zero height.
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = viewAdapter.getItem(0, null, null);
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = v.getMeasuredHeight();
		}
		return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, 40 px rows with 5 visible give a preferred height of 200 px.
		int height = getItemHeight() * Math.max(visibleItems, 1);
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null) return;
		int h = getItemHeight();
		int center = getHeight() / 2;
		// Rows above and below the centre, plus one, so partly scrolled edge rows are filled. For
		// example, 200/40/2+1 = 3 gives 7 rows drawn.
		int half = getHeight() / h / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			// Positions outside the adapter are drawn with its empty item view.
			itemView = (i >= 0 && i < viewAdapter.getItemsCount()) ? viewAdapter.getItem(i, itemView, null)
					: viewAdapter.getEmptyItem(itemView, null);
			if (itemView == null) continue;
			itemView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			itemView.layout(0, 0, getWidth(), h);
			// For example, with centre 100, h 40, the row after currentItem and offset 10, the top
			// is 100-20+40+10 = 130.
			int top = center - h / 2 + (i - currentItem) * h + scrollingOffset;
			canvas.save();
			canvas.translate(0, top);
			itemView.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, getWidth(), center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, getWidth(), center + h / 2, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are swallowed even when disabled or without an adapter.
		if (!isEnabled() || viewAdapter == null) return true;
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Once moving, parents such as a ScrollView may no longer steal the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// On UP it snaps when the detector did not handle the event, or when it did but no fling
		// is running; after a fling, flingRunnable snaps once the Scroller finishes.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		} else if (event.getAction() == MotionEvent.ACTION_UP && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingStarted(this);
		}
	}

	private void doScroll(int delta) {
		scrollingOffset += delta;
		int h = getItemHeight();
		// Division truncates toward zero: offset 95 with h 40 gives count 2, two items back,
		// leaving offset 15; -95 moves two items forward, leaving -15.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		int max = viewAdapter.getItemsCount() - 1;
		// Clamping resets count to the items actually passed, so only those heights are removed
		// from the offset.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos > max) {
			count = currentItem - max;
			pos = max;
		}
		scrollingOffset -= count * h;
		// At an end, offset past the edge is capped at half an item, which bounds the overscroll.
		if (pos == 0 && scrollingOffset > 0 || pos == max && scrollingOffset < 0) {
			scrollingOffset = Math.max(Math.min(scrollingOffset, h / 2), -h / 2);
		}
		currentItem = pos;
		invalidate();
	}

	private final Runnable flingRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				// Scroller Y counts up from 0 for the whole fling, so subtracting lastScrollY
				// gives this frame's step.
				int y = scroller.getCurrY();
				startScrolling();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postOnAnimation(this);
			} else {
				justify();
			}
		}
	};

	/** 对齐到最近的一项并结束滚动 */
	private void justify() {
		// Beyond half an item the wheel scrolls the rest of the way. With h 40 and offset 25,
		// doScroll(15) makes 40, which moves one item back and leaves 0; at smaller offsets it
		// returns to the current item.
		int h = getItemHeight();
		if (Math.abs(scrollingOffset) > h / 2) {
			doScroll(scrollingOffset > 0 ? h - scrollingOffset : -h - scrollingOffset);
		}
		// Also drops any remainder that doScroll's end clamp left.
		scrollingOffset = 0;
		invalidate();
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) l.onScrollingFinished(this);
		}
	}
}
