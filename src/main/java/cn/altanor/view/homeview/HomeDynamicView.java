/*
 * Shows a pull-to-refresh list of dynamics inside a LinearLayout, backed by a local database cache
 * and a paged network request. The constructor inflates the layout, wires the listeners and fills
 * the list from the cache. onRefresh then either fetches a page over the network when the list is
 * empty or reloads the cache, and updates the unread banner. Network results arrive as Handler
 * messages whose what code picks the action: replacing or appending a page, removing a deleted
 * dynamic, or setting or clearing a praise. Rows, adapter and click listeners share mListItems and
 * find their item through the row position stored as each clicked view's tag.
 */
package cn.altanor.view.homeview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.DynamicListAdapter;
import cn.altanor.db.DynamicReplyAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.UserLocation;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.view.DynamicGalleryViewActivity;
import cn.altanor.view.PublishDynamicDetailActivity;
import cn.altanor.view.PublishNewDynamicActivity;
import cn.altanor.view.component.PullToRefreshView;
import cn.altanor.view.myview.UserSpaceActivity;
import cn.tornenia.party.R;

import com.amap.api.location.AMapLocation;
import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：班内动态列表
 * */

@SuppressLint("NewApi")
public class HomeDynamicView extends LinearLayout{
	
	/** TAG */
	private final String Tag = HomeDynamicView.class.getSimpleName();
	private DisplayImageOptions imageOptions;
	/** 列表 */
	private ListView mListView = null;
	/** 数据列表数据 */
	private List<DynamicInfo> mListItems;
	/** 数据列表适配器 */
	private DynamicAdapter mdynamicAdapter;
	/**班内动态存取*/
	private DynamicListAdapter mDynamicListAdapter;
	/**
	 * Holds the comment and praise lists of each dynamic; savaDataToDB and clearDataFromDB keep it
	 * in step with mDynamicListAdapter.
	 */
	private DynamicReplyAdapter mdynamicReplyAdapter;
	
	/** 未读动态提示 */
	private Button mUnread_dynamicInfo;
	/**
	 * Shown and hidden together with mUnread_dynamicInfo, and both open the publish screen through
	 * the same listener.
	 */
	private ImageView mUnread_dynamicInfo_img;
	private static final String has = "您有";
	private static final String message = "条新消息";
	
	/**
	 * Page size and current page index for queryDynamicInfoList; the constructor sets 20 per page
	 * from page 1, a footer pull advances it, and network failures during a footer load step it
	 * back by one.
	 */
	private Pagination mPage = new Pagination();
	private PullToRefreshView mpullToRefreshView;
	/** 上下文 */
	private Context mcontext;
	private RecommAndDynamicRequest mRecAndDynReq;
	/**
	 * Whether the pending query replaces the list (header pull) or appends the next page (footer
	 * pull); the handler and the error paths both read it to stop the matching header or footer
	 * animation.
	 */
	private EnumRefresh mRefreshFlag;
	/**
	 * Set only by a comment-button click and cleared after each detail launch, so a plain row
	 * click always passes false.
	 */
	private boolean isOpenSoftInput = false;
	
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** 屏幕高度 */
	private int mScreenHeight = 0;
	
	private RelativeLayout mbtn_photoCountRela;
	
	/**
	 * Row position recorded by praiseDynamicItem; the send-reply and delete-reply results change
	 * the item at this index once it is in range.
	 */
	private int indexOfList;
	
	/**
	 * Set when a delete is requested, then recomputed in the handler from mDeleteInfoid.
	 */
	private int indexOfDelete;
	private long mDeleteInfoid;
	
	/** 当前点赞动态信息 */
	private DynamicInfo mPariseDynamicInfo = null;
	/**
	 * Set when a page returns fewer items than the page size, for example 7 items when count is
	 * 20; a footer pull then only shows the no-more toast, and a header pull clears it.
	 */
	private boolean isLoadAll=false;
	
