/*
 * ScrollView that adds up horizontal and vertical finger travel since ACTION_DOWN. Once horizontal
 * travel is larger it declines to intercept; otherwise ScrollView decides as usual.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 群详情页的滚动视图：竖向滑动时才拦截触摸，横向滑动留给里面的成员列表等子视图。
 */
public class GroupDetailScrollView extends ScrollView {
	private float xDistance, yDistance, xLast, yLast;

	public GroupDetailScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Absolute steps are summed, so back-and-forth movement counts in full: moves of +5
			// then -5 in x add 10.
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			// A tie goes on to the ScrollView's own interception.
			if (xDistance > yDistance) {
				return false;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
