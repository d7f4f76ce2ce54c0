/*
 * Lists new comments and likes on the user's posts, taken from a local table through
 * DynamicReplyAdapter, and lets the user open a post, see the full history or clear it. onCreate
 * picks the rows by the "flag" extra: unread rows when coming from the home screen, all rows from
 * the other entry. It then updates every row's status and shows the result. mReplyList is the list
 * handed to ReplyAdapter, so onCreate, the history button, the clear dialog and the network
 * handler each edit it in place and then notify the adapter. Each database access is wrapped in
 * its own open and close pair.
 */
package cn.altanor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.util.DateUtility;
import cn.altanor.common.util.FileUtility;
import cn.altanor.common.util.ImageLoaderUtil;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.DynamicReplyAdapter;
import cn.altanor.entity.DynamicInfo;
import cn.altanor.entity.ReplyInfoEntity;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishNewDynamicActivity extends BaseActivity{
	
	private RecommAndDynamicRequest recAndDynReq = null; 
	private Pagination mPage = new Pagination();
	private List<ReplyInfoEntity> mReplyList = new ArrayList<ReplyInfoEntity>();
	private DynamicInfo mDynamicInfo = null;//动态消息对象
	private ListView mReplyListView = null;//发起动态的列表
	private ReplyAdapter mReplyAdapter = null;//适配器
	private ReplyInfoEntity replyInfo = null;
	private long tuserid;//接受消息的用户id
	
	/**
	 * Built in a field initializer with the activity as context. It is opened only around each
	 * query and closed right after.
	 */
	private DynamicReplyAdapter mNewDynamicReplyAdapter = new DynamicReplyAdapter(this);//动态评论消息提醒实体
	
	public PublishNewDynamicActivity(){
		recAndDynReq = (RecommAndDynamicRequest)ApplicationContext.getBean("reommAndDynaRequest");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_new_reply);
		
		aq.id(R.id.view_head_back).clicked(mClickListener);
		aq.id(R.id.view_head_clear_linear).clicked(mClickListener);
		aq.id(R.id.btn_check_history).clicked(mClickListener);//底部查看历史记录按钮
		
		//查询回复列表
		mReplyListView = (ListView)findViewById(R.id.reply_listview);
		
		//查询底部的查看最近历史记录按钮
		View footerView = LayoutInflater.from(PublishNewDynamicActivity.this).inflate(R.layout.view_dynamic_history, null);
		RelativeLayout btn_checkLayout = (RelativeLayout) footerView.findViewById(R.id.btn_check_history);
		btn_checkLayout.setOnClickListener(mClickListener);
		mReplyListView.addFooterView(footerView);
		
		
		// The adapter is backed by mReplyList itself, so clearing and refilling that list and then
		// notifying is how the rows change.
		mReplyAdapter = new ReplyAdapter(this,R.layout.activity_dynamic_new_reply_item,mReplyList);
		mReplyListView.setAdapter(mReplyAdapter);
		mReplyListView.setOnItemClickListener(mReplyItemClickListener);
		
		
		//根据flag区分进入新消息列表的入口
		Intent intent = getIntent();
		// Without the flag extra nothing is loaded and the status update is skipped. A flag other
		// than the two handled still updates the rows' status and shows an empty list.
		if (intent.hasExtra("flag")) {
			String flag = intent.getStringExtra("flag");
			// Starts as an empty list, so an unknown flag still reaches the clear and addAll
			// below.
			List<ReplyInfoEntity> replyList = Collections.emptyList();
			
			//从主页未读消息进入
			if(flag.equals("HomeDynamicView")){
				aq.id(R.id.btn_check_history).visibility(View.VISIBLE);
				
				mNewDynamicReplyAdapter.open();
				// The unread query runs before the status update below, so it sees the rows as
				// they were when the screen opened.
				replyList =  mNewDynamicReplyAdapter.queryUnreadNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				
				aq.id(R.id.btn_check_history).visibility(View.VISIBLE);//显示底部查看历史记录按钮
			
			}else if(flag.equals("TargetDynamicActivity")){
				mNewDynamicReplyAdapter.open();
				replyList =  mNewDynamicReplyAdapter.queryAllNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				aq.id(R.id.btn_check_history).visibility(View.GONE);//隐藏底部查看历史记录按钮
			}
			//更新新用户评论消息的状态
			mNewDynamicReplyAdapter.open();
			// Runs for both entries, after the rows have been read.
			mNewDynamicReplyAdapter.updateAllNewDynamicStatus();
			mNewDynamicReplyAdapter.close();
			
			mReplyList.clear();
			mReplyList.addAll(replyList);
			mReplyAdapter.notifyDataSetChanged();
		}
		
	};
	
	
	private Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			
			// 10809: 动态新评论列表查询结果, arg1 为 0 表示成功
			if(msg.what == 10809) {
				int donecode = Integer.valueOf(msg.arg1);
				System.out.println("ID_queryNewDynamicReplyList = " + donecode);
				if (donecode == 0) {
					List<ReplyInfoEntity> replyList = (ArrayList<ReplyInfoEntity>) msg.obj;
					mNewDynamicReplyAdapter.open();
					// Rows from the server are stored locally before being shown, so the history
					// query can return them later. They are appended rather than replacing what is
					// listed.
					mNewDynamicReplyAdapter.saveNewDynamicMsg(replyList);//保存未读消息到数据库中
					mNewDynamicReplyAdapter.close();
					mReplyList.addAll(replyList);
					mReplyAdapter.notifyDataSetChanged();
				}
			} 
		};
	};
	
	
	
	/**
	 * 动态界面监听器
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:
				finish();
				break;
			case R.id.view_head_clear_linear:
				new AlertDialog.Builder(PublishNewDynamicActivity.this)
				.setTitle("                   留言历史").setIcon(0)
				.setMessage("       确认要清空所有的历史消息吗？")
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming empties both the shown list and the stored comments and hides
						// the history button. Cancelling only dismisses the dialog.
						mReplyList.clear();
						mNewDynamicReplyAdapter.open();
						mNewDynamicReplyAdapter.clearUnreadNewDynamicComment();
						mNewDynamicReplyAdapter.close();
						mReplyAdapter.notifyDataSetChanged();
						aq.id(R.id.btn_check_history).gone();//隐藏底部查看历史记录按钮
					}
				})
				.setNegativeButton(R.string.lb_CANCEL, null)
				.show();
				break;
			// Clicks from the footer button land here. The shown rows are replaced with every
			// stored comment, and the button is hidden.
			case R.id.btn_check_history:
				mNewDynamicReplyAdapter.open();
				List<ReplyInfoEntity> replyList =  mNewDynamicReplyAdapter.queryAllNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				
				mReplyList.clear();
				mReplyList.addAll(replyList);
				mReplyAdapter.notifyDataSetChanged();
				aq.id(R.id.btn_check_history).visibility(View.GONE);//隐藏底部查看历史记录按钮
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Replylist item单击事件监听器
	 */
	private AdapterView.OnItemClickListener mReplyItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The row's entity is read from the tag set in getView, and a clicked view with no
			// tag, such as the footer, is ignored.
			ReplyInfoEntity replyInfoEntity = (ReplyInfoEntity)v.getTag();
			if(replyInfoEntity != null){
				Intent intent = new Intent(PublishNewDynamicActivity.this, PublishDynamicDetailActivity.class);
				intent.putExtra("infoid", replyInfoEntity.getInfoid());
				intent.putExtra("userid", replyInfoEntity.getUserid());
				// The mDynamicInfo extra carries the post id, the same value as infoid.
				intent.putExtra("mDynamicInfo", replyInfoEntity.getInfoid());//该动态消息的id
				intent.putExtra("username", replyInfoEntity.getUsername());
				intent.putExtra("isEnterSpace", true);
				startActivity(intent);
			}
		}
	};
	
	
	//评论列表适配器
	private class ReplyAdapter extends ArrayAdapter<ReplyInfoEntity> {  
		private int resourceId;  
		private Context context;
		public ReplyAdapter(Context context, int resource,List<ReplyInfoEntity> objects) {
			super(context, resource, objects);
			this.context  = context;
			resourceId = resource;  
		}
		
		@Override  
		public View getView(int position, View convertView, ViewGroup parent) {  
			if (convertView == null) {  
				convertView = LayoutInflater.from(context).inflate(resourceId,null);
			}

			// Rows are read from mReplyList, the same list the adapter was built on, so position
			// matches the adapter's item count.
			ReplyInfoEntity replyInfo = mReplyList.get(position);
			
			AQuery aq = new AQuery(convertView);
			if(!StringUtility.isBlank(replyInfo.getShead())){
				String imageUrl = FileUtility.getFileURL(replyInfo.getShead(), 2);
				ImageLoaderUtil.loadImageWithRound(aq.id(R.id.user_head_image).getImageView(), replyInfo.getSex(), imageUrl);
			}
			
			// The time is formatted with DateUtility.getDefineTime here, not the getStrDate format
			// used elsewhere.
			String defineTime = DateUtility.getDefineTime(replyInfo.getTime());
			aq.id(R.id.reply_time).text(defineTime);
			aq.id(R.id.user_name).text(UserHelper.unicode2UTF(replyInfo.getUsername()));
			// Type 0 rows show the fixed like text. Type 1 rows show the comment content decoded
			// by unicode2UTF, the same decoding used for the user name.
			if(replyInfo.getType() == 0){
				aq.id(R.id.reply_content).text(getString(R.string.lb_dynamic_praise));
			}else if(replyInfo.getType() == 1){
				aq.id(R.id.reply_content).text(UserHelper.unicode2UTF(replyInfo.getContent().toString()));
			}
			
			// The tag is what the item click listener reads back to open the post.
			convertView.setTag(replyInfo);
			return convertView;
		}
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Opening or returning to this screen resets the stored dynamic count to 0 and cancels the
		// notification with id 3.
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT,0);//清空动态消息数目
		NotificationHelper.cancel(3);
		
	};
	
	
	//请求动态新消息列表
	private void queryNewDynamicReplyList(){
		try {
			// The result arrives on mHandler as message 10809, and a network failure shows a toast
			// instead.
			recAndDynReq.queryNewDynamicReplyList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}
}
