/*
 * Lists comments on dynamics, read mostly from a local store reached through DynamicReplyAdapter.
 * onCreate picks the rows to load from a String "flag" extra. It then calls
 * updateAllNewDynamicStatus and puts those rows into mReplyList, which ReplyAdapter shows. The
 * clear and history buttons reload or empty that same list from the store. Tapping a row opens
 * PublishDynamicDetailActivity with the tapped reply's ids. Each store access is wrapped in its
 * own open and close. The handler path saves network replies to the store and then appends them to
 * the list.
 */
package cn.tornenia.view.dynamic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.DynamicReplyAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.dynamic.adapter.ReplyAdapter;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PublishNewDynamicActivity extends BaseActivity {
	
	/**
	 * The request object is fetched by bean name from ApplicationContext when the activity is
	 * constructed.
	 */
	private RecommAndDynamicRequest recAndDynReq = (RecommAndDynamicRequest) ApplicationContext
			.getBean("reommAndDynaRequest");

	private Pagination mPage = new Pagination();

	/**
	 * This same list object is passed to ReplyAdapter in onCreate; every path changes it in place
	 * and then calls notifyDataSetChanged.
	 */
	private List<ReplyInfoEntity> mReplyList = new ArrayList<ReplyInfoEntity>();

	private DynamicInfo mDynamicInfo = null;
	
	private ListView mReplyListView = null;
	
	private ReplyAdapter mReplyAdapter = null;
	private long tuserid;
	
	private ReplyInfoEntity replyInfo = null;
	
	/**
	 * Built with this activity; each caller opens it, makes one store call and closes it again.
	 */
	private DynamicReplyAdapter mNewDynamicReplyAdapter = new DynamicReplyAdapter(this);

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 10809: response to queryNewDynamicReplyList
			if (msg.what == Command.ID_queryNewDynamicReplyList) {
				// Only a done code of 0 changes anything; other codes are printed and then
				// ignored.
				int donecode = msg.arg1;
				System.out.println("ID_queryNewDynamicReplyList = " + donecode);
				if (donecode == 0) {
					List<ReplyInfoEntity> replyList = (ArrayList<ReplyInfoEntity>) msg.obj;
					// Replies are saved to the store before they are shown, so later all-history
					// queries include them.
					mNewDynamicReplyAdapter.open();
					mNewDynamicReplyAdapter.saveNewDynamicMsg(replyList);
					mNewDynamicReplyAdapter.close();
					// Network replies are appended after whatever rows are already shown.
					mReplyList.addAll(replyList);
					mReplyAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_head_back:			//返回主界面
				finish();
				break;
			case R.id.view_head_clear_linear:	//清空历史消息
				// A new dialog is built on each tap. The cancel button has a null listener, so it
				// only closes the dialog.
				new AlertDialog.Builder(PublishNewDynamicActivity.this).setTitle("留言历史").setIcon(0)
		        .setMessage("确认要清空所有的历史消息吗？")
		        .setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int which) {
		                	   mReplyList.clear();
		                       mNewDynamicReplyAdapter.open();
		                       mNewDynamicReplyAdapter.clearUnreadNewDynamicComment();
		                       mNewDynamicReplyAdapter.close();
		                       mReplyAdapter.notifyDataSetChanged();
		                       // The history button is hidden once clearing has run.
		                       aq.id(R.id.btn_check_history).gone();
		            }
		        }).setNegativeButton(R.string.lb_CANCEL, null).show();
				break;
			case R.id.btn_check_history:		//查看所有的消息历史
				mNewDynamicReplyAdapter.open();
				// The whole stored set replaces the shown rows rather than being added to them.
				List<ReplyInfoEntity> replyList = mNewDynamicReplyAdapter.queryAllNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				mReplyList.clear();
				mReplyList.addAll(replyList);
				mReplyAdapter.notifyDataSetChanged();
				aq.id(R.id.btn_check_history).visibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mReplyItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) {
			// Only a row whose view carries a ReplyInfoEntity tag opens the detail screen; a null
			// tag is ignored.
			ReplyInfoEntity replyInfo = (ReplyInfoEntity) v.getTag();
			if (replyInfo != null) {
				Intent intent = new Intent(PublishNewDynamicActivity.this, PublishDynamicDetailActivity.class);
				intent.putExtra("infoid", replyInfo.getInfoid());
				intent.putExtra("userid", replyInfo.getUserid());
				intent.putExtra("mDynamicInfo", replyInfo.getInfoid());
				intent.putExtra("username", replyInfo.getUsername());
				intent.putExtra("isEnterSpace", true);
				intent.putExtra("flag", 3);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dynamic_new_reply);

		aq.id(R.id.view_head_back).clicked(mClickListener);
		aq.id(R.id.view_head_clear_linear).clicked(mClickListener);
		aq.id(R.id.btn_check_history).clicked(mClickListener);
		mReplyListView = (ListView) findViewById(R.id.reply_listview);
		
		View footerView = LayoutInflater.from(this).inflate(R.layout.view_dynamic_history, null);
		RelativeLayout btn_checkLayout = (RelativeLayout) footerView.findViewById(R.id.btn_check_history);
		btn_checkLayout.setOnClickListener(mClickListener);
		// The footer is added before setAdapter, which older ListView versions require for a
		// footer to be shown.
		mReplyListView.addFooterView(footerView);
		mReplyAdapter = new ReplyAdapter(this,R.layout.activity_buddy_friends_listitem,mReplyList);
		
		mReplyListView.setAdapter(mReplyAdapter);
	    mReplyListView.setOnItemClickListener(mReplyItemClickListener);
	    
	    Intent intent = getIntent();
	    // With no flag extra, the list stays empty and no status update runs.
	    if(intent.hasExtra("flag")){
	    	String flag = intent.getStringExtra("flag");
	    	// The empty default means a flag with neither value still runs the status update and
	    	// shows no rows.
	    	List<ReplyInfoEntity> replyList = Collections.emptyList();
	    	if(flag.equals("HomeDynamicView")){			//如果是从主界面进入新消息界面
	    		aq.id(R.id.btn_check_history).visibility(View.VISIBLE);
	    		mNewDynamicReplyAdapter.open();
				replyList = mNewDynamicReplyAdapter.queryUnreadNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				aq.id(R.id.btn_check_history).visibility(View.VISIBLE);
	    	}else if(flag.equals("TargetDynamicActivity")){			//如果是从个人信息界面进入新消息界面
	    		mNewDynamicReplyAdapter.open();
				replyList = mNewDynamicReplyAdapter.queryAllNewDynamicComment();
				mNewDynamicReplyAdapter.close();
				aq.id(R.id.btn_check_history).visibility(View.GONE);
	    	}
	    	// The status update runs after the query, so the query sees the statuses as they were
	    	// before this screen opened.
	    	mNewDynamicReplyAdapter.open();
	    	mNewDynamicReplyAdapter.updateAllNewDynamicStatus();
	    	mNewDynamicReplyAdapter.close();
	    	mReplyList.clear();
	    	mReplyList.addAll(replyList);
	    	mReplyAdapter.notifyDataSetChanged();
	    }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes forward, the stored dynamic count is reset to 0 and
		// notification 3 is cancelled.
		SharedPreferencesUtility
				.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
		NotificationHelper.cancel(3);
	}
	
	/**
	 * A network failure shows a toast; a successful reply arrives later through mHandler.
	 */
	private void queryNewDynamicReplyList() {
		try {
			recAndDynReq.queryNewDynamicReplyList(mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(PublishNewDynamicActivity.this, R.string.network_disabled);
		}
	}
}
