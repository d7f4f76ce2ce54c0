/*
 * Shows a swipeable full-screen gallery with one page per entry of the "photosmalllist" extra.
 * Each page first shows the disk-cached small image, and once selected it loads the big image from
 * the same index of "photobiglist" with a progress bar. currentPage is 1-based and starts at the
 * "position" extra plus one. onCreate builds the pages and then calls showCurrentImage to jump to
 * that page and load it; the page-change listener repeats the load on each later selection.
 * Tapping a photo closes the activity. Both lists are read by the same index, so the big list
 * needs at least as many entries as the small one.
 */
package cn.tornenia.view.dynamic;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import photoview.PhotoView;
import photoview.PhotoViewAttacher;

public class DynamicGalleryViewActivity extends BaseActivity{

	private final String Tag = "DynamicGalleryViewActivity";
	private ViewPagerFixed mDynamicViewPager;
	private MyPagerAdapter mpagerAdapter;
	/**
	 * The adapter holds this same list, so adding cells here and calling notifyDataSetChanged
	 * updates the pager.
	 */
	private ArrayList<View> mViewList = new ArrayList<View>();
	private TextView mPageIndexTV,mPageCountTV;
	private ArrayList<String> photoBigList = new ArrayList<String>();
	private ArrayList<String> photoSmallList = new ArrayList<String>();
	/**
	 * 1-based page number shown in the index label; subtract one to index the lists and pages.
	 */
	private int currentPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_gallery_view);
		
		mDynamicViewPager = (ViewPagerFixed) this.findViewById(R.id.dynamic_page);
		mpagerAdapter = new MyPagerAdapter(mViewList);
		mDynamicViewPager.setAdapter(mpagerAdapter);
		mDynamicViewPager.setOnPageChangeListener(mpageChangeListener);
		
		Button blankBtn = (Button) this.findViewById(R.id.btn_delete);
		
		Button backBtn = (Button) this.findViewById(R.id.btn_confirm);
		
		mPageIndexTV = (TextView) this.findViewById(R.id.pageindex);
		mPageCountTV = (TextView) this.findViewById(R.id.pagecount);
		if(getIntent().hasExtra("photosmalllist"))
		{
			ArrayList<String> photosList = getIntent().getStringArrayListExtra("photosmalllist");
			photoSmallList.addAll(photosList);
			// The index label starts at "1/" and is overwritten by showCurrentImage; the count
			// label is the total number of small photos and never changes after this.
			mPageIndexTV.setText("1"+"/");
			mPageCountTV.setText(photosList.size()+"");
		}
		if(getIntent().hasExtra("photobiglist"))
		{
			List<String> photosList = getIntent().getStringArrayListExtra("photobiglist");
			photoBigList.addAll(photosList);
		}
		if(getIntent().hasExtra("position"))
			currentPage = getIntent().getIntExtra("position", 0)+1;
		
		Log.i(Tag, "currentPage = "+ currentPage);
		// showCurrentImage needs currentPage-1 to be a valid index in both mViewList and
		// photoBigList, so at least one photo must be passed.
		buildImageView(photoSmallList);
		showCurrentImage();
	}
	@Override
	protected void onDestroy() 	{
		super.onDestroy();
		mViewList.clear();
	}
	/**构建显示list*/
	private void buildImageView(List<String> photolist)
	{
		if(photolist != null )
		{
		    for(int i = 0; i < photolist.size();i ++){
			    // The cell is inflated without attaching it to a parent; instantiateItem adds it
			    // to the pager container when the page is needed.
			    View imageLayout = getLayoutInflater().inflate(R.layout.view_dynamic_viewpager_cell, null, false);
			    mViewList.add(imageLayout);
		    }
		    mpagerAdapter.notifyDataSetChanged();
		}
	}
	
	private View.OnClickListener mbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private PhotoViewAttacher.OnPhotoTapListener monPhotoTapListener = new PhotoViewAttacher.OnPhotoTapListener() {
		
		@Override
		public void onPhotoTap(View view, float x, float y) {
			finish();
		}
	};
	  
	/**
	 * Uses each page's View itself as its key, so isViewFromObject is an identity check.
	 */
	private class MyPagerAdapter extends PagerAdapter{

    private ArrayList<View> views;

	public MyPagerAdapter(ArrayList<View> pageViews)
	{
		this.views = pageViews;
	}
	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object; 
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is removed from the container but kept in the list, so instantiateItem can add
		// the same cell again later.
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	  View v = views.get(position);
	  PhotoView iv = (PhotoView)v.findViewById(R.id.image);
	  // A new attacher is made each time the page is instantiated, and its tap listener closes the
	  // gallery.
	  PhotoViewAttacher mAttacher = new PhotoViewAttacher(iv);
	  mAttacher.setOnPhotoTapListener(monPhotoTapListener);
	  Uri uri = ImageLoaderUtil.getDiskCacheImageUri(photoSmallList.get(position), DynamicGalleryViewActivity.this);
	  // If the small image isn't in the disk cache, the cell is left without it until the big
	  // image loads.
	  if(uri != null)
		  iv.setImageURI(uri);
	  container.addView(v);
	  return v;
	}

	}
	private void showCurrentImage()
	{
		LogUtil.info(Tag, " ----"+photoBigList.get(currentPage-1));
		mPageIndexTV.setText(currentPage+"/");
		mDynamicViewPager.setCurrentItem(currentPage-1);
		// Loads the big image into the current cell's PhotoView, using that cell's own progress
		// bar while it loads.
		ImageLoaderUtil.loadImageWithProgressbar((PhotoView)mViewList.get(currentPage-1).findViewById(R.id.image),
				(ProgressBar)mViewList.get(currentPage-1).findViewById(R.id.loading), photoBigList.get(currentPage-1));
	}
	  
	  private ViewPager.OnPageChangeListener mpageChangeListener = new ViewPager.OnPageChangeListener()
	  {

		@Override
		public void onPageScrollStateChanged(int arg0) 
		{ }

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{ }

		@Override
		public void onPageSelected(int position)
		{
			// position is 0-based. For example, page 0 shows "1/" and loads photoBigList.get(0).
			currentPage = position+1;
			// Only the index label changes on selection; the count label set in onCreate stays as
			// it is.
			mPageIndexTV.setText(currentPage+"/");
			ImageLoaderUtil.loadImageWithProgressbar((PhotoView)mViewList.get(position).findViewById(R.id.image),
					(ProgressBar)mViewList.get(position).findViewById(R.id.loading), photoBigList.get(position));
		}
	  
	  };

}
