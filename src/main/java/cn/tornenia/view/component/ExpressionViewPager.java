/*
 * ViewPager that refuses every touch, because both touch handlers return false, so its pages
 * change only through calls made in code.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 表情面板外层的分页（表情 / 动态表情）：只由底部按钮切换，不响应滑动，滑动留给里面每类表情自己的分页。
 */
public class ExpressionViewPager extends ViewPager {

	public ExpressionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves each swipe to the inner emoji pagers, which would otherwise lose
		// the move events to this outer pager.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
