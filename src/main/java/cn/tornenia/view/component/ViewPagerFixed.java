/*
 * ViewPager that catches IllegalArgumentException in both touch handlers and reports the event as
 * unhandled; other exception types still propagate.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放缩图片时多点触摸会让 ViewPager 抛出 IllegalArgumentException（pointerIndex out of range），这里吞掉它。
 */
public class ViewPagerFixed extends ViewPager {

	public ViewPagerFixed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// The failing event is treated as not consumed, and the pager's state stays as
			// ViewPager left it.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}
}
