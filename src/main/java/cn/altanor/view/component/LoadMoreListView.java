/*
 * Extends a ListView with a footer row whose tap shows a spinner and asks the LoadmoreHandle for
 * more rows, once per load. loadingMore blocks repeat taps until the caller reports the end of the
 * load with notifyLoadComplete. The grid version also uses its LoadmoreHandle type.
 */
package cn.altanor.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import cn.tornenia.party.R;

public class LoadMoreListView extends ListView
{
	private LoadmoreHandle loadmoreHandle;
	private boolean loadingMore = false;
	private int pageSize;
	private View foot;
	private FrameLayout mUpdateContent;
	private ProgressBar mProgressBar;

	public interface LoadmoreHandle
	{
		public void onLoadmore();
	}

	public LoadMoreListView(Context context)
	{
		// The AttributeSet constructor builds the footer and progress bar.
		this(context, null);
	}

	public LoadMoreListView(final Context context, AttributeSet attrs)
	{
		super(context, attrs);
		getAttrs(context, attrs);

		foot = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_foot, null);

		foot.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A second tap while loading does nothing, and the flag is set before the handle
				// check.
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

		FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		localLayoutParams2.gravity = Gravity.CENTER_VERTICAL;
		mProgressBar = new ProgressBar(context);
		final int i = getResources().getDimensionPixelSize(R.dimen.progress_padding);
		mProgressBar.setPadding(i, i, i, i);
		mProgressBar.setLayoutParams(localLayoutParams2);
		mProgressBar.setVisibility(View.INVISIBLE);
		mUpdateContent.addView(mProgressBar);

		// Added in the constructor, before any adapter can be set, which older ListView versions
		// require for footer views.
		addFooterView(foot);
	}

	public void setLoadmoreHandle(LoadmoreHandle loadmoreHandle)
	{
		this.loadmoreHandle = loadmoreHandle;
	}

	private void getAttrs(Context context, AttributeSet attrs)
	{
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListDefinedAttr);
		// Attribute 0 defaults to 15, including when attrs is null.
		pageSize = ta.getInt(0, 15);
		ta.recycle();
	}

	/**
	 * Without this call the footer stays locked after the first tap.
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
