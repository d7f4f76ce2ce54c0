// Stand-in for SwipeListView (com.fortysevendeg.swipelistview), which no registry serves: a ListView (inflated from XML)
// whose rows do not swipe; a tap on a row is handed to the listener's onClickFrontView(position).
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class SwipeListView extends ListView {

	private BaseSwipeListViewListener listener;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Rows do not swipe in the stand-in, so the swipe settings change nothing. */
	public void setSwipeMode(int swipeMode) {
	}

	public void setOffsetLeft(float offsetLeft) {
	}

	public void setOffsetRight(float offsetRight) {
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		boolean handled = super.performItemClick(view, position, id);
		if (listener != null) {
			listener.onClickFrontView(position);
			return true;
		}
		return handled;
	}
}
