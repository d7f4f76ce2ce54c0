/*
 * Shows the dynamic posts of one user, whose id comes from the "tuserid" extra, in a
 * pull-to-refresh list. The list is first filled from the local database and then loaded page by
 * page from the server. Refresh and load-more both call queryDynamicInfoList, which sends an
 * asynchronous request whose result arrives in mHandler. The shared mRefreshFlag and mPage tell
 * the handler whether to replace or append rows, and how to step the page back on failure. Row
 * buttons carry their list position as a view tag, so the praise, comment, delete and gallery
 * actions look up the item in mListItems, and praise and delete results update both the list and
 * the local tables.
 */
package cn.altanor.view.myview;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.ExpressionUtil;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.LocationUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.DynamicListAdapter;
import cn.altanor.db.DynamicReplyAdapter;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.AccountRequest;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.view.BaseActivity;
import cn.altanor.view.DynamicGalleryViewActivity;
import cn.altanor.view.PublishDynamicDetailActivity;
import cn.altanor.view.PublishNewDynamicActivity;
import cn.altanor.view.component.PullToRefreshView;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class TargetDynamicActivity extends BaseActivity {
	private Context mcontext;
	private PullToRefreshView mRefreshView = null;
	private ListView mListView;
	private DynamicAdapter mDynamicAdapter;
	private DynamicListAdapter mDynamicListAdapter;
	private DynamicReplyAdapter mdynamicReplyAdapter;
	/**
	 * Paging state shared by refresh, load-more and the handler; initView sets a page size of 20
	 * and starts at page 1.
	 */
	private Pagination mPage = new Pagination();
	private List<DynamicInfo> mListItems;
	/**
	 * Tells the response paths which pull is in flight: REFRRESH replaces the rows and ends the
	 * header indicator, REFRESH_INCREASE appends rows and ends the footer indicator.
	 */
	private EnumRefresh mRefreshFlag;
	private RecommAndDynamicRequest mRecAndDynReq;
	
	private DynamicInfo mPariseDynamicInfo = null;
	/**
	 * Passed to the detail screen; the comment button sets it to true and a plain row tap sets it
	 * to false just before navigating.
	 */
	private boolean isOpenSoftInput = false;
	
	private int mScreenWidth = 0, mScreenHeight = 0;
	private boolean isFriend = false;
	/**
	 * Set once a page returns fewer rows than the page size; it blocks further load-more requests
	 * until onUpdate clears it.
	 */
	private boolean isLoadAll = false;
	/**
	 * Row of the last praise or delete request, read when its response arrives; the delete
	 * response recomputes it from mDeleteInfoid.
	 */
	private int indexOfList;
	/**
	 * Id of the item sent for deletion, used to find its row again when the response arrives.
	 */
	private long mDeleteInfoid;
	/**
	 * Owner of the listed posts; it is 0 when the intent has no "tuserid" extra.
	 */
	private long tuserid;
	private View mListViewheadVW;

	private UserInfoAdapter userInfoAdapter = new UserInfoAdapter(this);
	/**
	 * Local profile of tuserid; its id, name, head and sex are copied onto every received item,
	 * and getView uses its sex for the head image.
	 */
	private UserInfo mUserInfo;

	/**
	 * 初始化组件
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		mcontext = this;
		tuserid = getIntent().getLongExtra("tuserid", 0);
		// initView must run before initData, because loadLocalData notifies the adapter that
		// initView creates.
		getUserTagInfoListFromWS();
		initView();
		initData();
	}

	
	//从服务器返回全部的标签
	private void getUserTagInfoListFromWS() {
		// The blocking request runs on its own thread; its result is not read here, and a
		// NetworkException is only printed.
		Runnable tagTd = new Runnable() {
			public void run() {
				try {
					AccountRequest accountRequest = (AccountRequest) ApplicationContext
							.getBean("accountRequest");
					accountRequest.getUserTagInfoList();
				} catch (NetworkException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(tagTd).start();
	}

	/**
	 * 恢复时重新获取数据到列表
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so every showing of the screen, the first included,
		// shows the header indicator and reloads page 1 over the cached rows.
		mRefreshView.setRefreshing();
		onUpdate();
	}

	private void initView() {
		mDynamicListAdapter = new DynamicListAdapter(this);
		mdynamicReplyAdapter = new DynamicReplyAdapter(this);
		mRefreshView = (PullToRefreshView) findViewById(R.id.pull_dynamic_refresh);
		mListView = (ListView) findViewById(R.id.dynamic_listview);

		mListView.setOnItemClickListener(mItemClickListener);
		// Pulling down reloads page 1, and pulling up requests the next page.
		mRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						onUpdate();
					}
				});
		mRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						onLoadmore();
					}
				});
		// The same list instance is handed to DynamicAdapter, so later clear and addAll calls on
		// mListItems change what the adapter shows once it is notified.
		mListItems = new ArrayList<DynamicInfo>();
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest) ApplicationContext.getBean("reommAndDynaRequest");
		// The page size of 20 is also the threshold the handler uses to set isLoadAll.
		mPage.setCount(20);
		mPage.setPage(1);
		mDynamicAdapter = new DynamicAdapter(mcontext,
				R.layout.activity_home_dynamic_list_item, mListItems);
		mListView.setAdapter(mDynamicAdapter);
		// The history and delete buttons are shown only when the viewed user is the signed-in
		// user; for others the history button is gone and the delete button keeps its space while
		// invisible.
		if(tuserid != SysInfo.getUserid()){
			aq.id(R.id.btn_check_dynamichistory).gone();
			aq.id(R.id.bt_delete_dynamic).invisible();
		}else {
			aq.id(R.id.bt_delete_dynamic).visible();
			aq.id(R.id.btn_check_dynamichistory).visible();
		}
		aq.id(R.id.view_head_back).clicked(mDynamicItemClickListener);
		aq.id(R.id.btn_check_dynamichistory).clicked(mDynamicItemClickListener);
	}

	private void initData() {
		// Shows the cached posts of tuserid before the server answers.
		loadLocalData();

		mScreenWidth = UIHelper.getScreenWidth(this);
		mScreenHeight = UIHelper.getScreenHeight(this);
		// The local user table is opened only for these two reads and closed right after them.
		userInfoAdapter.open();
		mUserInfo = userInfoAdapter.queryById(tuserid, UserInfo.class);
		isFriend = userInfoAdapter.isFriend(tuserid, SysInfo.getUserid());
		userInfoAdapter.close();
	}

	/**
	 *  删除动态
	 */
	private void deleteDynamic(View v){
		// The position comes from the Integer tag that getView puts on the delete button.
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null){
			try {
				indexOfList = position;
				mDeleteInfoid = dynamicInfo.getInfoid();
				// The result arrives as message 10805 in mHandler; a NetworkException only shows a
				// toast and leaves the list unchanged.
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
		
	}
	/**
	 * 点击发送评论跳转到动态详情页
	 * 
	 * @param v
	 */
	private void gotoDynamicDetailActivity(View v) {
		// For a row tap v is the row view, whose tag getView also sets to the position, so the
		// comment button and the row share this path.
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		
		if (dynamicInfo != null) {
			Intent intent = new Intent(mcontext, PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", dynamicInfo.getInfoid());
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("username", dynamicInfo.getUsername());
			// The keyboard flag tells the detail screen whether to open the soft input, which is
			// true only when coming from the comment button.
			intent.putExtra("isEnterSpace", false);
			intent.putExtra("isOpenSoftInput", isOpenSoftInput);
			mcontext.startActivity(intent);
		}
	}

	/**
	 * 点击跳转到多张照片的页面
	 * 
	 * @param v
	 */
	private void gotoGalleryViewActivty(View v) {
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		String[] photoArray = dynamicInfo.getBigUrlList();
		if (dynamicInfo != null && photoArray != null) {
			// The big image urls are copied into an ArrayList because putStringArrayListExtra
			// takes an ArrayList<String>.
			ArrayList<String> photoList = new ArrayList<String>();
			for (int i = 0; i < photoArray.length; i++) {
				photoList.add(photoArray[i]);
			}
			Intent intent = new Intent(mcontext, DynamicGalleryViewActivity.class);
			intent.putStringArrayListExtra("photolist", photoList);
			mcontext.startActivity(intent);
		}
	}

	/**
	 * 点赞
	 * @param v
	 */
	private void praiseDynamicItem(View v) {
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if (dynamicInfo != null) {
			indexOfList = position;
			try {
				// The praise goes out as a reply with 0 and empty text; its response comes back as
				// message 10806, which stores the returned reply id as the praise id and adds one
				// to the count.
				mRecAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(), dynamicInfo.getUserid(), 0, "", mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}

	/**
	 * 获取存在指定动态中我的赞ID
	 * 
	 * @param infoid
	 * @return 赞ID，动态不存在时为-1
	 */
	private int getPraiseid(long infoid) {
		// The local table is opened just for the lookup; the result is -1 when no stored row has
		// this infoid, otherwise the stored praise id.
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid);
		mDynamicListAdapter.close();
		return dynamicInfo != null ? dynamicInfo.getPraiseid() : -1;
	}

	/**
	 * 更新动态内容（我的赞）
	 * 
	 * @param infoid
	 * @param replyid
	 */
	private void updateDynamicLocalData(long infoid, int replyid) {
		mDynamicListAdapter.open();
		// Stores replyid as the praise id of the local row; the unpraise response passes 0 to
		// clear it.
		mDynamicListAdapter.updateDynamicInfo(infoid, replyid);
		mDynamicListAdapter.close();
	}

	/**
	 * 删除动态内容
	 * 
	 * @param infoid
	 */
	private void deleteDynamicLocalData(long infoid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid);
		mDynamicListAdapter.close();
	}

	// 清楚本地的备份数据
	public void clearLocalData() {
		// 清除本地动态所有数据
		mDynamicListAdapter.open();
		// The comment and praise reply rows of every stored item are deleted before the item table
		// is cleared, and both adapters are closed only after clearAll.
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter
				.queryDynamicInfoList();
		mdynamicReplyAdapter.open();
		for (DynamicInfo dynamicInfo : dynamicInfoList) {
			mdynamicReplyAdapter.deleteDynamicReplyByInfoid(dynamicInfo
					.getCommentsList(), 1);
			mdynamicReplyAdapter.deleteDynamicReplyByInfoid(dynamicInfo
					.getPraisesList(), 1);
		}
		mDynamicListAdapter.clearAll();
		mDynamicListAdapter.close();
		mdynamicReplyAdapter.close();

	}

	public void savaToLocalData(List<DynamicInfo> dynamicInfosList) {
		mdynamicReplyAdapter.open();
		for (DynamicInfo dynamicInfo : dynamicInfosList) {
			// Each item is stamped with the viewed user's profile before saving, the same way the
			// handler stamps received pages.
			dynamicInfo.setUserid(mUserInfo.getUserid());
			dynamicInfo.setUsername(mUserInfo.getUsername());
			dynamicInfo.setShead(mUserInfo.getShead());
			dynamicInfo.setSex(mUserInfo.getSex());
			// Comments and praises go to the reply table first; the items themselves are saved
			// afterwards through the list adapter.
			mdynamicReplyAdapter.saveNewDynamicMsg(dynamicInfo.getCommentsList());
			mdynamicReplyAdapter.saveNewDynamicMsg(dynamicInfo.getPraisesList());
		}
		mdynamicReplyAdapter.close();
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList);
		mDynamicListAdapter.close();
	}

	public void updateToLocalData(List<DynamicInfo> dynamicInfosList) {
	}

	private void loadLocalData() {
		mDynamicListAdapter.open();
		// Only the posts of tuserid are read, in whatever order the adapter returns them.
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoListByUserid(tuserid);
		mDynamicListAdapter.close();
		// Clearing and refilling keeps the list instance that DynamicAdapter holds.
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mDynamicAdapter.notifyDataSetChanged();

	}

	public void onLoadmore() {
		// 增量加载
		if (isLoadAll) {
			Toast.makeText(this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
			mRefreshView.onFooterRefreshComplete();
		} else {
			mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
			// The page is advanced before sending, and the failure paths step it back; for
			// example, a failed page 3 returns to 2, so the next pull asks for 3 again.
			mPage.setPage(mPage.getPage() + 1);
			queryDynamicInfoList();
		}
	}

	public void onUpdate() {
		// 刷新
		mRefreshFlag = EnumRefresh.REFRRESH;
		// A refresh clears isLoadAll so that paging can go on after page 1.
		isLoadAll = false;
		mPage.setPage(1);
		queryDynamicInfoList();
		
	}

	private void queryDynamicInfoList() {
		int pageIndex = mPage.getPage();
		int pageCount = mPage.getCount();
		try {
			mRecAndDynReq.queryDynamicInfoList(tuserid, pageIndex, pageCount, mHandler);
		} catch (NetworkException e) {
			// A request that cannot be sent is undone like a failed response: the matching
			// indicator is closed, and for load-more the page increment is reverted.
			switch (mRefreshFlag) {
			case REFRRESH:
				mRefreshView.onHeaderRefreshComplete();
				break;
			case REFRESH_INCREASE:
				mRefreshView.onFooterRefreshComplete();
				mPage.setPage(mPage.getPage() - 1);
				break;
			}
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Binds each row from mListItems, the list the adapter was built with. Recycled convertViews
	 * keep old state, so every branch below sets both outcomes, such as visible or gone and liked
	 * or normal.
	 */
	private class DynamicAdapter extends ArrayAdapter<DynamicInfo> {
		private int resourceId;

		public DynamicAdapter(Context mcontext, int textViewResourceId,
				List<DynamicInfo> objects) {
			super(mcontext, textViewResourceId, objects);
			resourceId = textViewResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(resourceId, null);
			}
			
			AQuery aq = new AQuery(convertView);
			DynamicInfo dynInfo = mListItems.get(position);
			
			//隐藏本人的距离信息
			if(dynInfo.getUserid() == SysInfo.getUserid()){
				aq.id(R.id.ll_location).gone();
			}else {
				aq.id(R.id.ll_location).visible();
			}

			// The distance runs from the last stored location to the item's lng and lat, and is
			// then formatted for display.
			Location loc = SysInfo.getLastLocation();
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc
					.getLatitude(), dynInfo.getLng(), dynInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			aq.id(R.id.user_location).text(distance);
			
			// The head image is loaded only when the item has one, and the round loader is given
			// mUserInfo's sex rather than the item's.
			if (!StringUtility.isBlank(dynInfo.getShead())) {
				String headImgUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);
				ImageView imageView = aq.id(R.id.user_head).getImageView();
				ImageLoaderUtil.loadImageWithRound(imageView, mUserInfo.getSex(), headImgUrl);
			} 
			aq.id(R.id.user_name).text(UserHelper.unicode2UTF(dynInfo.getUsername()));
			
			
			// A non-zero praise id means the signed-in user has praised the item; 10806 sets it
			// and 10808 resets it to 0.
			if (dynInfo.getPraiseid() != 0) {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
			} else {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
			}
			String defineTime = DateUtility.getDefineTime(dynInfo.getTime());
			aq.id(R.id.user_time).text(defineTime);
			// The position tags let the click listener find the item in mListItems.
			aq.id(R.id.btn_praise).tag(position);
			aq.id(R.id.btn_comment).tag(position);
			aq.id(R.id.btn_praise).clicked(mDynamicItemClickListener);
			aq.id(R.id.btn_comment).clicked(mDynamicItemClickListener);
			String praiseCount = String.format(mcontext.getString(R.string.lb_dynamic_praised),dynInfo.getPraise());
			if (praiseCount != null) {
				// Only counts above 10000 are replaced: 12000 shows "9999+", while exactly 10000
				// still goes through the resource format.
				if (dynInfo.getPraise() > 10000) {
					praiseCount = "9999+";
				}
			}
			aq.id(R.id.praise_count).text(praiseCount);
			String commentCount = String.format(mcontext.getString(R.string.lb_dynamic_comment),dynInfo.getComment());
			if (commentCount != null) {
				if (dynInfo.getComment() > 10000) {
					commentCount = "9999+";
				}
				aq.id(R.id.comment_count).text(commentCount);
			}

			String resource = dynInfo.getResource();
			String content = dynInfo.getContent();
			// With an empty resource the content is text; the pattern handed to ExpressionUtil
			// matches "f:n" followed by a number from 1 to 63.
			if(resource.equals("")){
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}else{
				// With a resource, two fixed content strings are replaced by localized labels, and
				// any other content is shown as text with expressions.
				if(content.equals("图片")){
					aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_photo_content));
				}else if(content.equals("更新头像")){
					aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_head_content));
				}else{
					aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content), "f:n(6[0-3]|[1-5][0-9]|[1-9])"));
				}
			}

			String[] urlList = dynInfo.getBigUrlList();
			ImageView imageView =(ImageView) convertView.findViewById(R.id.dynamic_image);
			// Only the first big url is drawn, while the count shows all of them; for example,
			// three urls show "(3)".
			if (urlList != null) {
				imageView.setVisibility(View.VISIBLE);
				aq.id(R.id.photos_count).text("(" + urlList.length + ")");
				String resize = dynInfo.getRessize();
				// ressize is split on '|', so "640|480" gives two parts and switches the image to
				// center crop; any other form keeps the current scale type.
				if (resize != null) {
					String[] withAndHeight = resize.split("\\|");
					if (withAndHeight.length == 2) {
						float width = Integer.parseInt(withAndHeight[0]);
						float height = Integer.parseInt(withAndHeight[1]);
						float margin = UIHelper.dip2px(mcontext, 10.0f);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP); 
					}
				}
					ImageLoaderUtil.loadImage(imageView, null, position, new String[] { urlList[0] });
					aq.id(R.id.dynamic_image).tag(position);
					aq.id(R.id.btn_photoCount).tag(position);
					// The delete and photo-count buttons get their position tag and listener only
					// in rows that have photos.
					aq.id(R.id.bt_delete_dynamic).tag(position);
					aq.id(R.id.btn_photoCount).clicked(mDynamicItemClickListener);
					aq.id(R.id.bt_delete_dynamic).clicked(mDynamicItemClickListener);
					} else {
					imageView.setVisibility(View.GONE);
				}
			
			// An image tap opens the gallery for the row named by the dynamic_image tag set above.
			imageView.setOnClickListener(dynamicClickListener);
			// The row's own tag is read by gotoDynamicDetailActivity when the row is tapped.
			convertView.setTag(position);
			return convertView;
		}
	}

	// 消息处理器，处理通讯后的事件
	private Handler mHandler = new Handler() {
		// Created with the activity on the main thread, so it may touch views. msg.what picks the
		// request, and arg1 holds the result code, where 0 takes the success path.
		public void handleMessage(Message msg) {
			if (msg.what == 10813) {
				System.out.println("ID_queryDynamicInfoList_Target");
				int donecode = Integer.valueOf(msg.arg1);
				@SuppressWarnings("unchecked")
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>) msg.obj;
				// Stamping runs before the result code is checked, so msg.obj must be a list even
				// when the request failed.
				for (DynamicInfo dynamicInfo : recInfoList) {
					dynamicInfo.setUserid(mUserInfo.getUserid());
					dynamicInfo.setUsername(mUserInfo.getUsername());
					dynamicInfo.setShead(mUserInfo.getShead());
					dynamicInfo.setSex(mUserInfo.getSex());
				}
				if (donecode == 0) {
					switch (mRefreshFlag) {
					case REFRRESH:
						mRefreshView.onHeaderRefreshComplete();
						mListItems.clear();
						mListItems.addAll(recInfoList);
						break;
					case REFRESH_INCREASE:
						mRefreshView.onFooterRefreshComplete();
						mListItems.addAll(recInfoList);
						break;
					}
					mDynamicAdapter.notifyDataSetChanged();
					// 返回条数不足一页，说明已全部加载
					if (recInfoList.size() < mPage.getCount()) {
						isLoadAll = true;
					}
				} else {
					// A failed page closes its indicator, and for load-more steps back the page
					// that onLoadmore advanced.
					switch (mRefreshFlag) {
					case REFRRESH:
						mRefreshView.onHeaderRefreshComplete();
						break;
					case REFRESH_INCREASE:
						mRefreshView.onFooterRefreshComplete();
						mPage.setPage(mPage.getPage() - 1);
						break;
					}
				}
			} else if (msg.what == 10805) {
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					// The list may have been refreshed since the request was sent, so the row is
					// looked up again by the id of the deleted dynamic.
					indexOfList = -1;
					for (int i = 0; i < mListItems.size(); i++) {
						if (mListItems.get(i) != null && mListItems.get(i).getInfoid() == mDeleteInfoid) {
							indexOfList = i;
							break;
						}
					}
					// The row is removed, along with its local copy, only if it is still in the
					// list; the success toast shows either way.
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null){
							deleteDynamicLocalData(dynamicInfo.getInfoid());
						}
						mListItems.remove(indexOfList);
						mListView.setAdapter(mDynamicAdapter);
						mDynamicAdapter.notifyDataSetChanged();
					}
					UIHelper.showToast(mcontext,mcontext.getString(R.string.lb_publish_delete_dynamic));
				}else if(donecode == 108051){
					UIHelper.showToast(mcontext,mcontext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			} else if (msg.what == 10806) {
				System.out.println("ID_sendDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					// arg2 carries the new reply id, which becomes the item's praise id.
					int replyid = msg.arg2;
					// The row chosen by praiseDynamicItem is updated only while the index is still
					// inside the list.
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(),
									replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setPraise(dynamicInfo.getPraise()+1);
						mDynamicAdapter.notifyDataSetChanged();
					}
				}else if(donecode == 108061){
					UIHelper.showToast(mcontext,
							mcontext.getString(R.string.lb_dynamic_not_exist));
				}else if(donecode == 108062){
					UIHelper.showToast(mcontext,
							mcontext.getString(R.string.lb_dynamic_deleted));
				}else if(donecode == 108064){
					UIHelper.showToast(mcontext,
							mcontext.getString(R.string.lb_publish_dynamic_illgal));
				}
			} else if (msg.what == 10808) {
				// Reverses a praise: praise id 0 locally and in the list, count minus one, then a
				// toast.
				System.out.println("ID_deleteDynamicReply");
				int donecode = Integer.valueOf(msg.arg1);
				if (donecode == 0) {
					if (indexOfList >= 0 && indexOfList < mListItems.size()) {
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if (dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(), 0);
						}
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setPraise(dynamicInfo.getPraise()-1);
						mDynamicAdapter.notifyDataSetChanged();
						UIHelper.showToast(mcontext,
								mcontext.getString(R.string.lb_dynamic_praised_cancle));
					}
				}

			} else if (msg.what == 1011) {
				// Only the network-failure code is handled; it closes whichever indicator matches
				// mRefreshFlag.
				if (msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
					UIHelper.showToast(TargetDynamicActivity.this, R.string.network_disabled);
					switch (mRefreshFlag) {
					case REFRRESH:
						mRefreshView.onHeaderRefreshComplete();
						break;
					case REFRESH_INCREASE:
						mRefreshView.onFooterRefreshComplete();
						break;
					}
				}
			}
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
			// A plain row tap opens the detail screen without the keyboard.
			isOpenSoftInput = false;
			gotoDynamicDetailActivity(v);
		}
	};

	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.btn_praise:
				praiseDynamicItem(v);
				break;
			case R.id.bt_delete_dynamic:
				deleteDynamic(v);
				break;
			case R.id.btn_comment:
				// The comment button opens the same screen with the keyboard requested.
				isOpenSoftInput = true;
				gotoDynamicDetailActivity(v);
				break;
			case R.id.btn_check_dynamichistory:
				// The history button opens the publishing screen, with a flag naming this activity
				// as the caller.
				Intent intent = new Intent();
				intent.setClass(TargetDynamicActivity.this, PublishNewDynamicActivity.class);
				intent.putExtra("flag", "TargetDynamicActivity");
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener dynamicClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			gotoGalleryViewActivty(v);
		}
	};

	/**
	 * REFRRESH reloads from page 1, and REFRESH_INCREASE appends the next page.
	 */
	private enum EnumRefresh {
		REFRRESH, REFRESH_INCREASE
	}

}