	/** 完成刷新初始化动态列表 */
	private static final int ID_queryDynamicInfoList = 10802;
	/** 完成删除动态回复 */
	private static final int ID_deleteDynamicReply = 10808;
	/** 完成删除动态 */
	private static final int ID_deleteDynamicInfo = 10805;
	/** 完成发送动态回复 */
	private static final int ID_sendDynamicReply = 10806;

	/**
	 * 首页：班内动态列表 构造
	 * */
	public HomeDynamicView(Context context) {
		super(context);
		// Attaching to this view is what lets initView find the list, banner and refresh views
		// with findViewById.
		LayoutInflater.from(context).inflate(R.layout.activity_home_dynamic, this,true);
		this.mcontext = context;
		mScreenWidth = UIHelper.getScreenWidth(context);
		mScreenHeight = UIHelper.getScreenHeight(context);
		
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
		mPage.setCount(20);
		mPage.setPage(1);
		// initView must run before initData, because loadDataFromDB uses the database adapter,
		// mListItems and mdynamicAdapter that initView creates.
		initView();
		initData();
	}
	
	/** 完成动作处理 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 完成刷新初始化动态列表
			if (msg.what == ID_queryDynamicInfoList) {
				System.out.println("ID_queryDynamicInfoList");
				// arg1 is the done code; only 0 touches the list and cache, any other code just
				// stops the header or footer animation.
				int donecode = (Integer) msg.arg1;
				@SuppressWarnings("unchecked")
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>) msg.obj;
				if(donecode == 0) {
					switch(mRefreshFlag) {
						case REFRRESH: {
							// Memory and cache are both emptied before saving, so after a full
							// refresh the cache holds only the newly fetched page.
							mListItems.clear();
							clearDataFromDB();
							savaDataToDB(recInfoList);
							mListItems.addAll(recInfoList);
							mpullToRefreshView.onHeaderRefreshComplete();
						}
						break;
						// A next-page load appends to both the cache and the list without
						// clearing, so earlier pages stay.
						case REFRESH_INCREASE: {
							savaDataToDB(recInfoList);
							mListItems.addAll(recInfoList);
							mpullToRefreshView.onFooterRefreshComplete();
						}break;
					}
					mdynamicAdapter.notifyDataSetChanged();
					// Compares the page just received with the page size to decide that no further
					// pages exist.
					if(recInfoList.size() < mPage.getCount()){
						isLoadAll = true;
					}
				} else {
					switch(mRefreshFlag) {
						case REFRRESH:
							mpullToRefreshView.onHeaderRefreshComplete();
							break;
						case REFRESH_INCREASE:
							mpullToRefreshView.onFooterRefreshComplete();
							break;
					}
				}
			} else if(msg.what == ID_deleteDynamicInfo){
				int donecode = (Integer) msg.arg1;
				if(donecode == 0){
					// The list may have changed since the delete request was sent, so the row is
					// looked up again by the id of the deleted dynamic.
					indexOfDelete = -1;
					for(int i = 0; i < mListItems.size(); i++) {
						if(mListItems.get(i) != null && mListItems.get(i).getInfoid() == mDeleteInfoid) {
							indexOfDelete = i;
							break;
						}
					}
					if(indexOfDelete>=0 && indexOfDelete < mListItems.size()){
						DynamicInfo dynamicInfo = mListItems.get(indexOfDelete);
						if(dynamicInfo != null) {
							// The cached copy is removed along with the in-memory row so a later
							// loadDataFromDB does not bring it back.
							deleteDynamicLocalData(dynamicInfo.getInfoid());
						}
						mListItems.remove(indexOfDelete);
						mListView.setAdapter(mdynamicAdapter);
						mdynamicAdapter.notifyDataSetChanged();
					}
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_delete_dynamic));
				}
				else if(donecode == 108051){
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			} else if(msg.what == ID_sendDynamicReply) {
				System.out.println("ID_sendDynamicReply");
				int donecode = (Integer) msg.arg1;
				if(donecode == 0) {
					// arg2 carries the new reply id; storing it as praiseid makes the row show the
					// liked icon, since getView checks praiseid != 0, and the cache row gets the
					// same id.
					int replyid = (Integer) msg.arg2;
					if(indexOfList>=0 && indexOfList < mListItems.size()){
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null) {
							Log.i(Tag, " ID_sendDynamicReply = " +replyid);
							updateDynamicLocalData(dynamicInfo.getInfoid(),replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setPraise(dynamicInfo.getPraise()+1);
						mdynamicAdapter.notifyDataSetChanged();
					}
				} else if(donecode == 108061) {
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_dynamic_not_exist));
				} else if(donecode == 108062) {
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_dynamic_deleted));
				} else if(donecode == 108063) {
					// 点赞次数超限时不提示
				} else if(donecode == 108064) {
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_dynamic_illgal));
				}
			} else if(msg.what == ID_deleteDynamicReply) {
				System.out.println("ID_deleteDynamicReply");
				int donecode = (Integer) msg.arg1;
				if(donecode == 0) {
					if(indexOfList>=0 && indexOfList < mListItems.size()){
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null) {
							updateDynamicLocalData(dynamicInfo.getInfoid(), 0);
						}
						// Resetting praiseid to 0 switches the row back to the normal icon, and
						// the cache row is reset the same way.
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setPraise(dynamicInfo.getPraise()-1);
						mdynamicAdapter.notifyDataSetChanged();
					}
				}
			} else if(msg.what == 1011
					&&msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
				UIHelper.showToast(mcontext, R.string.network_disabled);
				switch(mRefreshFlag) {
				case REFRRESH:
					mpullToRefreshView.onHeaderRefreshComplete();
					break;
				case REFRESH_INCREASE:
					mPage.setPage(mPage.getPage()-1);
					mpullToRefreshView.onFooterRefreshComplete();
					break;
				}
			}
		}
	};
	
	/** 班内动态项点击事件 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			
			// getView stores the row position as the row view's tag, which is how the clicked item
			// is found.
			gotoDynamicDetailActivity(v);
		}
	};
	
	/** 未读班内动态点击事件 */
	private OnClickListener mUnreadClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The banner is hidden at once; onRefresh shows it again if the stored unread count is
			// still nonzero.
			mUnread_dynamicInfo.setVisibility(View.GONE);
			mUnread_dynamicInfo_img.setVisibility(View.GONE);
			
