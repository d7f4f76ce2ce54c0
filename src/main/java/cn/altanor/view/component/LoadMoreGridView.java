/*
 * Wraps a grid in a RelativeLayout and overlays a load-more footer pinned to the bottom. The
 * footer shows only while the grid is scrolled to its end and more items remain. The caller passes
 * its GridView to setOnScrollListener so the listener can toggle the footer. A footer tap shows a
 * spinner and calls the LoadmoreHandle; notifyLoadComplete hides the spinner and re-arms the tap,
 * and setAllLoaded(true) keeps the footer hidden.
 */
package cn.altanor.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.tornenia.party.R;
import cn.tornenia.view.component.LoadMoreListView;

public class LoadMoreGridView extends RelativeLayout
{
	private LoadMoreListView.LoadmoreHandle loadmoreHandle;
	private boolean loadingMore = false;
	private int pageSize;
	private boolean isAllLoaded;
	private View foot;
	private FrameLayout mUpdateContent;
	private ProgressBar mProgressBar;

	public LoadMoreGridView(Context context)
	{
		// The AttributeSet constructor creates the footer and progress bar that the other methods
		// use.
		this(context, null);
	}

	/**
	 * Attributes are read before the footer is built. The footer starts GONE and its spinner
	 * INVISIBLE until scrolling and a tap bring them up.
	 */
	public LoadMoreGridView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getAttrs(context, attrs);

		foot = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_foot, null);
		foot.setClickable(true);

		foot.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// loadingMore blocks repeat taps until notifyLoadComplete clears it, and it is set
				// before the handle check.
				if (!loadingMore)
				{
					loadingMore = true;
					if (loadmoreHandle != null)
					{
						if (mProgressBar.getVisibility() != View.VISIBLE)
						{
							mProgressBar.setVisibility(View.VISIBLE);
						}
						loadmoreHandle.onLoadmore();
					}
				}
			}
		});

		mUpdateContent = (FrameLayout) foot.findViewById(R.id.iv_content);

		FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		progressParams.gravity = Gravity.CENTER_VERTICAL;
		mProgressBar = new ProgressBar(context);
		final int padding = getResources().getDimensionPixelSize(R.dimen.progress_padding);
		mProgressBar.setPadding(padding, padding, padding, padding);
		mProgressBar.setLayoutParams(progressParams);
		mProgressBar.setVisibility(View.INVISIBLE);
		mUpdateContent.addView(mProgressBar);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		foot.setLayoutParams(lp);
		// Semi-transparent black lets the grid show through the overlaid footer.
		foot.setBackgroundColor(0xa0000000);
		foot.setVisibility(GONE);
		addView(foot, lp);
	}

	public void setLoadmoreHandle(LoadMoreListView.LoadmoreHandle loadmoreHandle)
	{
		this.loadmoreHandle = loadmoreHandle;
	}

	public void setAllLoaded(boolean isAllLoaded)
	{
		this.isAllLoaded = isAllLoaded;
	}

	/**
	 * Searches the child tree depth-first and returns the first GridView met, or null when there
	 * is none.
	 */
	private GridView findGridView(ViewGroup group)
	{
		GridView ret = null;

		for (int i = 0; i < group.getChildCount(); i++)
		{
			View item = group.getChildAt(i);
			if (item instanceof GridView)
			{
				ret = (GridView) item;
				break;
			} else if (item instanceof ViewGroup)
			{
				ret = findGridView((ViewGroup) item);
				if (ret != null)
					break;
			}
		}

		return ret;
	}

	private AbsListView.OnScrollListener gridFooterViewListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		// Example: first 12, visible 8 and total 20 give a last item of 20, which equals the
		// total, so the footer shows. Scrolling back to first 4 gives 12, which hides it.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			//若当前未能获取正确的ListView项，则立即返回不作任何处理
			if (0 == firstVisibleItem && 0 == visibleItemCount && 0 == totalItemCount)
			{
				return;
			}

			//若当前标识已经加载完所有项，则隐藏脚布局并返回
			if (isAllLoaded)
			{
				if (foot.getVisibility() == View.VISIBLE)
				{
					foot.setVisibility(View.GONE);
				}
				return;
			}

			//获取当前最后项
			int lastItem = firstVisibleItem + visibleItemCount;

			//若当前最后项等于当前列表的总项数
			if (lastItem == totalItemCount)
			{
				//若脚布局目前还未显示
				if (foot.getVisibility() == View.GONE)
				{
					//显示脚布局
					foot.setVisibility(View.VISIBLE);
				}
			} else
			{
				//若脚布局目前已显示
				if (foot.getVisibility() == View.VISIBLE)
				{
					//隐藏脚布局
					foot.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Replaces any scroll listener the grid already had, since an AbsListView holds only one.
	 */
	public void setOnScrollListener(GridView grid)
	{
		grid.setOnScrollListener(gridFooterViewListener);
	}

	private void getAttrs(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListDefinedAttr);
		// Reads the first styleable attribute, falling back to 15 when it is absent or attrs is
		// null. recycle returns the array to the pool.
		pageSize = ta.getInt(0, 15);
		ta.recycle();
	}

	/**
	 * Must be called after each load, or later footer taps are ignored.
	 */
	public void notifyLoadComplete()
	{
		loadingMore = false;
		//关闭进度
		if (mProgressBar.getVisibility() != View.INVISIBLE)
		{
			mProgressBar.setVisibility(View.INVISIBLE);
		}
	}
}
