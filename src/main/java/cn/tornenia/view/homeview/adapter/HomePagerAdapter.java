/*
 * Pager adapter over a fixed list of prebuilt page views. A page is added to the container when
 * instantiated, is identified by the view itself, and is removed when destroyed.
 */
package cn.tornenia.view.homeview.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页分页：每页一个视图。
 */
public class HomePagerAdapter extends PagerAdapter {
	private List<View> pageViews;

	public HomePagerAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		// The view doubles as the page key, which the identity test in isViewFromObject relies on.
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
