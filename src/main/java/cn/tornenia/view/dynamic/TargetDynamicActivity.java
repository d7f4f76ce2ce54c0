/*
 * Shows a paged list of one user's dynamics, whose id comes from the "tuserid" extra, and handles
 * praise, delete, share, comment and gallery actions on its rows. onCreate runs initView to wire
 * the pull-to-refresh view, the list and its adapter, then initData to show cached rows and
 * request page 1. Every server call goes through RecommAndDynamicRequest with mHandler, and each
 * reply comes back as a Message keyed by a Command id, with the done code in arg1. mListItems,
 * mRefreshFlag, mPage, isQuerying and isLoadAll are shared between the gesture callbacks and the
 * reply handler, and indexOfList and mDeleteInfoid tie a reply back to its row. Changes made on
 * the detail screen are merged back in onActivityResult.
 */
package cn.tornenia.view.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.adapter.DynamicAdapter2;

import com.landerex.recorder.VideoPlayer;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class TargetDynamicActivity extends BaseActivity 
{
	/**
	 * Records which gesture started the pending query: REFRRESH replaces the list from page 1 and
	 * ends the header spinner, while REFRESH_INCREASE appends the next page and ends the footer
	 * spinner.
	 */
	private enum EnumRefresh
	{
		REFRRESH,
		REFRESH_INCREASE
	}
	private Context mcontext;

	private PullToRefreshView mRefreshView = null;

	/**
	 * Backing list passed into the DynamicAdapter2 constructor, so it is changed in place and
	 * never reassigned after initView; the Integer tags on row buttons index into it.
	 */
	private List<DynamicInfo> mListItems;

	private DynamicAdapter2 mDynamicAdapter2;

	private ListView mListView;

	/**
	 * Set by onUpdate or onLoadmore before each query and read when the reply or a failure
	 * arrives, to decide which spinner to close and whether to replace or append.
	 */
	private EnumRefresh mRefreshFlag;

	private RecommAndDynamicRequest mRecAndDynReq;

	/**
	 * Page size is set to 20 in initView. The page number starts at 1, is raised before a
	 * load-more request and lowered again in onQueryFailed, so a failed page is asked for again
	 * next time.
	 */
	private Pagination mPage = new Pagination();

	/**
	 * Passed to the detail screen: true only when it is opened from the comment button, false for
	 * a plain row tap.
	 */
	private boolean isOpenSoftInput = false;

	/**
	 * Id of the user whose dynamics are listed, read from the "tuserid" extra with 0 as the
	 * default.
	 */
	private long tuserid;

	/**
	 * Set when a page returns fewer rows than the page size, for example 13 rows against a count
	 * of 20; onLoadmore then stops requesting, and onUpdate clears it again.
	 */
	private boolean isLoadAll = false;

	/**
	 * True while a list query has been sent and its reply has not yet arrived.
	 */
	private boolean isQuerying = false;

	/**
	 * Row index of the last praise or delete request. The praise and unpraise replies use it
	 * directly, while the delete reply recomputes it from mDeleteInfoid.
	 */
	private int indexOfList;
	private long mDeleteInfoid;
	
	/**
	 * Profile of tuserid read from the local user table in initData; savaToLocalData copies its
	 * fields onto every downloaded item.
	 */
	private UserInfo mUserInfo;

	/**
	 * Last scroll state reported to the list's scroll listener; onScroll only pauses videos while
	 * this is SCROLL_STATE_TOUCH_SCROLL.
	 */
	private int scrollState_ = 0;

	private DynamicListAdapter mDynamicListAdapter;
	private UserInfoAdapter userInfoAdapter = new UserInfoAdapter(this);
	/**
	 * Runs on the thread that created the activity. msg.what picks the request, msg.arg1 carries
	 * the done code with 0 meaning success, and msg.obj or msg.arg2 carry the payload.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == Command.ID_queryDynamicInfoList_Target)//查询用户动态信息列表
			{
				System.out.println("ID_queryDynamicInfoList_Target");
				int donecode = msg.arg1;
				@SuppressWarnings("unchecked")
				List<DynamicInfo> recInfoList = (ArrayList<DynamicInfo>)msg.obj;
				// The pending flag is cleared before the list changes, so a later timeout message
				// takes the non-pending path and does not roll the page back.
				if(donecode == 0)
				{
					isQuerying = false;
					switch(mRefreshFlag)
					{
						// A full refresh drops both the visible list and the cached rows before
						// saving the first page, so the cache holds only the newest download.
						case REFRRESH:
							mRefreshView.onHeaderRefreshComplete();
							mListItems.clear();
							clearLocalData();
							savaToLocalData(recInfoList);
							mListItems.addAll(recInfoList);
							break;
						case REFRESH_INCREASE:
							mRefreshView.onFooterRefreshComplete();
							savaToLocalData(recInfoList);
							mListItems.addAll(recInfoList);
							break;
					}
					mDynamicAdapter2.refresh();
					mDynamicAdapter2.notifyDataSetChanged();
					
					// Example: with a page size of 20, a reply of exactly 20 rows leaves load-more
					// enabled; only a later reply with fewer rows, even 0, sets isLoadAll.
					if(recInfoList.size() < mPage.getCount())
					{
						isLoadAll = true;
					}
				}
				else
				{
					// A nonzero done code closes the spinner and, for a load-more, moves the page
					// number back.
					onQueryFailed();
				}
			}
			else if(msg.what == Command.ID_deleteDynamicInfo)//删除动态
			{
				int donecode = msg.arg1;
				if(donecode == 0)
				{
					// The list may have been refreshed since the request was sent, so the row is
					// looked up again by the id of the deleted dynamic.
					indexOfList = -1;
					for(int i = 0; i < mListItems.size(); i++)
					{
						if(mListItems.get(i) != null && mListItems.get(i).getInfoid() == mDeleteInfoid)
						{
							indexOfList = i;
							break;
						}
					}
					// If the deleted item is no longer in the list, nothing is removed, but the
					// success toast is still shown.
					if(indexOfList >= 0 && indexOfList < mListItems.size())
					{
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null)
						{
							deleteDynamicLocalData(dynamicInfo.getInfoid());
						}
						mListItems.remove(indexOfList);
						mListView.setAdapter(mDynamicAdapter2);
						mDynamicAdapter2.notifyDataSetChanged();
					}
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_delete_dynamic));
				}
				else if(donecode == 108051)
				{
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_delete_dynamic_not_self));
				}
				
			}
			else if(msg.what == Command.ID_sendDynamicReply)//点赞
			{
				System.out.println("ID_sendDynamicReply");
				int donecode = msg.arg1;
				
				if(donecode == 0)
				{
					// arg2 holds the new praise id. It is stored both on the row and in the cache,
					// and the row's praise count rises by one.
					int replyid = msg.arg2;
					
					if(indexOfList >= 0 && indexOfList < mListItems.size())
					{
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null)
						{
							updateDynamicLocalData(dynamicInfo.getInfoid(), replyid);
						}
						dynamicInfo.setPraiseid(replyid);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() + 1);
						mDynamicAdapter2.notifyDataSetChanged();
					}
				}
				else if(donecode == 108061)
				{
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_dynamic_not_exist));
				}
				else if(donecode == 108062)
				{
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_dynamic_deleted));
				}
				else if(donecode == 108063)
				{
				
				}
				else if(donecode == 108064)
				{
					UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_publish_dynamic_illgal));
				}
				
			}
			else if(msg.what == Command.ID_deleteDynamicReply)//取消赞
			{
				System.out.println("ID_deleteDynamicReply");
				int donecode = msg.arg1;
				
				if(donecode == 0)
				{
					
					// Setting the praise id to 0, in memory and in the cache, marks the row as not
					// praised; the count drops by one.
					if(indexOfList >= 0 && indexOfList < mListItems.size())
					{
						DynamicInfo dynamicInfo = mListItems.get(indexOfList);
						if(dynamicInfo != null)
						{
							updateDynamicLocalData(dynamicInfo.getInfoid(),0);
						}
						dynamicInfo.setPraiseid(0);
						dynamicInfo.setNpraise(dynamicInfo.getNpraise() - 1);
						mDynamicAdapter2.notifyDataSetChanged();
						UIHelper.showToast(mcontext, mcontext.getString(R.string.lb_dynamic_praised_cancle));
					}
				}

				
			}
			else if(msg.what == Constants.REQUEST_TIME_OUT)//请求失败
			{
				int donecode = msg.arg1;
				// For a network failure with no list query pending, only the spinner for the last
				// refresh kind is closed. A pending query goes to onQueryFailed below instead,
				// which also restores the page.
				if(donecode == Constants.DONECODE_FAILED_NETWORK)
				{
					UIHelper.showToast(TargetDynamicActivity.this, R.string.network_disabled);
					if(!isQuerying)
					{
					switch(mRefreshFlag)
					{
						case REFRRESH:
							mRefreshView.onHeaderRefreshComplete();
							break;
							
						case REFRESH_INCREASE:
							mRefreshView.onFooterRefreshComplete();
							break;
					}
					}
				}
				if(isQuerying)
				{
					onQueryFailed();
				}
			}
		}
	};
	/**
	 * A row tap opens the detail screen without the input box; the tapped view's tag must hold its
	 * list position.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) 
		{
			isOpenSoftInput = false;
			gotoDynamicDetailActivity(v);
		}
	};
	
	/**
	 * Dispatches by view id for both the header buttons and the buttons inside each row; the row
	 * handlers read the row's list position from the Integer tag on the clicked view.
	 */
	private View.OnClickListener mDynamicItemClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
				case R.id.view_head_back:
					finish();
					break;
				
				case R.id.btn_praise:
				{
					//点赞
					praiseDynamicItem(v);
				}
					
					break;
				
				case R.id.btn_comment:		//评论
					isOpenSoftInput = true;
					gotoDynamicDetailActivity(v);
					break;
					
				case R.id.bt_delete_dynamic:	//删除
					deleteDynamic(v);
					break;
					
				case R.id.btn_share:		// 第三方分享
					thirdShare(v);
					break;
					
				case R.id.btn_check_dynamichistory: //查看历史
				{
					// Uses a plain start, not a start for result, so nothing comes back to
					// onActivityResult from this screen.
					Intent intent  = new Intent();
					intent.setClass(TargetDynamicActivity.this, PublishNewDynamicActivity.class);
					intent.putExtra("flag", "TargetDynamicActivity");
					startActivity(intent);
				}
					
					break;
			}
		}
	};
	
	private View.OnClickListener dynamicClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			gotoGalleryViewActivty(v);
		}
	};
	/**
	 * Builds a ShareInfo from the tapped row's text, resource, id, type and author, then shows a
	 * CustomShareBoard anchored to the bottom of the window.
	 */
	@SuppressWarnings("deprecation")
	private void thirdShare(View v) 
	{
		
		Integer position = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		if(dynamicInfo != null)
		{
			ShareInfo shareInfo = new ShareInfo();
			if(dynamicInfo.getType() == 5)//类型为5的话 只是链接 所以取linkTitle
			{
				shareInfo.setContent(dynamicInfo.getLinkTitle());
			}
			else
			{
				shareInfo.setContent(dynamicInfo.getContent());
			}
			shareInfo.setResource(dynamicInfo.getResource());
			shareInfo.setInfoid(dynamicInfo.getInfoid());
			shareInfo.setType(dynamicInfo.getType());
			shareInfo.setUsername(dynamicInfo.getUsername());
			
			CustomShareBoard shareBoard = new CustomShareBoard(this, shareInfo);
			shareBoard.showAtLocation(this.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// initView must run before initData, because initData fills mListItems and uses the
		// adapter and refresh view that initView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_dynamic);
		mcontext = this;
		
		tuserid = getIntent().getLongExtra("tuserid", 0);
		initView();
		initData();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	
		// The result is first passed to the Umeng SSO handler registered for this request code, if
		// there is one.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		  if(ssoHandler != null)
		  {
		         ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		   }
		  // Results from the detail screen are matched to a row by infoid; if no row has that id,
		  // the list is left unchanged.
		  if(requestCode == Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY && data != null)//来自动态详情的返回
		  {
			  DynamicInfo dynamicInfo = (DynamicInfo) data.getSerializableExtra("dynamicInfo");
			  boolean isdeleted = data.getBooleanExtra("isdeleted", false);
			  int targetIndex = -1;
			  for(int i = 0; i < mListItems.size();i++)
			  {
				  if(mListItems.get(i).getInfoid() == dynamicInfo.getInfoid())
				  {
					  targetIndex = i;
					  break;
				  }
			  }
			  
			  if(dynamicInfo != null && targetIndex != -1)
			  {
				  // A deleted item is removed. Otherwise its comment, praise and play counts and
				  // its praise id are copied from the returned copy.
				  if(isdeleted)
				  {
					  mListItems.remove(targetIndex);
				  }
				  else
				  {
					  mListItems.get(targetIndex).setNcomment(dynamicInfo.getNcomment());
					  mListItems.get(targetIndex).setNpraise(dynamicInfo.getNpraise());
					  mListItems.get(targetIndex).setNplay(dynamicInfo.getNplay());
					  mListItems.get(targetIndex).setPraiseid(dynamicInfo.getPraiseid());
				  }
				  mDynamicAdapter2.notifyDataSetChanged();
				
			  }
			  return;
		  }
	}
	
	private void initView()
	{
		mDynamicListAdapter = new DynamicListAdapter(this);
		mRefreshView = (PullToRefreshView)findViewById(R.id.pull_dynamic_refresh);
		mListView = (ListView) findViewById(R.id.dynamic_listview);
		
		mRefreshView.setLocationNeed(false);
		
		mListView.setOnItemClickListener(mItemClickListener);
		mRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
			@Override
			public void onHeaderRefresh(PullToRefreshView view)
			{
				onUpdate();
			}
		});
		
		mRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
		{
			@Override
			public void onFooterRefresh(PullToRefreshView view)
			{
				onLoadmore();
			}
		});
		// Pauses any playing video whose row is pushed past the top or bottom edge of the list
		// while the user drags it.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				scrollState_ = scrollState;
				
			}
			
			@Override
			public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				if (scrollState_ == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

					int viewTopCorr[] = new int[2];
					listView.getLocationOnScreen(viewTopCorr);

					// 滑出可见区域的视频暂停播放
					for (int i = 0; i < listView.getChildCount(); i++) {
						int location[] = new int[2];
						listView.getChildAt(i).getLocationOnScreen(location);
						// A child counts as outside the list when its top is above the list's top
						// or its bottom is below the list's bottom. Example: list top 100 and
						// height 800 give a bottom edge of 900; a child at 850 with height 100
						// ends at 950 and is paused.
						if (location[1] < viewTopCorr[1] || viewTopCorr[1] + listView.getHeight() < listView.getChildAt(i).getHeight() + location[1]) {
							// 1 为视频类型
							if (mDynamicAdapter2.getItemViewType(i + firstVisibleItem) == 1) {
								VideoPlayer videoPlayer = ((VideoPlayer) listView.getChildAt(i).findViewById(R.id.dynamic_video));
								if (videoPlayer.getVisibility() == View.VISIBLE && videoPlayer.isPlaying()) {
									videoPlayer.pause();
								}

							}

						}
					}
				}
			}
		});
	
		// These must exist before the adapter is built, because the adapter receives mListItems
		// itself, and setVideoInfo receives the request object and the handler.
		mListItems = new ArrayList<DynamicInfo>();
		mRefreshFlag = EnumRefresh.REFRRESH;
		mRecAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
		mPage.setCount(20);
		mPage.setPage(1);
		mDynamicAdapter2 = new DynamicAdapter2(mcontext,mListItems);
		
		mDynamicAdapter2.seOnClickListener(mDynamicItemClickListener);
		mDynamicAdapter2.setVideoInfo(mRecAndDynReq,mHandler);
		
		mListView.setAdapter(mDynamicAdapter2);
		
		if(tuserid != SysInfo.getUserid())//查看别人的动态 不能删除动态，不能进历史动态
		{
			aq.id(R.id.btn_check_dynamichistory).gone();
			aq.id(R.id.bt_delete_dynamic).invisible();
		}
		else
		{
			aq.id(R.id.bt_delete_dynamic).visible();
			aq.id(R.id.btn_check_dynamichistory).visible();
		}
		
		aq.id(R.id.view_head_back).clicked(mDynamicItemClickListener);
		aq.id(R.id.btn_check_dynamichistory).clicked(mDynamicItemClickListener);
		
	}
	

	private void initData() 
	{
		// Cached rows are shown first. The profile is loaded before the first request is sent,
		// because savaToLocalData needs mUserInfo when the reply arrives.
		loadLocalData();
		userInfoAdapter.open();
		mUserInfo = userInfoAdapter.queryById(tuserid, UserInfo.class);
		userInfoAdapter.close();
		mRefreshView.setRefreshing();
		onUpdate();
	}
	/**
	 * Records both the row index and the infoid before sending, since the reply handler finds the
	 * row again by infoid. If sending throws, only a toast is shown and the list stays as it is.
	 */
	private void deleteDynamic(View v) 
	{
		Integer index = (Integer)v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(index);
		if(dynamicInfo != null)
		{
			try {
					indexOfList = index;
					mDeleteInfoid = dynamicInfo.getInfoid();
					mRecAndDynReq.deleteDynamicInfo(dynamicInfo.getInfoid(), mHandler);
				}
			catch (NetworkException e) 
				{
					UIHelper.showToast(this, R.string.network_disabled);
				}
		}
	}

	/**
	 * Pauses the current video and starts the detail screen for a result, which onActivityResult
	 * merges back into the row.
	 */
	private void gotoDynamicDetailActivity(View v) {
		//进入动态详情界面
		int position = (Integer)v.getTag();
		DynamicInfo selectedDInfo = mListItems.get(position);
		if(selectedDInfo != null)
		{
			pauseVideo();
			
			Intent intent = new Intent(mcontext, PublishDynamicDetailActivity.class);
			intent.putExtra("infoid", selectedDInfo.getInfoid());
			intent.putExtra("userid",selectedDInfo.getUserid());
			intent.putExtra("username",selectedDInfo.getUsername());
			intent.putExtra("isEnterSpace", false);
			intent.putExtra("isOpenSoftInput", isOpenSoftInput); //是否打开输入框
			intent.putExtra("flag", 3);
			startActivityForResult(intent,Constants.REQUEST_DYNAMIC_DETAIL_ACTIVITY);
		}
	}
	/**
	 * Copies the row's large-image URLs into an ArrayList and opens the gallery with it under
	 * "photolist"; a row without URLs opens nothing.
	 */
	private void gotoGalleryViewActivty(View v) 
	{
		//浏览大图
		int position = (Integer) v.getTag();
		DynamicInfo dynamicInfo = mListItems.get(position);
		String[] photoArray = dynamicInfo.getBigUrlList();
		if(dynamicInfo != null && photoArray != null)
		{
			ArrayList<String> photoList = new ArrayList<String>();
			for (int i = 0; i < photoArray.length; i++) 
			{
				photoList.add(photoArray[i]);
			}
			Intent intent = new Intent(mcontext,DynamicGalleryViewActivity.class);
			intent.putStringArrayListExtra("photolist",photoList);
			mcontext.startActivity(intent);
		}
	}

	
	/**
	 * Sends a plain praise for the tapped row and stores its index, so the reply handler can apply
	 * the returned praise id to that row.
	 */
	private void praiseDynamicItem(View v) 
	{
		Integer position = (Integer)v.getTag();
		DynamicInfo dinfo = mListItems.get(position);
		
		if(dinfo != null)
		{
			indexOfList = position;
			// 如果是最普通的赞，type = 0，info=""
			try {
				mRecAndDynReq.sendDynamicReply(dinfo.getInfoid(), dinfo.getUserid(), 0, "", mHandler);
			} catch (NetworkException e) {
				UIHelper.showToast(this, R.string.network_disabled);
			}
		}
	}
	
	/**
	 * Reads the cached row for infoid and returns its praise id, or -1 when no cached row exists.
	 */
	private  int  getPraiseid(long infoid)
	{
		mDynamicListAdapter.open();
		DynamicInfo dynamicInfo = mDynamicListAdapter.getDynamicInfoByInfoid(infoid, 3);
		mDynamicListAdapter.close();
		
		return dynamicInfo != null ? dynamicInfo.getPraiseid() : -1;
	}

	/**
	 * Each cache helper opens DynamicListAdapter, performs one operation with the same trailing
	 * argument 3 as the others, and closes it again, so no connection is held between calls.
	 */
	private void updateDynamicLocalData(long infoid,int praiseid)
	{
		mDynamicListAdapter.open();
		mDynamicListAdapter.updateDynamicInfo(infoid, praiseid, 3);
		mDynamicListAdapter.close();
	}
	
	private void deleteDynamicLocalData(long infoid)
	{
		mDynamicListAdapter.open();
		mDynamicListAdapter.deleteDynamicInfo(infoid, 3);
		mDynamicListAdapter.close();
	}
	public void clearLocalData()
	{
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(3);
		mDynamicListAdapter.close();
	}
	/**
	 * Stamps every downloaded item with the id, name, head, sex, birthday and medal from mUserInfo
	 * before caching. The same objects are then added to mListItems, so the visible rows carry
	 * these values too.
	 */
	public void savaToLocalData(List<DynamicInfo>dynamicInfosList)
	{
		for (DynamicInfo dynamicInfo : dynamicInfosList) 
		{
			dynamicInfo.setUserid(mUserInfo.getUserid());
			dynamicInfo.setUsername(mUserInfo.getUsername());
			dynamicInfo.setShead(mUserInfo.getShead());
			dynamicInfo.setSex(mUserInfo.getSex());
			dynamicInfo.getUserInfo().setBirthday(mUserInfo.getBirthday());
			dynamicInfo.getUserInfo().setMedal(mUserInfo.getMedal());
			
		}
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 3);
		mDynamicListAdapter.close();
	}
	/**
	 * Replaces the visible list with cached rows for tuserid only when the cache has any; with an
	 * empty cache the list stays as it is until the first reply.
	 */
	private void loadLocalData()
	{
		mDynamicListAdapter.open();
		List<DynamicInfo> dynamicInfoList = mDynamicListAdapter.queryDynamicInfoListByUserid(tuserid, 3);
		mDynamicListAdapter.close();
		if(dynamicInfoList.size()>0)
		{
			mListItems.clear();
			mListItems.addAll(dynamicInfoList);
			mDynamicAdapter2.notifyDataSetChanged();
		}
	}
	/**
	 * Pauses the player that the adapter reports as current, if there is one.
	 */
	public void pauseVideo() 
	{
		VideoPlayer videoPlayer = mDynamicAdapter2.getVideoPlayer();
		if (videoPlayer != null) {
			videoPlayer.pause();

		}
	}
	/**
	 * When everything is loaded, it only shows a toast and closes the footer spinner. Otherwise it
	 * moves to the next page and queries.
	 */
	public void onLoadmore() 
	{
		if (isLoadAll) {
			Toast.makeText(this, getString(R.string.msg_no_more_records), Toast.LENGTH_SHORT).show();
			mRefreshView.onFooterRefreshComplete();
		} 
		else 
		{
			mRefreshFlag = EnumRefresh.REFRESH_INCREASE;
			mPage.setPage(mPage.getPage() + 1);
			queryDynamicInfoList();
		}
	}
	/**
	 * Restarts paging at page 1 and turns load-more back on; the reply replaces both the list and
	 * the cache.
	 */
	public void onUpdate()
	{
		mRefreshFlag = EnumRefresh.REFRRESH;
		isLoadAll = false;
		mPage.setPage(1);
		queryDynamicInfoList();
	}
	
	/**
	 * Marks a query as pending before sending. If sending throws, onQueryFailed runs at once, so
	 * the spinner closes and the page number is restored.
	 */
	private void queryDynamicInfoList()
	{
		int pageIndex = mPage.getPage();
		int pageCount = mPage.getCount();
		try
		{
			isQuerying = true;
			mRecAndDynReq.queryDynamicInfoList(tuserid, pageIndex, pageCount, mHandler);
		} catch(NetworkException e) {
			onQueryFailed();
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	/**
	 * Example: a load-more from page 2 moves to page 3; if it fails, the page goes back to 2, so
	 * the next load-more asks for page 3 again.
	 */
	private void onQueryFailed()
	{
		isQuerying = false;
		switch(mRefreshFlag)
		{
			case REFRRESH:
				mRefreshView.onHeaderRefreshComplete();
				break;
				
			case REFRESH_INCREASE:
				mRefreshView.onFooterRefreshComplete();
				mPage.setPage(mPage.getPage() - 1);
				break;
		}
	}
}
