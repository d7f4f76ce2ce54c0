/*
 * Shows photos in a ViewPager that can be swiped, with a "n/" page index next to a total count.
 * The intent extras choose the source: a "photolist" of strings, each loaded into a new ImageView
 * through ImageLoaderUtil, or else one drawable resource id from "photoid". The ImageViews are
 * kept in mimageList, the same list the adapter holds, so the pages appear once a build method
 * adds to it and calls notifyDataSetChanged. The page-change listener keeps the index text matched
 * to the page on screen.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altanor.common.util.ImageLoaderUtil;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态相片查看
 */
public class DynamicGalleryViewActivity extends BaseActivity {
	private ViewPager mDynamicPager;
	/**
	 * This same list instance is handed to MyPagerAdapter, so anything added here changes the
	 * adapter's page count.
	 */
	private ArrayList<ImageView> mimageList = new ArrayList<ImageView>();
	private ArrayList<String> mphotoIndexList = new ArrayList<String>();
	private MyPagerAdapter mpagerAdapter;
	private TextView mPageIndexTV;
	private TextView mPageCountTV;
	private int currentPage = 0;
	private ViewPager.OnPageChangeListener mpageChangeListener = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			// Position is zero-based, so the third page (arg0 = 2) shows "3/" beside the count
			// text.
			mPageIndexTV.setText((currentPage + 1) + "/");
			System.out.println("currentPage = " + currentPage);
		}
		
	};
	
	private View.OnClickListener mbackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_gallery_view);
		mDynamicPager = (ViewPager) findViewById(R.id.dynamic_page);
		// The adapter starts over an empty list; the extras are read after this and fill it in.
		mpagerAdapter = new MyPagerAdapter(mimageList);
		mDynamicPager.setAdapter(mpagerAdapter);
		mDynamicPager.setOnPageChangeListener(mpageChangeListener);
		
		Button btndelete = (Button) findViewById(R.id.btn_delete);
		Button btnconfirm = (Button) findViewById(R.id.btn_confirm);
		
		ImageView btn_back = (ImageView) findViewById(R.id.view_head_back);
		mPageIndexTV = (TextView) findViewById(R.id.pageindex);
		mPageCountTV = (TextView) findViewById(R.id.pagecount);
		btn_back.setOnClickListener(mbackListener);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			
			// "photolist" takes priority. When it is absent, getInt returns 0 if "photoid" is also
			// missing, and 0 is passed on as the resource id.
			if(bundle.getStringArrayList("photolist") != null){
				List<String> photosList = bundle.getStringArrayList("photolist");
				buildImageView(photosList);
				mPageIndexTV.setText("1/");
				// Four photos show "1/" and "4"; an empty list shows "1/" and "0".
				mPageCountTV.setText(photosList.size() + "");
			}else{
				int photoid = bundle.getInt("photoid");
				buildImageView(photoid);
				mPageIndexTV.setText("1/");
				mPageCountTV.setText("1");
			}
			
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the list drops this activity's references to its ImageViews.
		mimageList.clear();
	}

	private void buildImageView(List<String> photolist)
	{
		if(photolist != null){
			for(int i = 0; i < photolist.size(); i++){
				ImageView localImageView = new ImageView(this);
				// Each string goes to the loader as a one-element array, with null as the second
				// argument.
				ImageLoaderUtil.loadImage(localImageView, null, new String[]{photolist.get(i)});
				mimageList.add(localImageView);
			}
			mpagerAdapter.notifyDataSetChanged();
		}
	}
	
	private void buildImageView(int photoId)
	{
		ImageView localImageView = new ImageView(this);
		localImageView.setImageResource(photoId);
		mimageList.add(localImageView);
		mpagerAdapter.notifyDataSetChanged();
	}

	/**
	 * Each page is the ImageView itself: instantiateItem adds the view at that position and
	 * returns it as the key, isViewFromObject compares by identity, and destroyItem removes the
	 * view by position.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> views;

		public MyPagerAdapter(ArrayList<ImageView> pageViews) {
			views = pageViews;
		}

		/**
		 * Replaces the contents of the shared list in place rather than swapping the reference, so
		 * the activity and the adapter keep seeing one list.
		 */
		public void setViews(ArrayList<ImageView> viewsList) {
			if (views != null) {
				views.clear();
				views.addAll(viewsList);
			}
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
}
