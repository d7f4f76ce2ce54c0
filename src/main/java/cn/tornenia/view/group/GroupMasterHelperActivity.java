/*
 * Shows the join-group requests stored in the local database and lets the group owner approve or
 * refuse each one. refreshViewWithDbData reloads inventList from GroupMemberInventAdapter and
 * either builds the list adapter or passes it the new list. It runs at startup, after each status
 * change and when an EventDataReceiveApplyJoinInGroup event arrives. The approve and refuse
 * buttons call sendApprovalJoinInGroup, whose reply reaches mHandler carrying the same
 * GroupMemberInvent, and the handler saves the new status. A TextWatcher on the free-text refusal
 * reason strips emoji and trims input to limitInputCount.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMemberInventAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.entity.group.GroupMemberInvent;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.group.adapter.GroupMasterHelperAdapter;


import java.util.List;

import org.simple.eventbus.Subscriber;

public class GroupMasterHelperActivity extends BaseActivity {
	private final String Tag = "GroupMasterHelperActivity";
	private Context mContext;
	private ListView inventListView;
	private List<GroupMemberInvent> inventList;
	private GroupMasterHelperAdapter listViewAdapter;

	/**
	 * Every use wraps the operation in open() and close(), so the database is not held open
	 * between calls.
	 */
	private GroupMemberInventAdapter dbGmiAdaper;
	
	private EditText inputView;
	/**
	 * Upper bound checked through UserHelper.calculateLength in the watcher below.
	 */
	private int limitInputCount = 30;
	private GroupRequest mGroupRequest;//申请
	
	public GroupMasterHelperActivity(){
		// The request bean is taken from the application context in the constructor, so it is
		// ready before onCreate.
		mGroupRequest=(GroupRequest)ApplicationContext.getBean("groupRequest");
	}
	//处理消息
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			switch (msg.what) {
			//同意、拒绝、申请
			case Command.ID_sendApprovalJoinInGroup:
				Bundle bundle = msg.getData();
				String doneMsg = bundle.getString("doneMsg");
				GroupMemberInvent info = (GroupMemberInvent) msg.obj;
				if (doneCode == Constants.DONECODE_SUCCESS) {
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(mContext, doneMsg);
					}
					// A refusal (type 0) stores status 3 and an approval (type 1) stores status 2;
					// any other type shows the toast but changes nothing.
					int type = bundle.getInt("type");
					switch(type){
					//0：拒绝
					case 0:
						info.setStatus(3);
						dbGmiAdaper.open();
						dbGmiAdaper.updateGroupInvent(info);
						dbGmiAdaper.close();
						refreshViewWithDbData();
						break;
					//1：同意
					case 1:
						info.setStatus(2);
						dbGmiAdaper.open();
						dbGmiAdaper.updateGroupInvent(info);
						dbGmiAdaper.close();
						refreshViewWithDbData();
						break;
					}
				}else  if(doneCode == 105073){									
					showReceiveError(info,doneMsg,2);
				}else if(doneCode == 105074){
					showReceiveError(info,doneMsg,3);
				}else if(doneCode == 105072){
					// Status 3 is only set in memory here; nothing is saved unless the user
					// confirms the dialog, which then stores status 4.
					info.setStatus(3);
					showHandleAlready(info,doneMsg);
				}else {
					// Any other failure just shows the server message, if there is one.
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(mContext, doneMsg);
					}
				}
				break;
			}
		}
	};
	
	/**
	 * 申请已被处理时的提示，确认后标记为已处理
	 */
	private void showHandleAlready(final GroupMemberInvent info,String show) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
			.setTitle(R.string.lb_alert)
			.setMessage(show)
			.setPositiveButton(R.string.lb_OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						info.setStatus(4);
						dbGmiAdaper.open();
						dbGmiAdaper.updateGroupInvent(info);
						dbGmiAdaper.close();
						refreshViewWithDbData();
					}
				})
			.create();
		// Dismissing by tapping outside skips the OK handler, so the stored status stays as it
		// was.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * 同意失败时的提示，可选择以指定原因拒绝该申请
	 */
	private void showReceiveError(final GroupMemberInvent info,String show,final int reason) {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.lb_alert)
				.setMessage(show+mContext.getString(R.string.group_masterhelper_receiveerrottip))
				.setPositiveButton(R.string.group_masterhelper_refuse1,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Type 0 means refuse; the reason code from the failed approval is
								// passed with no free text.
								sendApprovalJoinInGroup(info,0,null,reason);
							}
						})
				.setNegativeButton(R.string.lb_CANCEL, null)
				.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
	}
	
	
	/**
	 * 长按删除
	 */
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// The menu has a single entry, so index 0 is the only choice.
			final CharSequence[] items = { view.getContext().getString(R.string.opt_delete) };
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:// 删除
								// The clicked position indexes inventList directly, so this relies
								// on the adapter showing rows in that list's order.
								GroupMemberInvent gmInvent = inventList.get(position);
								dbGmiAdaper.open();
								dbGmiAdaper.removeGroupInvent(gmInvent);
								dbGmiAdaper.close();
								inventList.remove(gmInvent);
								// The row is removed from the database and from the in-memory
								// list, so no reload is needed.
								listViewAdapter.notifyDataSetChanged();
								break;
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			// Returning true consumes the long press, so it is not also handled as a normal click.
			return true;
		}
	};
	
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getId() == R.id.view_head_back) {// 处理标题中返回按钮的点击事件
				GroupMasterHelperActivity.this.finish();
			}
		}
	};
	private View.OnClickListener receiveClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The button's tag holds the request for its row.
			GroupMemberInvent info=(GroupMemberInvent)v.getTag();
			// Type 1 approves; there is no text and reason is 0.
			sendApprovalJoinInGroup(info,1,null,0);
		}
		
	};
	
	
	private View.OnClickListener refuseClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			final GroupMemberInvent info=(GroupMemberInvent)v.getTag();
			// The first option refuses with preset reason 1; the second opens a dialog for a typed
			// reason, sent with reason 0.
			String[] items=getResources().getStringArray(R.array.array_group_masterhelper_refuse);
			CustomAlert.showAlert(mContext,
					mContext.getString(R.string.lb_alert_title), items, null,
					new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if (whichButton == 0) {
								sendApprovalJoinInGroup(info,0,null,1);
							} else if (whichButton == 1) {
								refuseDirect(info);
							}
						}
					}, null);
			
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invent_msg);
		// initData must run first, because initView's refresh uses mContext and dbGmiAdaper.
		initData();
		initView();
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		mContext = this;
		dbGmiAdaper = new GroupMemberInventAdapter(mContext);
	}
	/**
	 * 初始化视图
	 */
	private void initView() {

		aq.id(R.id.view_head_group_intro).text(R.string.group_masterhelper_title);
		aq.id(R.id.view_head_back).clicked(this.titleClickListener);
		aq.id(R.id.bt_clear).gone();// 隐藏清空按钮
		// 申请列表
		inventListView = aq.id(R.id.buddy_invent_msg_list).getListView();
		// 将长按事件注册到view上
		inventListView.setOnItemLongClickListener(mItemLongClickListener);
		// 从数据库加载数据
		refreshViewWithDbData();
		
	}
	
	/**
	 * 直接填写原因
	 */
	private void refuseDirect(final GroupMemberInvent info){
		// A new EditText is made for every dialog and stored in the field, because the watcher
		// reads inputView and must act on the current one.
		inputView = new EditText(mContext);
		inputView.setHint(R.string.group_masterhelper_refusetip);
		inputView.addTextChangedListener(textWatcherEmoj);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("拒绝").setView(inputView)
				.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String content = inputView.getText().toString();
						// The text may be empty; it is sent as typed.
						sendApprovalJoinInGroup(info,0,content,0);
					}
				});
		builder.setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
	     builder.show();

	}
	
	/**
	 * 接收到新的入群申请
	 */
	@Subscriber
	private void onReceiveMessageFromServer(EventDataBase data) {
		// Other event names are ignored.
		if (data.getName().equals("EventDataReceiveApplyJoinInGroup")) {
			refreshViewWithDbData();
		}
	}
	/**
	 * 重新加载数据并刷新页面
	 * 
	 */
	private void refreshViewWithDbData() {
		loadDataFromDb();
		// On the first call the adapter is built and the button listeners attached; later calls
		// only swap in the reloaded list.
		if (listViewAdapter == null) {
			listViewAdapter = new GroupMasterHelperAdapter(mContext,
					inventList);
			listViewAdapter.setReceiveClickListener(receiveClickListener);
			listViewAdapter.setRefuseClickListener(refuseClickListener);
			inventListView.setAdapter(listViewAdapter);
		} else {
			listViewAdapter.updateData(inventList);
		}
	}

	/**
	 * 从数据库中重新加载数据
	 * 
	 * 
	 */
	private void loadDataFromDb() {
		dbGmiAdaper.open();
		// Replaces the inventList reference with a fresh query result.
		inventList = dbGmiAdaper.queryGroupInvents();
		dbGmiAdaper.close();
	}

	
	/**
	 * 发送同意、拒绝、申请加入群
	 * @param type{0:不同意，1同意}
	 */
	private void sendApprovalJoinInGroup(GroupMemberInvent info,int type,String content,int reason){
		long groupid = info.getGroupid();
		long tuserid = info.getUserid();
		try {
			// AsynRequest pairs the handler with info, so the reply's msg.obj is this same object.
			mGroupRequest.sendApprovalJoinInGroup(groupid,tuserid, type, content,reason,new AsynRequest(mHandler, info));
		} catch (NetworkException e) {
			// When the request fails, nothing is sent and the stored status is left unchanged.
			UIHelper.showToast(mContext, R.string.network_disabled);//网络已断开
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 消息清空
		clearMsg();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 消息清空
		clearMsg();
	}
	
	
	/**
	 * 入群申请未读信息清空
	 */
	private void clearMsg() {
		LatestMessageAdapter latestMessageAdapter = new LatestMessageAdapter(
				this);
		latestMessageAdapter.open();
		latestMessageAdapter.clearGroupInventUnread();
		latestMessageAdapter.close();
	}
	
	
	private TextWatcher textWatcherEmoj = new TextWatcher() {
		// Set just before setText so the callbacks that setText triggers skip filtering; the
		// nested onTextChanged clears it again.
		private boolean resetText;
		private String inputAfterText;
		private int editStart, editEnd;

		/**
		 * 当文字改变后会直接回调该方法
		 */
		public void afterTextChanged(Editable s) {
			editStart = inputView.getSelectionStart();
			editEnd = inputView.getSelectionEnd();

			// The listener is detached while deleting so the deletions below do not call this
			// method again.
			inputView.removeTextChangedListener(textWatcherEmoj);
			while (UserHelper.calculateLength(s.toString(), limitInputCount) > limitInputCount) {// 当输入字符个数超过限制的大小时，进行截断操作
				// Removes the character before the cursor until the measured length fits. Example:
				// with limit 30 and the cursor at 32, it deletes 31–32 and then 30–31, leaving 30
				// and the cursor at 30.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			inputView.setSelection(editStart);
			inputView.addTextChangedListener(textWatcherEmoj);
		}

		/**
		 * 该方法会在text要改变之前第一时间被调用，可以获取到改变前原始的字符和长度
		 * 
		 * s代表原始String对象
		 */
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
			// While resetText is on, the snapshot is kept, so it still holds the text from before
			// the emoji was inserted.
			if (!resetText) {
				// 当输入时count>0,非输入时count=0
				// 这里用s.toString()而不直接用s是因为如果用s，
				// 那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
				// inputAfterText也就改变了，那么表情过滤就失败了
				inputAfterText = s.toString();
			}
		}

		/**
		 * 接替beforeTextChanged获取改变后的charsequence对象
		 * 
		 * s代表更新后的String对象
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!resetText) {
				// Only insertions of two or more chars are checked, since shorter input cannot
				// hold an emoji.
				if (count >= 2) {// 表情符号的字符长度最小为2
					//处理字符串
					if (s.length() >= (start + count)) {
						CharSequence input = s.subSequence(start, start
								+ count);
						if (UserHelper.containsEmoji(input.toString())) {
							resetText = true;
							// 是表情符号就将文本还原为输入表情符号之前的内容
							inputView.setText(inputAfterText);
							CharSequence text = inputView.getText();
							// 因为inputView是一个EditText，它的实现是一个Editable，
							// 而Editable又实现了Spannable接口，
							// 所以，text就相当于一个Spannable了，而Selection的
							// setSelection方法又需要一个Spannable，所以，这里需要
							// 将text强转为Spannable
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}
			} else {
				resetText = false;
			}
		}

	};
	
	
}
