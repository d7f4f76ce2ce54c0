/*
 * Shows the users who liked one post, given by the "infoid" intent extra, as a pull-to-refresh,
 * load-more list of 15 entries per page. Requests go through the RecommAndDynamicRequest bean with
 * mHandler, and the result message fills mPraiseList, which the adapter reads directly. mPage
 * holds the page number shared by the request, the handler and the refresh and load-more
 * callbacks. Refresh sets it to 1, load-more raises it by one, and the handler uses it to choose
 * between replacing and appending.
 */
package cn.altanor.view;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Pagination;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.StringUtility;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.ReplyInfoEntity;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.altanor.view.component.LoadMoreListView;
import cn.altanor.view.component.PullToRefresh;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class PublishDynamicPraiseListActivity extends BaseActivity implements PullToRefresh.UpdateHandle,LoadMoreListView.LoadmoreHandle{
	
	private RecommAndDynamicRequest recAndDynReq = null; 
	private Pagination mPage = new Pagination();
	private List<ReplyInfoEntity> mPraiseList = new ArrayList<ReplyInfoEntity>();
	private DynamicInfo mDynamicInfo = null;
	private LoadMoreListView mPraiseListView;
	private PraiseAdapter mPraiseAdapter;
	
	private int minfoid;
	
	public PublishDynamicPraiseListActivity(){
		// The request bean is looked up when the activity object is built, so it is ready before
		// onCreate issues the first query.
		recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_praise);
		
		aq.id(R.id.view_head_back).clicked(mbackListener);
		
		
		mPraiseListView = (LoadMoreListView)findViewById(R.id.praise_listview);
		mPraiseAdapter = new PraiseAdapter(this,R.layout.activity_dynamic_detail_praise_item);
		mPraiseListView.setAdapter(mPraiseAdapter);
		
		//首先请求第一页数据进行显示
		mPage.setPage(1);
		mPage.setCount(15);
		// With no extra the id is 0, and that value is still sent.
		minfoid = getIntent().getIntExtra("infoid", 0);
		queryPraiseReplyList(minfoid);
	}
	
	
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			
			// 10811: 点赞列表查询结果, arg1 为 0 表示成功
			if (msg.what == 10811) {
				System.out.println("ID_queryPraiseReplyList");
				int donecode = Integer.valueOf(msg.arg1);
				// On a non-zero result code nothing changes, and the page counter is not rolled
				// back.
				if (donecode == 0) {
					List<ReplyInfoEntity> praiseList = (ArrayList<ReplyInfoEntity>) msg.obj;
					// Page 1 replaces the list; later pages are appended in the order their replies arrive.
					if (mPage.getPage() == 1) {
						mPraiseList.clear();
					}
					mPraiseList.addAll(praiseList);
					mPraiseAdapter.notifyDataSetChanged();
				}
			} 
		};
	};
	
	
	private View.OnClickListener mbackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	
	
	//请求点赞评论列表记录
	private void queryPraiseReplyList(int infoid){
		try {
			// mPage is read at call time, so callers set the page before calling. The result comes
			// back as message 10811 on mHandler.
			recAndDynReq.queryPraiseReplyList(infoid, mPage.getPage(), mPage.getCount(), mHandler);
		} catch (NetworkException e) {
			// A network failure is printed and a load-more page is rolled back. The list stays as
			// it was and no message is shown.
			e.printStackTrace();
			if (mPage.getPage() > 1) {
				mPage.setPage(mPage.getPage()-1);
			}
		}
	}
	
	
	//评论列表适配器
	private class PraiseAdapter extends ArrayAdapter<DynamicInfo> {  
		private int resourceId;  
		private Context context;
		public PraiseAdapter(Context context, int textViewResourceId){
			super(context, textViewResourceId);
			resourceId = textViewResourceId;
			this.context  = context;
		}
		
		@Override
		public int getCount() {
			return mPraiseList.size();
		}
		
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			if (convertView == null) {  
				convertView = LayoutInflater.from(context).inflate(resourceId,null);
			}
			
			AQuery aq = new AQuery(convertView);
			
			ReplyInfoEntity replyInfo = mPraiseList.get(position);
			if(!StringUtility.isBlank(replyInfo.getShead())){
				// The head field is turned into a full URL before loading, and rows with a blank
				// head skip the image load.
				String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head).getImageView(), replyInfo.getSex(), imageUrl);
			}

			aq.id(R.id.user_name).text(replyInfo.getUsername());
			// The reply time is formatted by DateUtility.getStrDate before display.
			aq.id(R.id.reply_time).text(DateUtility.getStrDate(replyInfo.getTime()));
			
			return convertView;
		}
	}

	/**
	 * The location-based update is accepted but does nothing, and so does onCancel below.
	 */
	@Override
	public void onUpdate(Location loc) {
	}


	@Override
	public void onCancel() {
	}


	@Override
	public void onLoadmore() {
		// The page counter moves forward before the request and is moved back if the request
		// throws.
		mPage.setPage(mPage.getPage()+1);
		queryPraiseReplyList(minfoid);
		
	}


	@Override
	public void onUpdate() {
		// Refresh restarts at page 1. The old rows stay until the reply arrives, and then the
		// handler clears them.
		mPage.setPage(1);
		queryPraiseReplyList(minfoid);
	}
}
