/*
 * Pages through a user's or a group's photos, starting from the photo list and position passed in
 * the launching intent. When the pager adapter reports that the end has been reached, onLoadmore
 * picks the user or group request by mode and passes mHandler along. handleMessage appends each
 * returned page to the adapter and marks the album as fully loaded once a page comes back shorter
 * than pageSize.
 */
package cn.altanor.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.PhotoInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.UserRequest;
import cn.altanor.view.component.ImagePagerAdapter;
import cn.tornenia.party.R;

import java.util.ArrayList;
import java.util.List;
import cn.tornenia.view.BaseActivity;

/**
 * 用户相册浏览界面.
 * 
 */
public class ImageGalleryViewActivity extends BaseActivity implements ImagePagerAdapter.LoadmoreHandle{

	/**
	 * 用户相册.
	 */
	public static final int MODE_USER_PHOTO = 0;
	
	/**
	 * 群相册.
	 */
	public static final int MODE_GROUP_PHOTO = 1;
	
	/**
	 * User id in MODE_USER_PHOTO, group id in MODE_GROUP_PHOTO.
	 */
	private long identify = -1;
	private int pageSize;
	private int mode;
	private ImagePagerAdapter<PhotoInfo> adapter;
	private ViewPager viewPager;
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			// photo list responses of the user and group requests
			if (msg.what == 10103 || msg.what == 10512) {
				List<PhotoInfo> photos = (List<PhotoInfo>) msg.obj;
				adapter.addPhotos(photos);
				// A short page means no more photos: with pageSize 20, a page of 7 ends paging,
				// while a full page of 20 leaves loading on until an emptier page arrives.
				if(photos.size() < pageSize){
					adapter.setAllLoaded(true);
				}
				adapter.notifyDataSetChanged();
			} 

			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_gallery_view);
		viewPager = (ViewPager) findViewById(R.id.imagePage);
		
		// Expects the extras id, pagesize, mode, photodata and position.
		Bundle bundle = this.getIntent().getExtras();
		identify = bundle.getLong("id");
		pageSize = bundle.getInt("pagesize");
		mode = bundle.getInt("mode");
		
		ArrayList<PhotoInfo> photos = bundle.getParcelableArrayList("photodata");
		int position = bundle.getInt("position");
		adapter = new ImagePagerAdapter<PhotoInfo>(this);
		adapter.setLoadmoreHandle(this);
		adapter.addPhotos(photos);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(position);
	}

	@Override
	public void onLoadmore() {

		// The next page is one past the pages already covered, for example 40 photos with pageSize
		// 20 gives ceil(2.0)+1 = 3, and 45 photos gives ceil(2.25)+1 = 4.
		int nextPage = (int)Math.ceil(adapter.getCount() * 1.0d / pageSize) + 1;
		Pagination page = new Pagination(pageSize, nextPage);
		
		try {
			// A mode other than the two constants sends no request.
			if(mode == MODE_USER_PHOTO){
				UserRequest userReq = (UserRequest) ApplicationContext.getBean("userRequest");
				userReq.queryUserPhotoList(identify, page, mHandler);
			}else if(mode == MODE_GROUP_PHOTO){
				GroupRequest groupReq = (GroupRequest) ApplicationContext.getBean("groupRequest");
				groupReq.queryGroupPhotoList(identify, page, mHandler);				
			}
		} catch (NetworkException e) {
			Log.e("cn.altanor", "error when load more", e);
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

}
