/*
 * Shows a pull-to-refresh, load-more list of recommendation entries, paged 24 at a time. Pulling
 * to refresh resets the shared Pagination to page 1 and reaching the list end advances it by one;
 * both record the request kind in mRefreshFlag before calling queryPreferredList. The adapter
 * reads rows straight from mListItems and fills in only type-0 entries, each showing a user's
 * distance, name, avatar, text and a strip of thumbnails. Each row and its greet button carry the
 * entry as their tag, which the two click listeners read to open a user's space or the greet
 * screen.
 */
package cn.tornenia.view.homeview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ExpressionUtil;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.ImageViewAsyncTask;
import cn.tornenia.common.util.LocationUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.RecommendInfo;
import cn.tornenia.entity.RecommendUser;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.common.GreetActivity;
import cn.tornenia.view.component.LoadMoreListView;
import cn.tornenia.view.component.PullToRefresh;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.androidquery.AQuery;

import java.util.LinkedList;
import java.util.List;

public class HomeRecommendView extends LinearLayout implements
		PullToRefresh.UpdateHandle, LoadMoreListView.LoadmoreHandle {
	private RecommAndDynamicRequest recommReq;

	private PullToRefresh refresh;// 刷新要素
	private LoadMoreListView listview = null;
	private Context context;
	/**
	 * The same list instance is handed to RecommendAdapter, and getView indexes it directly, so
	 * entries must be changed through this list for rows to show them.
	 */
	private List<RecommendInfo> mListItems;
	/**
	 * Distinguishes a first-page request (REFRRESH) from a next-page request (REFRESH_INCREASE);
	 * it is set before every queryPreferredList call.
	 */
	private EnumRefresh mRefreshFlag;
	private RecommendAdapter adapter;
	private Pagination page = new Pagination();

	public HomeRecommendView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(
				R.layout.activity_home_recommend, this, true);
		// Looked up by string key from the shared bean registry and cast to the request type.
		recommReq = (RecommAndDynamicRequest) ApplicationContext
				.getBean("reommAndDynaRequest");
		mRefreshFlag = EnumRefresh.REFRRESH;
		listview = (LoadMoreListView) this
				.findViewById(R.id.recommend_scroll_listview);
		listview.setLoadmoreHandle(this);
		mListItems = new LinkedList<RecommendInfo>();
		// Twenty-four entries per page, starting at page 1; onLoadmore advances the page and
		// onUpdate resets it.
		page.setCount(24);
		page.setPage(1);
		// 刷新
		refresh = (PullToRefresh) this.findViewById(R.id.pull_recommend_scroll);
		refresh.setUpdateHandle(this);
		// The adapter and this view share mListItems, so both see the same positions.
		adapter = new RecommendAdapter(context, R.layout.activity_home_recommend_list_item,
				mListItems);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(recClickListener);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Starts the refresh element's update from code rather than from a pull gesture.
		refresh.updateOnStart();
	}

	private void queryPreferredList() {

		
	}

	/**
	 * 加载更多
	 */
	public void onLoadmore() {
		mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
		// Example: after the first page is shown, page goes from 1 to 2 before the query is made.
		page.setPage(page.getPage() + 1);
		queryPreferredList();
	}

	public void onUpdate() {
		mRefreshFlag = EnumRefresh.REFRRESH;
		// Any earlier paging is discarded, so a pull after loading pages 1–3 asks for page 1
		// again.
		page.setPage(1);
		queryPreferredList();
	}

	@Override
	public void onUpdate(Location loc) {
	}

	public void onCancel() {
		refresh.endUpdate();
	}

	private enum EnumRefresh {
		REFRRESH, REFRESH_INCREASE;
	}

	private class RecommendAdapter extends ArrayAdapter<RecommendInfo> {

		private int resourceId;

		public RecommendAdapter(Context context, int textViewResourceId,
				List<RecommendInfo> objects) {
			super(context, textViewResourceId, objects);
			// Kept so getView can inflate the row layout itself.
			resourceId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so any view that getView does not set keeps what an earlier row
			// wrote into it.
			if(convertView == null)
				convertView = LayoutInflater.from(context).inflate(resourceId,null);
			
			AQuery aq = new AQuery(convertView);
			RecommendInfo recommendInfo = mListItems.get(position);
			int type = recommendInfo.getType();
			// The click listener for the list reads the entry back from this tag.
			convertView.setTag(recommendInfo);
			// Only type 0 is filled in; other types return the row as inflated or recycled.
			if (type == 0){
				RecommendUser recommendUser = recommendInfo.getRecUsers();
				/** 距离 */
				Location loc = SysInfo.getLastLocation();
				// Distance from the last stored device location to the recommended user, with
				// longitude passed before latitude for both points.
				double dis = LocationUtility.getDistanceBetweenTwoPoint(
						loc.getLongitude(), loc.getLatitude(),
						recommendUser.getLng(), recommendUser.getLat());
				String distance = LocationUtility.formatDistance(dis);
				aq.id(R.id.user_location).text(distance);

				/**昵称*/
				if (recommendUser.getUsername()!=null) {
					aq.id(R.id.user_name).text(recommendUser.getUsername());
				}
				
				/** 设置图片 */
				if (!StringUtility.isBlank(recommendUser.getShead())) {
					String imageUrl = FileUtility.getFileURL(
							recommendUser.getShead(), 2);
					ImageView imageView = aq.id(R.id.user_head).getImageView();
					// The avatar loads asynchronously, and imgCallBack sets the bitmap when it
					// arrives.
					ImageLoaderUtil.loadImage(imageView, imgCallBack, position,
							new String[]{imageUrl});
				}

				/** 设置撩他 */
				aq.id(R.id.btn_greet).clicked(greetClickListener);
				// greetClickListener reads the entry from this tag.
				aq.id(R.id.btn_greet).tag(recommendInfo);
				
				/** 内容 */
				TextView user_recommend_content = aq.id(
						R.id.user_recommend_content).getTextView();

				// 显示相册中照片
				HorizontalScrollView view = (HorizontalScrollView) convertView
						.findViewById(R.id.user_recommend_gallery);
				LinearLayout user_recommend_photos = (LinearLayout) convertView
						.findViewById(R.id.user_recommend_photos);
				String resource = recommendUser.getResource();
				String content = recommendUser.getContent();
				// With no resource, the text is passed through the expression pattern, which
				// matches "f:n" followed by a number from 1 to 63. With a resource, "更新头像" shows
				// the head-update label, and every other content shows the photo label.
				if (resource.equals("")) {
					user_recommend_content.setText(ExpressionUtil
							.getExpressionString(context, content,
									"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				} else {
					if (content.equals("图片")) {
						user_recommend_content.setText(context
								.getString(R.string.lb_photo_content));
					} else if (content.equals("更新头像")) {
						user_recommend_content.setText(context
								.getString(R.string.lb_head_content));
					} else {
						user_recommend_content.setText(context
								.getString(R.string.lb_photo_content));
					}
				}

				String[] urlList = recommendUser.getSmallUrlList();
				// Clearing first keeps a recycled row from piling up thumbnails from earlier
				// entries; with no URL list the strip stays empty.
				user_recommend_photos.removeAllViews();
				if (urlList == null)
					return convertView;

				System.out.println("Length = " + urlList.length);

				for (int i = 0; i < urlList.length; i++) {
					ImageView imageView = new ImageView(context);
					// Each thumbnail is a 50 dp square converted to pixels, with 5 px left and
					// right margins given in raw pixels.
					int height = UIHelper.dip2px(context, 50);
					int width = UIHelper.dip2px(context, 50);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							width, height);
					params.setMargins(5, 0, 5, 0);
					imageView.setLayoutParams(params);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					user_recommend_photos.addView(imageView);
					// AQuery's image(url, memCache, fileCache): the image is cached on file but
					// not in memory.
					aq.id(imageView).image(urlList[i], false, true);
				}
			}

			return convertView;
		}

		/**
		 * Receives bitmaps from ImageLoaderUtil and stretches each one to fill its view.
		 */
		private ImageViewAsyncTask.ImgCallBack imgCallBack = new ImageViewAsyncTask.ImgCallBack() {

			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {

			}

			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap,
					int position) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
			}
		};

	}

	/**
	 * Opens GreetActivity for the tagged entry's user, and only for type-0 entries.
	 */
	private OnClickListener greetClickListener = new OnClickListener() {
		public void onClick(View v) {
			RecommendInfo recommendInfo = (RecommendInfo) v.getTag();
			if(recommendInfo.getType()==0 ){
				Intent intent = new Intent(HomeRecommendView.this.getContext(), GreetActivity.class);
				intent.putExtra("userid",recommendInfo.getRecUsers().getUserid());
				HomeRecommendView.this.getContext().startActivity(intent);
			}
			
		}

	};

	/**
	 * Opens the tapped user's space from the row's tag.
	 */
	private AdapterView.OnItemClickListener recClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			System.out.println("id = " + id);
			RecommendInfo recUserInfo = (RecommendInfo) v.getTag();
			if(recUserInfo.getType() == 0 ){
				Intent intent = new Intent();
				RecommendUser recuser = recUserInfo.getRecUsers();
				// Tapping your own entry does nothing; other users open as a non-club space.
				if (recuser.getUserid() != SysInfo.getUserid()) {
					intent.setClass(context, UserSpaceActivity.class);
					intent.putExtra("userid", recuser.getUserid());
					intent.putExtra("isClub", false);
					context.startActivity(intent);
				}
			}
		}
	};
	
}
