/*
 * Thin subclass that hands the list of page views straight to HomePagerAdapter and adds no
 * behaviour of its own.
 */
package cn.tornenia.view.component.Expression;

import android.view.View;

import cn.tornenia.view.homeview.adapter.HomePagerAdapter;

import java.util.List;

/**
 * 表情分页：每页一个表情格子视图。
 */
public class ViewPagerAdapter extends HomePagerAdapter {

	public ViewPagerAdapter(List<View> pageViews) {
		super(pageViews);
	}
}
