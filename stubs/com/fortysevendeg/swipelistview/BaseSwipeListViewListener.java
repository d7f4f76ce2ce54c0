// Stand-in for SwipeListView (com.fortysevendeg.swipelistview), which no registry serves: the listener whose callbacks the
// code overrides; each does nothing unless overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
