/*
 * Shows a pull-to-refresh, load-more list of recommended users and reacts to taps on its rows. A
 * pull-to-refresh update resets paging to page 1, and a load-more request advances the page. Both
 * then go through queryPreferredList, which sends the last known location and the page to the
 * request bean and gets the reply back as a handler message. The handler keeps only type-0 entries
 * and either replaces or appends to mListItems, chosen by mRefreshFlag; the adapter renders from
 * that same list. Row clicks and greet buttons read the RecommendInfo stored as the view's tag to
 * open another activity.
 */
package cn.altanor.view.homeview;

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

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.ImageViewAsyncTask;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.entity.RecommendInfo;
import cn.altanor.entity.RecommendUser;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.view.GreetActivity;
import cn.altanor.view.component.LoadMoreListView;
import cn.altanor.view.component.PullToRefresh;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeRecommendView extends LinearLayout implements
		PullToRefresh.UpdateHandle, LoadMoreListView.LoadmoreHandle  {
	private Context context;
	private RecommAndDynamicRequest recommReq;
	// 0-refresh; 1-increase
	private EnumRefresh mRefreshFlag;
	/**
	 * The adapter holds this same list object, so it is only changed in place (clear/addAll);
	 * replacing the reference would leave the adapter showing stale rows.
	 */
	private List<RecommendInfo> mListItems;
	private PullToRefresh refresh;
	private LoadMoreListView listview = null;
	private RecommendAdapter adapter;
	/**
	 * Each request asks for 24 items per page, and page numbers start at 1.
	 */
	private Pagination page = new Pagination();

	private enum EnumRefresh {
		REFRRESH, REFRESH_INCREASE
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the view, so the reply
	 * is handled on that thread and may touch the list and widgets.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 10801: result of queryPreferredList
			if (msg.what == 10801) {
				refresh.endUpdate();
				@SuppressWarnings("unchecked")
				List<RecommendInfo> recInfoList = (ArrayList<RecommendInfo>) msg.obj;
				System.out.println("ID_queryPreferredList");
				// Only arg1 == 0 changes the list; any other value only ends the loading state and,
				// for load-more, steps the page back.
				if (msg.arg1 == 0) {
					// 这里获得推荐列表
					List<RecommendInfo> userItems = new ArrayList<RecommendInfo>();
					// Example: a reply with types [0, 1, 0] keeps the first and third entries, so
					// only two rows are added.
					for (int i = 0; i < recInfoList.size(); i++) {
						if (recInfoList.get(i).getType() == 0) {
							userItems.add(recInfoList.get(i));
						}
					}
					// mRefreshFlag was set by onUpdate or onLoadmore before the request, so it
					// tells whether this reply replaces the list (page 1) or appends the next
					// page.
					switch (mRefreshFlag) {
					case REFRRESH:
						refresh.endUpdate();
						mListItems.clear();
						mListItems.addAll(userItems);
						break;
					case REFRESH_INCREASE:
						listview.notifyLoadComplete();
						mListItems.addAll(userItems);
						break;
					}
					adapter.notifyDataSetChanged();
				} else if (mRefreshFlag == EnumRefresh.REFRESH_INCREASE) {
					listview.notifyLoadComplete();
					// This undoes the increment made in onLoadmore, so the next load-more asks for
					// the same page again; e.g. a failed page 3 goes back to 2, and the retry
					// requests 3.
					page.setPage(page.getPage() - 1);
				}
			}
		}
	};

	public HomeRecommendView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.activity_home_recommend,
				this, true);
		recommReq = (RecommAndDynamicRequest) ApplicationContext
				.getBean("reommAndDynaRequest");
		mRefreshFlag = EnumRefresh.REFRRESH;

		listview = (LoadMoreListView) findViewById(R.id.recommend_scroll_listview);
		listview.setLoadmoreHandle(this);

		mListItems = new LinkedList<RecommendInfo>();
		page.setCount(24);
		page.setPage(1);

		refresh = (PullToRefresh) findViewById(R.id.pull_recommend_scroll);
		refresh.setUpdateHandle(this);

		adapter = new RecommendAdapter(context,
				R.layout.activity_home_recommend_list_item, mListItems);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(recClickListener);
	}

	/**
	 * Public entry point; it only hands the start of an update to the PullToRefresh widget.
	 */
	public void onRefresh() {
		refresh.updateOnStart();
	}

	/**
	 * Required by UpdateHandle but left empty; queries take their position from SysInfo's last
	 * location instead of this argument.
	 */
	@Override
	public void onUpdate(Location location) {
	}

	/**
	 * 根据当前位置和分页取得推荐列表
	 */
	private void queryPreferredList() {
		// citycode is always 0. The result arrives as message 10801, and a NetworkException is
		// printed and ends the loading state.
		try {
			double lng = SysInfo.getLastLocation().getLongitude();
			double lat = SysInfo.getLastLocation().getLatitude();
			int citycode = 0;
			int count = page.getCount();
			int pageCur = page.getPage();
			recommReq.queryPreferredList(lng, lat, citycode, count, pageCur,
					mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			refresh.endUpdate();
			if (mRefreshFlag == EnumRefresh.REFRESH_INCREASE) {
				listview.notifyLoadComplete();
				page.setPage(page.getPage() - 1);
			}
		}
	}

	@Override
	public void onLoadmore() {
		// The flag must be set before the query because both the handler and the catch block read
		// it to pick append or rollback.
		mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
		page.setPage(page.getPage() + 1);
		queryPreferredList();
	}

	@Override
	public void onUpdate() {
		// Resetting to page 1 means the next load-more requests page 2.
		mRefreshFlag = EnumRefresh.REFRRESH;
		page.setPage(1);
		queryPreferredList();
	}

	@Override
	public void onCancel() {
		// Only ends the refresh indicator; the list, page and flag stay as they were.
		refresh.endUpdate();
	}

	private class RecommendAdapter extends ArrayAdapter<RecommendInfo> {

		private int resourceId;

		public RecommendAdapter(Context context, int textViewResourceId,
				List<RecommendInfo> objects) {
			super(context, textViewResourceId, objects);
			this.resourceId = textViewResourceId;
		}

		/**
		 * The position-aware overload shows the loaded head image stretched to the view; the
		 * two-argument overload does nothing.
		 */
		private ImageViewAsyncTask.ImgCallBack imgCallBack = new ImageViewAsyncTask.ImgCallBack() {

			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap,
					int position) {
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void resultImgCall(ImageView imageView, Bitmap bitmap) {
			}
		};

		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so every field of a reused row has to be set again on each call
			// or it keeps the previous user's data.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(resourceId,
						null);
			}
			AQuery aq = new AQuery(convertView);
			RecommendInfo recommendInfo = mListItems.get(position);
			int type = recommendInfo.getType();
			// recClickListener reads this tag to find the tapped item.
			convertView.setTag(recommendInfo);
			// 0-用户 1-俱乐部
			if (type == 0) {
				RecommendUser recommendUser = recommendInfo.getRecUsers();
				Location loc = SysInfo.getLastLocation();
				// Distance runs from the device's last known location to the recommended user's
				// coordinates and is shown as the formatted text.
				double dis = LocationUtility.getDistanceBetweenTwoPoint(
						loc.getLongitude(), loc.getLatitude(),
						recommendUser.getLng(), recommendUser.getLat());
				String distance = LocationUtility.formatDistance(dis);
				aq.id(R.id.user_location).text(distance);
				if (recommendUser.getUsername() != null) {
					aq.id(R.id.user_name).text(recommendUser.getUsername());
				}
				// 加载用户头像
				if (!StringUtility.isBlank(recommendUser.getShead())) {
					String imageUrl = FileUtility.getFileURL(recommendUser.getShead(), 2);
					ImageView imageView = aq.id(R.id.user_head).getImageView();
					// 使用缓存加载图片
					ImageLoaderUtil.loadImage(imageView, imgCallBack, position, new String[] { imageUrl });
				}
				// 打招呼按钮
				aq.id(R.id.btn_greet).clicked(greetClickListener);
				// The greet listener reads this tag to get the user id.
				aq.id(R.id.btn_greet).tag(recommendInfo);

				// 处理动态内容
				TextView user_recommend_content = aq.id(
						R.id.user_recommend_content).getTextView();
				HorizontalScrollView view = (HorizontalScrollView) convertView
						.findViewById(R.id.user_recommend_gallery);
				LinearLayout user_recommend_photos = (LinearLayout) convertView
						.findViewById(R.id.user_recommend_photos);
				String resource = recommendUser.getResource();
				String content = recommendUser.getContent();

				if (resource.equals("")) {
					// 没有资源图片，直接显示动态内容
					user_recommend_content.setText(ExpressionUtil
							.getExpressionString(context, content,
									"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				} else {
					if (content.equals("图片")) {
						// 用户只上传了新照片,而没有添加内容
						user_recommend_content
								.setText(context.getString(R.string.lb_photo_content));
					} else if (content.equals("更新头像")) {
						// 用户只修改了头像,而没有添加内容
						user_recommend_content
								.setText(context.getString(R.string.lb_head_content));
					} else {
						user_recommend_content
								.setText(context.getString(R.string.lb_photo_content));
					}
				}

				// 处理图片滑动条
				String[] urlList = recommendUser.getSmallUrlList();
				// Clearing first stops a recycled row from keeping the previous user's thumbnails
				// next to the new ones.
				user_recommend_photos.removeAllViews();
				if (urlList != null) {
					System.out.println("Length = " + urlList.length);
					for (int i = 0; i < urlList.length; i++) {
						ImageView imageView = new ImageView(context);
						// Each thumbnail is a 50dp square with 5px margins left and right, added
						// in urlList order.
						int height = UIHelper.dip2px(context, 50);
						int width = UIHelper.dip2px(context, 50);
						LayoutParams params = new LayoutParams(width, height);
						params.setMargins(5, 0, 5, 0);
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						user_recommend_photos.addView(imageView);
						// In AQuery's image(url, memCache, fileCache), this call uses the file
						// cache but not the memory cache.
						aq.id(imageView).image(urlList[i], false, true); 
					}
				}
			}

			return convertView;
		};
	}

	private OnClickListener greetClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			RecommendInfo recommendInfo = (RecommendInfo) v.getTag();
			if (recommendInfo.getType() == 0) {
				Intent intent = new Intent(getContext(),GreetActivity.class);
				// GreetActivity receives the recommended user's id under the "userid" extra.
				intent.putExtra("userid", recommendInfo.getRecUsers().getUserid());
				getContext().startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemClickListener recClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			System.out.println("id = " + id);
			RecommendInfo recUserInfo = (RecommendInfo) v.getTag();
			// 0-用户 1-俱乐部
			if (recUserInfo.getType() == 0) {
				Intent intent = new Intent();
				RecommendUser recuser = recUserInfo.getRecUsers();
				// Tapping the current user's own entry does nothing; any other user opens their
				// space with isClub set to false.
				if (recuser.getUserid() != SysInfo.getUserid()) {
					intent.setClass(getContext(), UserSpaceActivity.class);
					intent.putExtra("userid", recuser.getUserid());
					intent.putExtra("isClub", false);
					getContext().startActivity(intent);
				}
			}
		}
	};
}
