/*
 * Shows a list of picture paths, passed in the launching intent under "photolist", as swipeable
 * full-screen pages and lets the user drop pages. onCreate builds one ImageView per path and puts
 * them all in mimageList. That list is the same object the pager adapter reads, so adding or
 * removing views there changes the pages once the pager is notified. Each image is loaded by Util
 * and handed back through imgCallBack. currentPage tracks the selected page and feeds both the
 * 1-based index label and the delete button.
 */
package cn.altanor.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.altanor.view.ChoiseMorePictures.ImgCallBack;
import cn.altanor.view.ChoiseMorePictures.Util;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicGalleryViewActivity extends BaseActivity {
	
	private ViewPager mDynamicPager;//主切换页面
	private MyPagerAdapter mpagerAdapter;//页面适配
	private TextView mPageIndexTV;
	private TextView mPageCountTV;

	private ArrayList<ImageView> mimageList = new ArrayList<ImageView>();//装载各页面的
	private ArrayList<String> mphotoIndexList = new ArrayList<String>();//照片在列表中的位置索引
	private int currentPage = 0;
	
	private Util util;//异步加载图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_dynamic_gallery_view);
		
		mDynamicPager = (ViewPager) findViewById(R.id.dynamic_page);
		// The adapter is given mimageList itself, not a copy, so buildImageView and the delete
		// listener edit the adapter's data directly.
		mpagerAdapter = new MyPagerAdapter(mimageList);
		mDynamicPager.setAdapter(mpagerAdapter);
		mDynamicPager.setOnPageChangeListener(mpageChangeListener);
		
		util = new Util(this);
		
		Button btn_delete = (Button)findViewById(R.id.btn_delete);
		Button btn_confirm = (Button)findViewById(R.id.btn_confirm);
		ImageView btn_back = (ImageView)findViewById(R.id.view_head_back);
		
		mPageIndexTV = (TextView)findViewById(R.id.pageindex);
		mPageCountTV = (TextView)findViewById(R.id.pagecount);
		
		btn_back.setOnClickListener(mbackListener);
		btn_delete.setOnClickListener(mdeleteListener);
		btn_confirm.setOnClickListener(mconfirmListener);
		
		
		//加载图片
		Bundle bundle = getIntent().getExtras();
		// Without this extra the pager stays empty and both labels keep their layout text.
		if(bundle != null && bundle.getStringArrayList("photolist") != null){
			List<String> photosList = bundle.getStringArrayList("photolist");
			buildImageView(photosList);
			
			// The index and count labels are separate views that together read like "1/5". The
			// pager starts on its first page, so the index starts at 1.
			mPageIndexTV.setText("1/");
			mPageCountTV.setText(photosList.size()+"");
		}
	}
	
	
	
	
	/**
	 * 根据路径列表，生成可以切换的页面
	 */
	private void buildImageView(List<String> photolist) {
		if(photolist != null){
			for(int i = 0; i < photolist.size(); i++){
				ImageView imageView = new ImageView(this);
				// Loading is handed to Util together with the target view, and the bitmap arrives
				// later through imgCallBack, so until then the view has no image set.
				util.imgExcute(imageView, imgCallBack, photolist.get(i));
				mimageList.add(imageView);
			}
			
			// Notifying once after the loop lets the pager take in all pages at once.
			mpagerAdapter.notifyDataSetChanged();
		}
	}
	
	
	/**
	 * ViewPager适配器
	 */	
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> views;
		public MyPagerAdapter(ArrayList<ImageView> pageViews) {
			this.views = pageViews;
		}
		
		public void setViews(ArrayList<ImageView> viewsList){
			if(this.views!=null){
				this.views.clear();
				this.views.addAll(viewsList);
			}
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so a plain identity check
			// matches key to view.
			return view == (object);
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
	
	/**
	 * 页面切换监听器
	 */
	private ViewPager.OnPageChangeListener mpageChangeListener = new ViewPager.OnPageChangeListener() {
		
		/**
		 * This method will be invoked when the current page is scrolled.
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * This method will be invoked when a new page becomes selected.
		 * Animation is not necessarily complete.
		 */
		@Override
		public void onPageSelected(int page) {
			// page is 0-based, so selecting the third page (2) shows "3/".
			currentPage = page;
			mPageIndexTV.setText(currentPage+1 +"/");
			System.out.println("currentPage = " + currentPage);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		} 
	};
	
	
	/**
	 * 删除照片
	 */
	private View.OnClickListener mdeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The bounds check makes delete do nothing on an empty list.
			if(currentPage >= 0 && currentPage < mimageList.size()){
				mimageList.remove(currentPage);
				mPageCountTV.setText(mimageList.size()+"");
				// Setting the adapter again makes the pager drop and rebuild its pages.
				// notifyDataSetChanged alone would keep pages already built, because this adapter
				// does not override getItemPosition.
				mDynamicPager.setAdapter(mpagerAdapter);
				mpagerAdapter.notifyDataSetChanged();
				// The current item is read back from the pager instead of being kept, because
				// resetting the adapter can change which page is shown.
				currentPage = mDynamicPager.getCurrentItem();
				mPageIndexTV.setText(currentPage+1 +"/");
			}
		}
	};
	
	
	/**
	 * 确定选择照片
	 */
	private View.OnClickListener mconfirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	
	
	
	/**
	 * 返回
	 */
	private View.OnClickListener mbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	
	private ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			// Runs once per image load started in buildImageView and sets the bitmap on the view
			// that load was started for.
			imageView.setImageBitmap(bitmap);
		}
	};
}
