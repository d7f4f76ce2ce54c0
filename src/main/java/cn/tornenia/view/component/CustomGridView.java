/*
 * Expands to show every row, leaving scrolling to the parent it sits in.
 */
package cn.tornenia.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 在列表或滚动视图中完整展开、自身不滚动的 GridView。
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size a MeasureSpec can carry; with AT_MOST the grid
		// measures all its rows at full height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
