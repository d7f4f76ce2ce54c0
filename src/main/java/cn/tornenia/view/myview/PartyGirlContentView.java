/*
 * Shows a ranked grid of dynamic entries, filled first from a local database cache and then from
 * paged server queries of the popular video list. Pull-down calls update and pull-up calls
 * loadMore; both set refreshMode and the page in mPage, then call queryPopularVideoList. The reply
 * arrives in mHandler, which replaces or appends the adapter's data and mirrors it to the cache.
 * refreshMode, isLoadAll and mPage are the shared state that tells the handler and onQueryFailed
 * which kind of request is pending. Tapping an entry opens its detail screen for a result.
 */
package cn.tornenia.view.myview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.DynamicListAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class PartyGirlContentView extends LinearLayout{

	private final String Tag="PartyGirlContentView";
	// 内容列表
	private GridView mGridView = null;
	// 下拉刷新
	private PullToRefreshView pull_content_refresh;
	// 内容适配器
	private ContentAdapter mContentAdapter;
	// 分页对象
	private Pagination mPage = new Pagination(16,1);
	
	private List<DynamicInfo> mListItems;
	// 刷新操作标志：刷新或加载更多
	private int refreshMode = Constants.REQ_MODE_REFRESH;
	// 数据一次性加载完
	private boolean isLoadAll = false;

	private Context mContext;

	private DynamicListAdapter mDynamicListAdapter;
	private VideoRequest videoRequest = (VideoRequest) ApplicationContext
			.getBean("videoRequest");
	public PartyGirlContentView(Context context) {
		super(context);
		mContext=context;
		LayoutInflater.from(context).inflate(R.layout.activity_content_ranking_list, this, true);
		initView();
		initData();
		// Background colours read in getView: red for the first-ranked entry, green for all
		// others.
		redColor=Color.parseColor("#AA1100");
		greenColor=Color.parseColor("#15A4A5");
	}
	
	/**
	 * 用传入的动态信息刷新列表中对应项
	 * @param dynamicInfo
	 */
	public void doLoadContentDataFromDb(DynamicInfo dynamicInfo){
		if(dynamicInfo!=null){
			// Matching is done by info ID inside the adapter; a null argument is ignored.
			mContentAdapter.refreshData(dynamicInfo);
		}
	}
	private int redColor;
	private int greenColor;
	private void initView() {
		mDynamicListAdapter=new DynamicListAdapter(mContext);
		mGridView = (GridView) findViewById(R.id.content_rank_gridview);
		pull_content_refresh = (PullToRefreshView) findViewById(R.id.pull_content_refresh);
		pull_content_refresh.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				update();
			}
		});
		pull_content_refresh.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				loadMore();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				DynamicInfo dynamicInfo = (DynamicInfo) mContentAdapter.getItem(position);
				if (dynamicInfo != null) {
					Intent intent = new Intent(mContext, PublishDynamicDetailActivity.class);
					intent.putExtra("infoid", dynamicInfo.getInfoid());
					intent.putExtra("userid", dynamicInfo.getUserid());
					intent.putExtra("username", dynamicInfo.getUsername());
					// The detail screen is told not to offer entering the author's space when the
					// author is the signed-in user.
					if (dynamicInfo.getUserid() == SysInfo.getUserid()) {
						intent.putExtra("isEnterSpace", false);
					}else{
						intent.putExtra("isEnterSpace", true);
					}
					intent.putExtra("isOpenSoftInput", false);
					intent.putExtra("flag", 4);
					((Activity)mContext).startActivityForResult(intent, Constants.REQUEST_RANKING_CONTENT);
				}
			}
		});
	}
	 
	private void initData() {
		mListItems = new ArrayList<DynamicInfo>();
		mContentAdapter = new ContentAdapter(mContext, mListItems);
		mGridView.setAdapter(mContentAdapter);
		isLoadAll = false;
		refreshMode = Constants.REQ_MODE_REFRESH;
		pull_content_refresh.setRefreshing();
		mPage.setPage(1);
		loadDataFromDB();
		// Resumes paging after the cached rows with a ceiling division; with 20 cached rows and
		// getCount() of 16, (20 + 15) / 16 = 2, and an empty cache still gives page 1.
		mPage.setPage(Math.max(1, (mContentAdapter.getCount() + mPage.getCount() - 1) / mPage.getCount()));
	}
	
	private void loadDataFromDB() {
		// The database adapter is opened and closed around each use rather than held open.
		mDynamicListAdapter.open();
		// 4 selects which cached list this view reads; clearDataFromDB and savaDataToDB use the
		// same key.
		List<DynamicInfo> dynamicInfoList=mDynamicListAdapter.queryDynamicInfoList(4);
		LogUtil.info(Tag, "load size = "+dynamicInfoList.size());
		mDynamicListAdapter.close();
		mContentAdapter.updateData(dynamicInfoList);

	}
	
	private void clearDataFromDB(){
		mDynamicListAdapter.open();
		mDynamicListAdapter.clearAll(4);
		mDynamicListAdapter.close();
	}
	
	private void savaDataToDB(List<DynamicInfo> dynamicInfosList){
		mDynamicListAdapter.open();
		mDynamicListAdapter.saveDynamicInfo(dynamicInfosList, 4);
		List<DynamicInfo> dynamicInfoList=mDynamicListAdapter.queryDynamicInfoList(4);
		LogUtil.info(Tag, "save size = "+dynamicInfoList.size());
		mDynamicListAdapter.close();
	}
	
	/**
	 * 更新并查询最新的
	 */
	private void update() {
		refreshMode = Constants.REQ_MODE_REFRESH;
		isLoadAll = false;
		mPage.setPage(1);
		queryPopularVideoList();
	}

	/**
	 * 查询历史记录
	 */
	private void loadMore() {
		// Sends no request and ends the footer spinner at once, so the pull gesture does not hang.
		if (isLoadAll) {
			Toast.makeText(mContext, mContext.getString(R.string.msg_no_more_records),
					Toast.LENGTH_SHORT).show();
			pull_content_refresh.onFooterRefreshComplete();
		} else {
			refreshMode = Constants.REQ_MODE_INCREASE;
			// Advanced before the request; onQueryFailed steps it back if the request fails.
			mPage.setPage(mPage.getPage()+1);
			queryPopularVideoList();
		}
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int donecode = msg.arg1;
			if (msg.what == Command.ID_queryPopularVideoList) {
				if (donecode == Constants.DONECODE_SUCCESS) { // 数据请求成功
					List<DynamicInfo> list = (List<DynamicInfo>) msg.obj;
					// refreshMode decides whether the rows replace the grid and the cache or are
					// appended to both.
					if (refreshMode == Constants.REQ_MODE_REFRESH) {
						pull_content_refresh.onHeaderRefreshComplete();
						mPage.setPage(1);
						mContentAdapter.updateData(list);
						// The cache is emptied before saving so it holds only the fresh first
						// page.
						clearDataFromDB();
						savaDataToDB(list);// 更新到数据库
					} else if (refreshMode == Constants.REQ_MODE_INCREASE) {
						pull_content_refresh.onFooterRefreshComplete();
						mContentAdapter.addData(list);
						savaDataToDB(list);// 更新到数据库
					}
					// A short page marks the end; e.g. 10 rows against a page size of 16 sets
					// isLoadAll.
					if (list.size() < mPage.getCount()) {
						isLoadAll = true;
						refreshMode=Constants.REQ_MODE_INCREASE;
					}
				} else {
					onQueryFailed();
				}
			}
		}
	};

	/**
	 * Undoes the page increment of a failed loadMore and stops whichever spinner that mode
	 * started.
	 */
	private void onQueryFailed() {
		if (refreshMode == Constants.REQ_MODE_INCREASE) {
			mPage.setPage(mPage.getPage() - 1);
			pull_content_refresh.onFooterRefreshComplete();
		} else {
			pull_content_refresh.onHeaderRefreshComplete();
		}
	}
	
	/**
	 * 查询最受欢迎的视频
	 */
	private void queryPopularVideoList() {
		try {
			videoRequest.queryPopularVideoList(mPage.getPage(), mPage.getCount(),
					mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, R.string.network_disabled);
			// Needed here too because no reply will reach mHandler when the request cannot be
			// sent.
			onQueryFailed();
		}
	}
	
	private class ContentAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<DynamicInfo> contentInfos;
		public ContentAdapter(Context context, List<DynamicInfo> contentInfos) {
			if (context != null) {
				inflater = LayoutInflater.from(context);
			}
			this.contentInfos = contentInfos;
		}

		/**
		 * Adopts the given list itself as the backing store after clearing the old one, so later
		 * addData calls append to the caller's list.
		 */
		public void updateData(List<DynamicInfo> videoList) {
			contentInfos.clear();
			contentInfos = videoList;
			notifyDataSetChanged();
		}
		
		public void addData(List<DynamicInfo> videoList) {
			contentInfos.addAll(videoList);
			notifyDataSetChanged();
		}
		
		public void refreshData(DynamicInfo dynamicInfo){
			for(int i=0;i<contentInfos.size();i++){
				// Copies only praise ID and counts onto every entry with the same info ID; other
				// fields and entries are left as they were.
				if(contentInfos.get(i).getInfoid()==dynamicInfo.getInfoid()){
					contentInfos.get(i).setPraiseid(dynamicInfo.getPraiseid());
					contentInfos.get(i).setNpraise(dynamicInfo.getNpraise());
					contentInfos.get(i).setNcomment(dynamicInfo.getNcomment());
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * For page n above 1, keeps the first (n - 1) * getCount() rows and appends the new ones;
		 * page 3 with 16 per page keeps 32, so at least that many rows must already be stored.
		 */
		public void replaceData(List<DynamicInfo> videoList, Pagination newPage) {
			if (newPage.getPage() > 1) {
				List<DynamicInfo> videoTempList = new ArrayList<DynamicInfo>();
				int len = (newPage.getPage() - 1) * newPage.getCount();
				for (int i = 0; i < len; i++) {
					videoTempList.add(contentInfos.get(i));
				}
				contentInfos.clear();
				contentInfos.addAll(videoTempList);
				contentInfos.addAll(videoList);
			} else {
				contentInfos.clear();
				contentInfos.addAll(videoList);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return contentInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return contentInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentGroup) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_content_ranking_item, parentGroup, false);
			}
			
			DynamicInfo dynamicInfo=contentInfos.get(position);
			AQuery aq_rank=new AQuery(convertView);
			// Rank is the one-based list position.
			aq_rank.id(R.id.rank_num).text(String.valueOf(position+1));
			
			//视频缩略图
			ImageView video_cut=aq_rank.id(R.id.video_cut).getImageView();
			// The tag records which URL the recycled ImageView last loaded, so an unchanged image
			// is not requested again.
			if(!dynamicInfo.getVideoCut().equals((String)video_cut.getTag())){
				ImageLoaderUtil.loadImage(video_cut, null, dynamicInfo.getVideoCut());
				video_cut.setTag(dynamicInfo.getVideoCut());
			}
			
			//user head image
			ImageView user_head_image=aq_rank.id(R.id.user_head_image).getImageView();
			if(!dynamicInfo.getShead().equals((String)user_head_image.getTag())){
				ImageLoaderUtil.loadImageWithRound(user_head_image, 2, FileUtility.getFileURL(dynamicInfo.getShead(), 2));
				user_head_image.setTag(dynamicInfo.getShead());
			}
			
			//用户名称
			aq_rank.id(R.id.user_name).text(UserHelper.unicode2UTF(dynamicInfo.getUsername()));
			
			//赞和评论
			aq_rank.id(R.id.praise_count).text(String.valueOf(dynamicInfo.getNpraise()));
			aq_rank.id(R.id.comment_count).text(String.valueOf(dynamicInfo.getNcomment()));
			
			
			// The top entry gets the red background and the first-place badge; every other entry
			// gets green and the second badge.
			if(position==0){
				aq_rank.id(R.id.rank_num).getTextView().setBackgroundResource(R.drawable.ranking);
				convertView.setBackgroundColor(redColor);
			}else{
				convertView.setBackgroundColor(greenColor);
				aq_rank.id(R.id.rank_num).getTextView().setBackgroundResource(R.drawable.ranking_two);
			}
			// A nonzero praise ID shows the liked icon.
			if(dynamicInfo.getPraiseid()!=0){
				aq_rank.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_zan);
			}else{
				aq_rank.id(R.id.praise_logo).image(R.drawable.dynanic_logo_like_normal);
			}
			return convertView;
		}
	}

}
