/*
 * A ListView with a tappable footer row at the end. Tapping it asks a registered LoadmoreHandle
 * for the next batch and shows a spinner inside the footer. The spinner stays until the owner
 * calls notifyLoadComplete. The footer click and notifyLoadComplete share the loadingMore flag, so
 * each load request must be answered by notifyLoadComplete or later taps are ignored.
 */
package cn.tornenia.view.component;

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

public class LoadMoreListView extends ListView {
	private LoadmoreHandle loadmoreHandle;
	/**
	 * Set by a footer tap and cleared only by notifyLoadComplete; while it is true, footer taps
	 * return at once.
	 */
	private boolean loadingMore=false;

	private View foot;
	private FrameLayout mUpdateContent;
	private ProgressBar mProgressBar;
	
	//TODO 预留属性
	private int pageSize;
	public LoadMoreListView(Context context) {
		this(context, null);
		
	}
	
	
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getAttrs(context, attrs);
        // Inflated with no parent; it joins the list only through addFooterView at the end of the
        // constructor.
        foot = LayoutInflater.from(context).inflate(R.layout.loadmore_listview_foot, null);
        foot.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (loadingMore)
					return;
				loadingMore = true;
				if (loadmoreHandle != null)
				{
					// The spinner is shown only when a handler exists to do the loading.
					if (mProgressBar.getVisibility() != View.VISIBLE)
						mProgressBar.setVisibility(View.VISIBLE);
					loadmoreHandle.onLoadmore();
				}
			}
		});
        // The footer layout must hold a FrameLayout with this id, because the spinner built below
        // is added to it in code.
        mUpdateContent = (FrameLayout)foot.findViewById(R.id.iv_content);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);	
		layoutParams.gravity = Gravity.CENTER_VERTICAL;			
		mProgressBar = new ProgressBar(context);
		int padding = getResources().getDimensionPixelSize(R.dimen.progress_padding);
		mProgressBar.setPadding(padding, padding, padding, padding);
		mProgressBar.setLayoutParams(layoutParams);				
		// Starts INVISIBLE rather than GONE, so it still takes up room and the footer row keeps
		// its size when the spinner appears.
		mProgressBar.setVisibility(View.INVISIBLE);
		mUpdateContent.addView(mProgressBar);
		
		
 		addFooterView(foot);
	}
	
	public void setLoadmoreHandle(LoadmoreHandle loadmoreHandle) {
		this.loadmoreHandle = loadmoreHandle;
	}

	
	private void getAttrs(Context context, AttributeSet attrs){
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadMoreListDefinedAttr);
		// Reads index 0 of the LoadMoreListDefinedAttr styleable and falls back to 15 when XML
		// does not set it.
		pageSize = ta.getInt(0, 15);
		ta.recycle();
	}
	
	/**
	 * The owner calls this once a load has finished, to clear loadingMore and hide the spinner; if
	 * no load is running, it only re-hides an already hidden spinner.
	 */
	public void notifyLoadComplete()
	{
		loadingMore = false;
		if (mProgressBar.getVisibility() != View.INVISIBLE)
			mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Callback run from the footer tap; the implementer starts loading and later calls
	 * notifyLoadComplete.
	 */
	public interface LoadmoreHandle{
		void onLoadmore();
	}
	
	
}
