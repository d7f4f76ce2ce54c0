// Stand-in for handmark PullToRefresh (com.handmark.pulltorefresh.library), served only as an apklib: a HorizontalScrollView
// that reports a drag reaching its start or end to PullToRefreshBase.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<HorizontalScrollView> {

	public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected HorizontalScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new HorizontalScrollView(context) {
			@Override
			protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
					int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
				if (isTouchEvent && deltaX > 0 && scrollX + deltaX >= scrollRangeX) {
					onPulled(true);
				} else if (isTouchEvent && deltaX < 0 && scrollX + deltaX <= 0) {
					onPulled(false);
				}
				return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
						maxOverScrollX, maxOverScrollY, isTouchEvent);
			}
		};
	}
}
