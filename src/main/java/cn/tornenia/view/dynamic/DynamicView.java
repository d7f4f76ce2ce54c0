/*
 * Shows a pageable feed of DynamicInfo entries in a pull-to-refresh list, first from a local cache
 * and then from the server. Requests go out through RecommAndDynamicRequest with mHandler as the
 * callback. handleMessage applies each reply to the shared mListItems list, the cache and the
 * adapter, and mRefreshFlag decides whether a list reply replaces the feed or appends a page. Row
 * buttons send praise or delete requests or open the detail, profile or share screens, each
 * reading the row position from the view tag. While the user drags, videos that leave the visible
 * area are paused.
 */
package cn.tornenia.view.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserLocation;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.adapter.DynamicAdapter2;
import cn.tornenia.view.myview.UserSpaceActivity;

import com.amap.api.location.AMapLocation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.landerex.recorder.VideoPlayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class DynamicView extends LinearLayout {
	private final String Tag = "HomeDynamicView";
	private Context mContext;
	private PullToRefreshView mpullToRefreshView;
	private ListView mListView = null;
	/**
	 * The adapter is built around this same list object, so it is only ever changed in place
	 * (clear, addAll, remove) and then announced with notifyDataSetChanged; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private List<DynamicInfo> mListItems;
	/**
	 * Holds the page size (20, set in the constructor) and the current page index sent with every
	 * list query; the footer refresh increments the index and onQueryFailed rolls it back.
	 */
	private Pagination mPage = new Pagination();
	private enum EnumRefresh { 
		REFRRESH, REFRESH_INCREASE;
	}
	private DynamicAdapter2 mDynamicAdapter2;
	private RecommAndDynamicRequest mRecAndDynReq;
	private DynamicListAdapter mDynamicListAdapter;
	private RelativeLayout mbtn_photoCountRela;
	/**
	 * Read when a list reply or failure arrives, to choose between replacing the feed with the
	 * header indicator and appending with the footer indicator.
	 */
	private EnumRefresh mRefreshFlag;
	
	/**
	 * Set only by the comment button so that the detail screen opens with the keyboard; it is
	 * cleared again after that screen is launched.
	 */
	private boolean isOpenSoftInput = false;
	private DynamicInfo mPariseDynamicInfo = null;
	
	/**
	 * Becomes true when a page returns fewer rows than the page size; every path that restarts
	 * from page 1 clears it.
	 */
	private boolean isLoadAll = false;
	
	private DisplayImageOptions imageOptions;
	
	public DynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_home_dynamic, this, true);
		mContext = context;
		
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
		
		mPage.setCount(20);
		mPage.setPage(1);
		initView();
		loadDataFromDB();
	}
	
	/**
	 * Created by a field initializer, so it exists before the constructor body runs initView and
	 * passes it to the adapter. The no-argument Handler is bound to the Looper of the constructing
	 * thread, so replies run there and may touch the views.
	 */
	private Handler mHandler = new Handler()
	{ 
		@Override
		public void handleMessage(Message msg)
		{
			// 10802: dynamic list query result
			if(msg.what == Command.ID_queryDynamicInfoList)
			{
				System.out.println("ID_queryDynamicInfoList");

				int donecode = msg.arg1;
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>)msg.obj;
				
				// On success the pending query is marked finished before the list is changed, so a
				// later timeout message cannot roll the page index back again.
				if(donecode == 0)
				{
					isQuerying = false;
					switch(mRefreshFlag)
					{
					// A full refresh clears the cache before saving, so afterwards the cache holds
					// the first page plus any pages appended later.
					case REFRRESH:
						{
							mListItems.clear();
							//清空数据库数据
							clearDataFromDB();
							//加载最新数据并保存到数据库里面
							savaDataToDB(recInfoList);
							mListItems.addAll(recInfoList);
							mpullToRefreshView.onHeaderRefreshComplete();
							mDynamicAdapter2.notifyDataSetChanged();
							// Scrolls back to the top, because the new first page replaces
							// whatever the user had scrolled to.
							mListView.setSelection(0);
						}
						break;

					// Appends the next page to both the cache and the in-memory list, keeping
					// their order the same.
					case REFRESH_INCREASE:
						{
							//加载最新数据并保存到数据库里面
							savaDataToDB(recInfoList);
							mListItems.addAll(recInfoList);
							mpullToRefreshView.onFooterRefreshComplete();
							mDynamicAdapter2.notifyDataSetChanged();
						}
						break;

					default:
						break;
					}
					//如果返回记录数小于请求数，表示已经加载完毕
					if(recInfoList.size()< mPage.getCount()){
						isLoadAll = true;
					}
				}
				else
				{
					onQueryFailed();
				}
			}		
			// 10805: dynamic deleted
			else if(msg.what == Command.ID_deleteDynamicInfo)
			{
				int donecode = msg.arg1;
				
				if(donecode == 0)
				{
					// mDeleteInfoid is set just before each delete request. The row is found by
					// that id, since the list may have shrunk or been replaced since then.
					for(int i = 0; i < mListItems.size(); i++)
					{
						DynamicInfo dynamicInfo = mListItems.get(i);
						if(dynamicInfo != null && dynamicInfo.getInfoid() == mDeleteInfoid){
							// 删除本地动态信息
							deleteDynamicLocalData(dynamicInfo.getInfoid());
							mListItems.remove(i);
							mListView.setAdapter(mDynamicAdapter2);
							mDynamicAdapter2.notifyDataSetChanged();
							break;
						}
					}
					// The success toast is shown even when no row with that id is still in the
					// list.
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_delete_dynamic));
				}
				else if(donecode == 108051){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
			}
			// 10806: praise sent
			else if(msg.what == Command.ID_sendDynamicReply)
			{
				System.out.println("ID_sendDynamicReply");
				int donecode = msg.arg1;
				
				if(donecode == 0)
				{
					// On success the new praise id arrives in arg2; it is stored on the row and in
					// the cache, and the praise count goes up by one.
					int replyid = msg.arg2;

					// indexOfList is shared with deleteDynamic and is overwritten by each tap, so
					// a reply always updates whichever row was tapped last; the bounds check keeps
					// an index from a longer, older list from throwing.
					if((indexOfList >= 0) && (indexOfList < mListItems.size()))
					{
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null){
							updateDynamicLocalData(dynamicInfo.getInfoid(), replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise()+1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}
				else if(donecode == 108061){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_dynamic_not_exist));
				}
				else if(donecode == 108062){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_dynamic_deleted));
				}
				else if(donecode == 108063){
					// nothing to show for this code
				}
				else if(donecode == 108064){
					UIHelper.showToast(mContext, mContext.getString(R.string.lb_publish_dynamic_illgal));
				}
			}
			// 10808: praise removed
			else if(msg.what == Command.ID_deleteDynamicReply)
			{
				System.out.println("ID_deleteDynamicReply");
				int donecode = msg.arg1;
				
				if(donecode == 0)
				{
					// Undoing a praise stores 0 as the praise id in both the cache and the row and
					// lowers the count by one.
					if((indexOfList >= 0) && (indexOfList < mListItems.size()))
					{
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null){
							updateDynamicLocalData(dynamicInfo.getInfoid(), 0);
						}
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise()-1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}
			}
			// 1011: network unavailable
			else if(msg.what == Constants.REQUEST_TIME_OUT)
			{
				// Only the network-failure code ends the refresh state; other codes on this
				// message are ignored.
				if(msg.arg1 == Constants.DONECODE_FAILED_NETWORK)
				{
					UIHelper.showToast(mContext, R.string.network_disabled);
					onQueryFailed();
				}
			}
		}
	};
	
	/**
	 * 跳转第三方分享
	 */
	private void thirdShare(View v){
		// The adapter stores the row position as the tag of each button, and every row action
		// below reads it this way.
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null)
		{
			ShareInfo shareInfo = new ShareInfo();
			// For type 5 entries the link title is shared as the text, and for every other type
			// the content is shared.
			if(dynamicInfo.getType() == 5){
				shareInfo.setContent(dynamicInfo.getLinkTitle());
			}
			else{
				shareInfo.setContent(dynamicInfo.getContent());
			}
			shareInfo.setResource(dynamicInfo.getResource());
			shareInfo.setInfoid(dynamicInfo.getInfoid());
			shareInfo.setType(dynamicInfo.getType());
			shareInfo.setUsername(dynamicInfo.getUsername());
			// Both the share board and the window lookup cast mContext to Activity, so this view
			// must be inflated with an Activity context.
			CustomShareBoard shareBoard = new CustomShareBoard((Activity) mContext, shareInfo);
			shareBoard.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * indexOfList and mDeleteInfoid are written just before a request is sent and read by mHandler
	 * when its reply arrives.
	 */
	private int indexOfList;
	private long mDeleteInfoid;
	private void deleteDynamic(View v){
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null)
		{
			try {
				indexOfList = position;
				mDeleteInfoid = dynamicInfo.getInfoid();
				mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(), mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext, R.string.network_disabled);
			}
		}
	}
	
	private void gotoUserSpace(View v){
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null)
		{
			Intent data = new Intent(mContext, UserSpaceActivity.class);
			data.putExtra("userid", dynamicInfo.getUserid());
			data.putExtra("isClub", false);
			((Activity) mContext).startActivityForResult(data,0);
		}
	}
	
	/**
	 * 跳转到动态详情
	 */
	private void gotoDynamicDetailActivity(View v){
		int position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null)
		{
			Intent data = new Intent(mContext, PublishDynamicDetailActivity.class);
			data.putExtra("infoid", dynamicInfo.getInfoid());
			data.putExtra("userid", dynamicInfo.getUserid());
			data.putExtra("username", dynamicInfo.getUsername());
			// The caller receives the result under REQUEST_DYNAMIC_DETAIL_ACTIVITY.
			// isOpenSoftInput is passed and then reset, so a later plain row click opens the
			// detail screen without the keyboard.
			data.putExtra("isEnterSpace", true);
			data.putExtra("isOpenSoftInput", isOpenSoftInput);
			data.putExtra("flag", 2);
			((Activity) mContext).startActivityForResult(data, Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
			isOpenSoftInput = false;
		}
	}
	
	// 赞一个动态消息
	private void praiseDynamicItem(View v){
		int position = (Integer)v.getTag();
    	DynamicInfo dynamicInfo = mListItems.get(position);
    	if(dynamicInfo != null)
    	{
        	indexOfList = position;
        	try {
				// A NetworkException means the request was not sent, so only a toast is shown and
				// the row is left unchanged.
				mRecAndDynReq.sendDynamicReply(dynamicInfo.getInfoid(), dynamicInfo.getUserid(), 0, "", mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(mContext, R.string.network_disabled);
			}
    	}
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View v, int position,
				long arg3) {
			// Passes the whole row view, whose tag must also hold the position.
			gotoDynamicDetailActivity(v);
		}
		
	};
	
	private OnClickListener mDynamicItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.btn_praise:{
					MobclickAgent.onEvent(mContext, "Event_Praise");
					praiseDynamicItem(v);
				break;
				}
				case R.id.btn_comment:{
					// Set before the call because gotoDynamicDetailActivity copies the flag into
					// the intent and then clears it.
					isOpenSoftInput = true;
					gotoDynamicDetailActivity(v);
				break;
				}
				case R.id.bt_delete_dynamic:{
					deleteDynamic(v);
				break;
				}
				case R.id.btn_share:{
					thirdShare(v);
				break;
				}
				case R.id.user_head:{
					gotoUserSpace(v);
				break;
				}
			}
		}
	};
	
	/**
	 * Returns the cached praise id of an entry, or -1 when the entry is not in the cache.
	 */
	private int getPraiseid(long infoid){
    	mDynamicListAdapter.open();
    	DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid, 2);
		mDynamicListAdapter.close();
		if(dynamicInfo != null){
			return dynamicInfo.getPraiseid();
		}
		return -1;
	}
    	
    /**
     * Every cache helper opens the DB adapter, makes one call and closes it again. They all pass
     * the same constant 2, so they all read and write the same stored set.
     */
    private void updateDynamicLocalData(long infoid, int praiseid){
    	mDynamicListAdapter.open();
    	mDynamicListAdapter.updateDynamicInfo(infoid, praiseid, 2);
    	mDynamicListAdapter.close();
	}
    
    private void deleteDynamicLocalData(long infoid){
    	mDynamicListAdapter.open();
    	mDynamicListAdapter.deleteDynamicInfo(infoid, 2);
    	mDynamicListAdapter.close();
	}
    
    private void initView(){
    	mDynamicListAdapter = new DynamicListAdapter(mContext);
    	mListItems = new ArrayList<DynamicInfo>();
    	// The adapter gets both the click listener and the request object with mHandler, so
    	// replies to requests it sends also arrive in handleMessage.
    	mDynamicAdapter2 = new DynamicAdapter2(mContext, mListItems);
		mDynamicAdapter2.seOnClickListener(mDynamicItemClickListener);
		mDynamicAdapter2.setVideoInfo(mRecAndDynReq, mHandler);
		
    	mListView = (ListView) findViewById(R.id.dynamic_listview);
		mListView.setAdapter(mDynamicAdapter2);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mpullToRefreshView = (PullToRefreshView) findViewById(R.id.pull_dynamic_refresh);
        // Location is not needed for the first pull; onRefresh turns it on later.
        mpullToRefreshView.setLocationNeed(false);
        mpullToRefreshView.setRefreshing();
        mpullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// A header pull only resets state here; in this class the query itself is sent
				// from the location callback, onRefresh or onRefreshByMe, each of which also
				// resets the page to 1.
				mRefreshFlag = EnumRefresh.REFRRESH;
				isLoadAll = false;
			}
		});
        mpullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				if(isLoadAll){
					Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
					mpullToRefreshView.onFooterRefreshComplete();
				}
				else{
					mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
					// The page index goes up before the query; if the query fails, onQueryFailed
					// moves it back down once.
					mPage.setPage(mPage.getPage() + 1);
					queryDynamicInfoList();
				}
			}
		});
        mpullToRefreshView.setLocationListener(new PullToRefreshView.OnUpdateLocationListener() {
			
			@Override
			public void onLocation(AMapLocation aMapLocation) {
				// A fix with a latitude or longitude of exactly 0 counts as no location: no query
				// is sent, and only the indicator for the current refresh mode is closed.
				if(aMapLocation.getLatitude() != 0 && aMapLocation.getLongitude() != 0){
					mPage.setPage(1);
					queryDynamicInfoList();
					
				}
				else{
					switch(mRefreshFlag)
	                {
	                case REFRRESH:
	                    mpullToRefreshView.onHeaderRefreshComplete();
	                    break;
	
	                case REFRESH_INCREASE:
	                	mpullToRefreshView.onFooterRefreshComplete();
	                    break;
	
	                default:
	                    break;
	                }
				}
			}
		});
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Stored so that onScroll can tell a finger drag apart from a fling or an idle
				// list.
				scrollState_ = scrollState;
			}
			
			@Override
			public void onScroll(final AbsListView listView, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// pause videos of items that are partly scrolled out of the list while the user drags
				if(scrollState_ == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL){
					int []lvLocation = new int[2];
					listView.getLocationOnScreen(lvLocation);
					for(int i = 0; i < listView.getChildCount(); i ++){
						int []location = new int[2];
						listView.getChildAt(i).getLocationOnScreen(location);
						// A child counts as partly hidden when its top is above the list top or
						// its bottom is below the list bottom. Example: with the list at y=200 and
						// height 1000 (bottom 1200), a child at y=1100 with height 300 ends at
						// 1400 and is handled.
						if(location[1] < lvLocation[1] || (lvLocation[1]+listView.getHeight() < listView.getChildAt(i).getHeight() + location[1])){
							// view type 1 is a video item
							if(mDynamicAdapter2.getItemViewType(i+firstVisibleItem) == 1){
								VideoPlayer player = (VideoPlayer) listView.getChildAt(i).findViewById(R.id.dynamic_video);
								if(player.getVisibility() == View.VISIBLE && player.isPlaying()){
									player.pause();
								}
							}
						}
					}
				}
			}
        	
        });
	}
    
    private int scrollState_ = 0;
    
    /**
     * Replaces the shown list with the cached entries so that something appears before the server
     * replies; the constructor and onRefresh call it.
     */
    public void loadDataFromDB(){
    	mDynamicListAdapter.open();
    	List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoList(2);
		mDynamicListAdapter.close();
		mListItems.clear();
		mListItems.addAll(dynamicInfoList);
		mDynamicAdapter2.notifyDataSetChanged();
    }
    
    private void clearDataFromDB(){
    	mDynamicListAdapter.open();
    	mDynamicListAdapter.clearAll(2);
		mDynamicListAdapter.close();
    }
    
    private void savaDataToDB(List<DynamicInfo> dynamicInfosList){
    	mDynamicListAdapter.open();
    	mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 2);
		mDynamicListAdapter.close();
    }

	/**
	 * Turns on location so that the location callback can start a query, shows the cache at once,
	 * then sends a page-1 query itself.
	 */
	public void onRefresh() {		
		mpullToRefreshView.setLocationNeed(true);
		loadDataFromDB();
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mPage.setPage(1);
		queryDynamicInfoList();
	}
	
	/**
	 * Closes both indicators whatever mode is active.
	 */
	public void onRefreshCompelete(){
		mpullToRefreshView.onHeaderRefreshComplete();
		mpullToRefreshView.onFooterRefreshComplete();
	}
		
	/**
	 * Like onRefresh, but shows the refreshing indicator and neither reloads the cache nor changes
	 * the location setting.
	 */
	public void onRefreshByMe(){
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mpullToRefreshView.setRefreshing();
		mPage.setPage(1);
		queryDynamicInfoList();
	}
	
	/**
	 * Pauses only the player the adapter reports; does nothing if it has none.
	 */
	public void pauseVideo(){
		VideoPlayer player = mDynamicAdapter2.getVideoPlayer();
		if(player != null){
			player.pause();
		}
	}

	private void queryDynamicInfoList(){
		double lng = SysInfo.getLastLocation().getLongitude();
		double lat = SysInfo.getLastLocation().getLatitude();
		// Coordinates and city code all come from the same last known location in SysInfo.
		UserLocation userLocation = UserHelper.getUserLocation(SysInfo.getLastLocation());
		String citycode = userLocation.getCitycode();
		int count = mPage.getCount();
		int pageIndex = mPage.getPage();
		
		try {
			// Set before sending, so that the catch below and a later timeout reply both see a
			// query in flight and the page index is rolled back only once.
			isQuerying = true;
			mRecAndDynReq.queryDynamicInfoList(lng, lat, citycode, count, pageIndex, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			onQueryFailed();
		}
	}

	/* 列表请求已发出、尚未收到回复；页码只为它退回一次 */
	private boolean isQuerying = false;

	/* 列表载入失败时结束刷新状态 */
	private void onQueryFailed()
	{
		// A header refresh only closes its indicator because its page index is already 1; only the
		// append mode has a page to roll back.
		switch(mRefreshFlag)
		{
		case REFRRESH:
			mpullToRefreshView.onHeaderRefreshComplete();
			break;
		case REFRESH_INCREASE:
			if (isQuerying)
				mPage.setPage(mPage.getPage() - 1);
			mpullToRefreshView.onFooterRefreshComplete();
			break;
		default:
			break;
		}
		isQuerying = false;
	}
}