			Intent intent = new Intent(mcontext,PublishNewDynamicActivity.class) ;
			intent.putExtra("flag", "HomeDynamicView");
			mcontext.startActivity(intent);
		}
	};
	
	/** 班内动态相关按钮点击事件 */
	private OnClickListener mDynamicItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view handled here got its row position as its tag in getView, which the called
			// methods read back.
			switch(v.getId()) {
				case R.id.user_head: // 点击头像进入个人中心页面
					gotoUserSpace(v);
					break;
				case R.id.bt_delete_dynamic: // 删除班内动态
					deleteDynamic(v);
					break;
				case R.id.btn_comment: // 点击评论进入动态详情页面
					// The flag must be set before the call, since gotoDynamicDetailActivity passes
					// it to the detail screen and then clears it.
					isOpenSoftInput = true;
					gotoDynamicDetailActivity(v);
					break;
				case R.id.btn_praise: // 点赞
					MobclickAgent.onEvent(mcontext, "Event_Praise");
					praiseDynamicItem(v);
					break;
			}
		}

		
	};
	
	/** 动态图片点击事件 */
	private OnClickListener dynamicClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoGalleryViewActivty(v);
		}
	};
	
	/** 删除班内动态 */
	private void deleteDynamic(View v) {
		// Both the position and the id are kept; the handler relocates the row by id, so the
		// delete still hits the right item if rows shift. If the request throws, only a toast is
		// shown.
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null) {
			try {
				indexOfDelete = position;
				mDeleteInfoid = dynamicInfo.getInfoid();
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(),mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mcontext, R.string.network_disabled);
			}
		}
	}
	
	/** 进入个人中心页面 */
	private void gotoUserSpace(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null) {
			Intent intent = new Intent(mcontext, UserSpaceActivity.class);
			intent.putExtra("userid", dynamicInfo.getUserid());
			// The user space screen is opened with isClub false.
			intent.putExtra("isClub", false);
			mcontext.startActivity(intent);
		}
	}
	/**
	 * 进入动态详情界面 
	 * */
	private void gotoDynamicDetailActivity(View v) {
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null) {
			Intent intent = new Intent(mcontext, PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", dynamicInfo.getInfoid());
			intent.putExtra("userid", dynamicInfo.getUserid());
			intent.putExtra("username", dynamicInfo.getUsername());
			intent.putExtra("isEnterSpace", true);
			intent.putExtra("isOpenSoftInput", isOpenSoftInput);
			mcontext.startActivity(intent);
			/** 将点击评论标志位 恢复 [false] */
			isOpenSoftInput = false;
		}
	}
	/**
	 * 进入图库模式
	 * */
	private void gotoGalleryViewActivty(View v) {

		
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null) {
			// With a big URL list every URL is passed as "photolist"; without one the random image
			// value is passed as "photoid".
			String[] photoArray = dynamicInfo.getBigUrlList();
			ArrayList<String> photoList = new ArrayList<String>();
			Intent intent = new Intent(mcontext, DynamicGalleryViewActivity.class);
			if(photoArray != null) {
				for(int i=0; i<photoArray.length; i++) {
					photoList.add(photoArray[i]);
				}
				intent.putStringArrayListExtra("photolist", photoList);
			} else {
				photoList.add(dynamicInfo.getRandomImage()+"");
				intent.putExtra("photoid",dynamicInfo.getRandomImage());
			}
			mcontext.startActivity(intent);
		}
	}
	
	/** 点赞 */
	private void praiseDynamicItem(View v) {
		
		// Records the row so the handler's send-reply branch can update the praise icon and count
		// of this item when the result arrives.
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null) {
			indexOfList = position;
			try {
				mRecAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(),dynamicInfo.getUserid(),0,"",mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mcontext, R.string.network_disabled);
			}	
		}
	}
	
	/** 从本地数据库获取点赞标识 */
	private int getPraiseid(long infoid) {
		// The adapter is opened and closed around each access; -1 means no cached row, as opposed
		// to 0 for a cached row without a praise.
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid);
		mDynamicListAdapter.close();
		return dynamicInfo != null ? dynamicInfo.getPraiseid() : -1;
	}
	
	/**
	 * Writes the reply id into the cached row as its praise marker; the delete-reply branch passes
	 * 0 to clear it.
	 */
	private void updateDynamicLocalData(long infoid, int replyid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.updateDynamicInfo(infoid, replyid);
		mDynamicListAdapter.close();
	}
	/** 删除本地数据库中的一条动态 */
	private void deleteDynamicLocalData(long infoid) {
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid);
		mDynamicListAdapter.close();
	}
	
	/**
	 * 
	 * 手机上拉刷新，下拉刷新视图
	 * */
	private void initView() {
		
		mDynamicListAdapter = new DynamicListAdapter(mcontext);
		mdynamicReplyAdapter = new DynamicReplyAdapter(mcontext);
		
		// 未读动态提示
		mUnread_dynamicInfo = (Button) findViewById(R.id.btn_unread_dynamicinfo);
		mUnread_dynamicInfo_img = (ImageView) findViewById(R.id.btn_unread_dynamicinfo_photo);
		mUnread_dynamicInfo.setOnClickListener(mUnreadClickListener);
		mUnread_dynamicInfo_img.setOnClickListener(mUnreadClickListener);
		// The banner stays hidden until onUnreadDynmicInfo finds a nonzero unread count.
		mUnread_dynamicInfo.setVisibility(View.GONE);
		mUnread_dynamicInfo_img.setVisibility(View.GONE);
		  
		mListItems = new ArrayList<DynamicInfo>();
		// The adapter wraps mListItems itself, so changing that list and calling
		// notifyDataSetChanged redraws the rows.
		mdynamicAdapter = new DynamicAdapter(mcontext, R.layout.activity_home_dynamic_list_item, mListItems);
		mListView = (ListView) findViewById(R.id.dynamic_listview);
		mListView.setAdapter(mdynamicAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mpullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_dynamic_refresh);
		mpullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
					// A header pull only switches the mode and clears isLoadAll; the query itself
					// is started by the location callback below.
					mRefreshFlag = EnumRefresh.REFRRESH;
					isLoadAll=false;
			}
		});
		mpullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener(){
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if(isLoadAll){
					Toast.makeText(mcontext, mcontext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
					mpullToRefreshView.onFooterRefreshComplete();
				}else{
					mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
					// The page is advanced before querying; a failed request steps it back.
					mPage.setPage(mPage.getPage()+1);
					queryDynamicInfoList();
				}
			}
		});

		mpullToRefreshView.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {
			@Override
			public void onLocation(AMapLocation location) {
				// Each location update restarts at page 1, and the query runs in whatever mode
				// mRefreshFlag holds, a full refresh after a header pull.
				mPage.setPage(1);
				queryDynamicInfoList();
			}
		});
	}
	/**
	 * 
	 * 初始化数据
	 * */
	private void initData() {
		// Only the cache is read at startup; the network is first queried from onRefresh or a
		// pull.
		loadDataFromDB();
	}
	
	/** 从本地数据库加载数据 */
	private void loadDataFromDB() {
		mDynamicListAdapter.open();
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList();
		mDynamicListAdapter.close();
		// The cached rows replace whatever is in the list, so the view shows exactly the cache.
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mdynamicAdapter.notifyDataSetChanged();
	}
	
	// 清除所有保存的动态信息的实现
	private void clearDataFromDB() {
		// The cached dynamics are read first because their comment and praise lists are needed to
		// delete the matching replies; after clearAll those lists could no longer be read.
		mDynamicListAdapter.open();
		// 查询所有动态实体
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList();
		// 删除所有动态实体的回复
		mdynamicReplyAdapter.open();
		for(DynamicInfo dynamicInfo:dynamicInfoList) {
			//删除消息列表里的信息 
			mdynamicReplyAdapter.deleteDynamicReplyByInfoid(dynamicInfo.getCommentsList(), 1);
			mdynamicReplyAdapter.deleteDynamicReplyByInfoid(dynamicInfo.getPraisesList(), 1);
		}
		
		mDynamicListAdapter.clearAll();
		mDynamicListAdapter.close();
		mdynamicReplyAdapter.close();
	}
	
	/* 保存新的动态及回复 */
	private void savaDataToDB(List<DynamicInfo> dynamicInfosList) {

		// Dynamics are saved first, then the comment and praise lists of each one through the
		// reply adapter.
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList);
		mDynamicListAdapter.close();

		mdynamicReplyAdapter.open();
		for(DynamicInfo dynamicInfo:dynamicInfosList) {
			mdynamicReplyAdapter.saveNewDynamicMsg(dynamicInfo.getCommentsList());
			mdynamicReplyAdapter.saveNewDynamicMsg(dynamicInfo.getPraisesList());
		}
		mdynamicReplyAdapter.close();
	}
	
	/**
	 * 刷新
	 * */
	public void onRefresh() {
		
		// An empty list shows the spinner and fetches the current page from the network; otherwise
		// only the cache is reloaded and no request is made. The unread banner is updated in both
		// cases.
		if(mListItems.size()==0){
			mpullToRefreshView.setRefreshing();
			queryDynamicInfoList();
		}
		else 
			loadDataFromDB();
		onUnreadDynmicInfo();
	}
	
	// 显示未读动态数
	private void onUnreadDynmicInfo() {
		
		// The count comes from shared preferences and defaults to 0, which hides the banner.
		int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT,0);
		if(dynamic_count != 0) {
			mUnread_dynamicInfo.setVisibility(View.VISIBLE);
			mUnread_dynamicInfo_img.setVisibility(View.VISIBLE);
			
			String count = String.valueOf(dynamic_count);
			int spanColor = this.getResources().getColor(R.color.color_E84645);
			SpannableStringBuilder spanStrContent = new SpannableStringBuilder();
			spanStrContent.append(has);
			spanStrContent.append(count);
			spanStrContent.append(message);
			
			ForegroundColorSpan span_1 = new ForegroundColorSpan(spanColor);
			// The color span covers just the digits: with count 12 and a two-character prefix, it
			// runs from 2 to 4.
			spanStrContent.setSpan(span_1, has.length(), has.length()+count.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			mUnread_dynamicInfo.setText(spanStrContent);
		} else {
			mUnread_dynamicInfo.setVisibility(View.GONE);
			mUnread_dynamicInfo_img.setVisibility(View.GONE);
		}
	}
	
	/** 刷新初始化动态列表 */
	private void queryDynamicInfoList() {
		// Longitude, latitude and the city code all come from the last known location; page size
		// and index come from mPage.
		double lng = SysInfo.getLastLocation().getLongitude();
		double lat = SysInfo.getLastLocation().getLatitude();
		UserLocation userLocation=UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode=userLocation.getCitycode();
		int count = mPage.getCount();
		int pageIndex = mPage.getPage();
		try {
			mRecAndDynReq.queryDynamicInfoList(lng,lat,citycode,count,pageIndex,mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mcontext, R.string.network_disabled);
			switch(mRefreshFlag) {
				case REFRRESH:
					mpullToRefreshView.onHeaderRefreshComplete();
					break;
				case REFRESH_INCREASE:
					mPage.setPage(mPage.getPage()-1);
					mpullToRefreshView.onFooterRefreshComplete();
					break;
			}
		}
	}
	
	private enum EnumRefresh {
		REFRRESH,
		REFRESH_INCREASE
	}
	
	/**
	 * 
	 * 			班内动态列表适配器
	 * */
	private class DynamicAdapter extends ArrayAdapter<DynamicInfo> {

		/**
		 * Layout used to inflate a new row when no recycled view is passed in.
		 */
		private int resourceId;

		public DynamicAdapter(Context context,int textViewResourceId, List<DynamicInfo> objects) {
			super(context, textViewResourceId, objects);
			resourceId = textViewResourceId;
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A recycled row is reused as is, so every field and listener below is set on each
			// bind.
			if(convertView == null) {

				convertView = LayoutInflater.from(mcontext).inflate(resourceId,null);
			}
			
			AQuery aq = new AQuery(convertView);
			// The item is read from mListItems, the same list the adapter wraps.
			DynamicInfo dynInfo = mListItems.get(position);
			
			Location loc = SysInfo.getLastLocation();
			// Shows the distance from the last known location to the point stored with the
			// dynamic.
			double dis = LocationUtility.getDistanceBetweenTwoPoint(loc.getLongitude(), loc.getLatitude(), dynInfo.getLng(), dynInfo.getLat());
			String distance = LocationUtility.formatDistance(dis);
			aq.id(R.id.user_location).text(distance);
			
			/** 加载用户头像 */
			if(!StringUtility.isBlank(dynInfo.getShead())){
				// The head image tag and listener are set on every bind; without a head path the
				// image is cleared.
				String imageUrl = FileUtility.getFileURL(dynInfo.getShead(), 2);
				ImageView imageView = aq.id(R.id.user_head).getImageView();
				// The tag lets gotoUserSpace find the item when the head image is clicked.
				aq.id(R.id.user_head).tag(position);
				imageView.setOnClickListener(mDynamicItemClickListener);
				ImageLoaderUtil.loadImageWithRound(imageView, dynInfo.getSex(), imageUrl);
			} else {
				aq.id(R.id.user_head).tag(position);
				aq.id(R.id.user_head).clicked(mDynamicItemClickListener);
				aq.id(R.id.user_head).getImageView().setImageDrawable(null);
			}
			
			/** 班内动态点赞 */
			if(dynInfo.getPraiseid() != 0) {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
			} else {
				aq.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
			}
			
			/** 加载班内动态相关信息用户名称、动态发表时间 */
			System.out.println("userid = "+dynInfo.getUserid());
			aq.id(R.id.user_name).text(UserHelper.unicode2UTF(dynInfo.getUsername()));
			
			String defineTime = DateUtility.getDefineTime(dynInfo.getTime());
			aq.id(R.id.user_time).text(defineTime);
			
			/** 点赞、评论设置监听事件 */
			aq.id(R.id.btn_praise).tag(position);
			aq.id(R.id.btn_comment).tag(position);
			aq.id(R.id.btn_praise).clicked(mDynamicItemClickListener);
			aq.id(R.id.btn_comment).clicked(mDynamicItemClickListener);
			
			/** 点赞数、评论数，超过10000时显示9999+ */
			String praiseCount = String.format(mcontext.getString(R.string.lb_dynamic_praised), dynInfo.getPraise());
			// Only counts above 10000 become "9999+". For example, 10000 itself still shows in
			// full, and 10001 shows "9999+".
			if(dynInfo.getPraise()>10000) {
				praiseCount = "9999+";
			}
			aq.id(R.id.praise_count).text(praiseCount);
			
			String commentCount = String.format(mcontext.getString(R.string.lb_dynamic_comment), dynInfo.getComment());
			if(dynInfo.getComment()>10000){
				commentCount = "9999+";
			}
			aq.id(R.id.comment_count).text(commentCount);
			
			/** 加载班内动态文字内容 */
			String resource = dynInfo.getResource();
			String content = dynInfo.getContent();
			
			// An empty resource shows the content text with expressions expanded by the given
			// pattern; with a resource, two fixed content values are replaced by placeholder
			// strings and any other content is shown the same way.
			if(resource.equals("")) {
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content),"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}
			else if(content.equals("图片")) {
				aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_photo_content));
			} else if(content.equals("更新头像")) {
				aq.id(R.id.user_dynamic_content).text(mcontext.getString(R.string.lb_head_content));
			} else {
				aq.id(R.id.user_dynamic_content).text(ExpressionUtil.getExpressionString(mcontext, UserHelper.unicode2UTF(content),"f:n(6[0-3]|[1-5][0-9]|[1-9])"));
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.dynamic_image);
			
			String[] urlList = dynInfo.getBigUrlList();
			
			// The image only appears when a big URL list exists; its length is shown as "(n)" and
			// only the first URL is loaded.
			if(urlList != null) {
				
				imageView.setVisibility(View.VISIBLE);
				
				aq.id(R.id.photos_count).text("("+urlList.length+")");
				String resize = dynInfo.getRessize();
				float imageHeight;
				float imageWidth;
				float scale;
				
				if(resize!=null){
					// The size string is split on the pipe character into height then width, e.g.
					// "300|400"; it is used only when exactly two parts result, and then sets the
					// placeholder background and crop scaling.
					String[] withAndHeight = resize.split("\\|");
					if(withAndHeight.length==2){
						imageHeight=Integer.parseInt(withAndHeight[0]);
						imageWidth=Integer.parseInt(withAndHeight[1]);
						int gap = UIHelper.dip2px(mcontext, 10);
						int layoutWidth = mScreenWidth - gap*2 ;
						scale = layoutWidth/imageWidth;
						imageView.setBackgroundResource(R.drawable.mypic);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
				}
				ImageLoaderUtil.loadImage(imageView, null, position, urlList[0]);
				
				// The image tag and click listener let gotoGalleryViewActivty find the item.
				aq.id(R.id.dynamic_image).tag(position);
				imageView.setOnClickListener(dynamicClickListener);
			} else {
				imageView.setVisibility(View.GONE);
			}
			// The delete button gets its tag and listener on every row.
			aq.id(R.id.bt_delete_dynamic).tag(position);
			aq.id(R.id.bt_delete_dynamic).clicked(mDynamicItemClickListener);
			
			// The row view carries its position too, for the list's item click listener.
			convertView.setTag(position);
			return convertView;
		}
		
		
	}
}
