/*
 * Shows the settings screen for one group given by the "groupid" and "groupName" extras, starting
 * from the receive-message flag stored in the local user-group table. Toggling the switch only
 * changes a field; pressing back sends the new flag to the server when it differs and the network
 * is up. The handler then writes the flag locally and closes the screen. Reporting builds an HTML
 * page of the group's chat text and uploads it on a background thread, then files a complaint with
 * the returned uuid. Replies from GroupRequest reach mHandler, keyed by Command id in what and
 * carrying the done code in arg1.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.StreamUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.SwitchButton.SwitchButton;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailSettingActivity extends BaseActivity {
	private Context mContext;
	private SwitchButton receiveMsgBtn;
	private UserGroupAdapter userGroupAdapter;
	private int receiveMsg = 1; // 开启接收群消息 0 不使用 1使用
	/**
	 * Holds the flag as loaded, so back can tell whether a server request is needed.
	 */
	private int preReceiveMsg = 1;

	private long groupid;
	private String groupName;
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext
	.getBean("groupRequest");
	private GroupMessageAdapter groupMessageAdapter;
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");
	/**
	 * Created on the main thread, so replies run there. Failed quit or report replies are ignored,
	 * while a failed config reply re-enables back so the user can retry.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			if(msg.what == Command.ID_sendQuitGroup){
				if(doneCode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(mContext, getResources().getString(R.string.group_detail_quit_success)+groupName);
					userGroupAdapter.open();
					userGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
					userGroupAdapter.close();
					
					setResult(RESULT_OK);
					GroupDetailSettingActivity.this.finish();
				}
			}else if(msg.what == Command.ID_configGroupChat){
				if(doneCode == Constants.DONECODE_SUCCESS){
					userGroupAdapter.open();
					userGroupAdapter.updateGroupChatConfig(SysInfo.getUserid(), groupid, receiveMsg);
					userGroupAdapter.close();
	    			// The screen closes only after the local table matches the server, so it stays
	    			// open while the request is pending.
	    			finish();
				}else{
					aq.id(R.id.view_head_back).getImageView().setEnabled(true);
				}
			}else if(msg.what == Command.ID_complainGroup){
				if(doneCode == Constants.DONECODE_SUCCESS){
					UIHelper.showToast(mContext, getResources().getString(R.string.group_detail_setting_report_success));
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail_setting);
		mContext = this;
		// getLong yields 0 when "groupid" is absent from the extras.
		groupid = getIntent().getExtras().getLong("groupid");
		groupName = getIntent().getExtras().getString("groupName");
		userGroupAdapter = new UserGroupAdapter(mContext);
		groupMessageAdapter = new GroupMessageAdapter(mContext);
		aq.id(R.id.group_detail_setting_report_rl).clicked(this, "settingClick");
		aq.id(R.id.group_detail_setting_quitgroup_btn).clicked(this, "settingClick");
		aq.id(R.id.view_head_back).clicked(this, "settingClick");
		receiveMsgBtn = (SwitchButton) (aq.id(R.id.btn_group_detail_setting_msg_notify).getView());
		
		userGroupAdapter.open();
		// Setting both fields from the same stored value means that pressing back without touching
		// the switch sends nothing.
		preReceiveMsg = receiveMsg = userGroupAdapter.queryUserGroupById(groupid).getConfig();
		userGroupAdapter.close();
		
		//初始化button状态
		receiveMsgBtn.setSwitchState(receiveMsg == 1);
		//监听button的状态
		receiveMsgBtn.setOnSwitchListener(new SwitchButton.OnSwitchListener(){
			@Override
			public void onSwitched(boolean isSwitchOn) {
				receiveMsg = isSwitchOn?1:0;
			}
		});
	}
	
	public void settingClick(View view) {
		switch (view.getId()) {
		case R.id.view_head_back:
			// With a change but no network, the screen closes and the change is dropped. Disabling
			// back blocks duplicate requests until mHandler or the exception path re-enables it.
			if(preReceiveMsg != receiveMsg && NetworkHelper.checkPhoneNetWork(mContext)){
				aq.id(R.id.view_head_back).getImageView().setEnabled(false);
				configGroupChat();
			}else{
				finish();		
			}
			break;
		case R.id.group_detail_setting_report_rl:
			String[] items = getResources().getStringArray(R.array.array_group_reporter);
			CustomAlert.showAlert(mContext, mContext.getString(R.string.lb_alert_title), 
					items, null, new CustomAlert.OnAlertSelectId(){
						@Override
						public void onClick(int whichButton) {
							// Menu positions 0 to 4 become complaint types 1 to 5, so the third
							// item sends type 3; any other value is ignored.
							if(whichButton>=0 && whichButton<=4){
								complainGroup(whichButton+1);
							}
						}
			}, null);
			break;
		case R.id.group_detail_setting_quitgroup_btn:
				Dialog builder = new AlertDialog.Builder(this).setMessage(
						getResources().getString(R.string.group_detail_setting_quit_tips))
						.setPositiveButton(R.string.lb_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										sendQuitGroup();
									}
								})
						.setNegativeButton(R.string.lb_CANCEL,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
				builder.show();
			break;
		default:
				break;
		}
	}
	private void sendQuitGroup(){
	}
	
	/**
	 * Only an exception thrown synchronously is handled here; success or failure otherwise arrives
	 * later through mHandler.
	 */
	private void configGroupChat() {
		try {
			mGroupRequest.configGroupChat(SysInfo.getUserid(), groupid, receiveMsg,
					mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(mContext, e.getMessage());
			aq.id(R.id.view_head_back).getImageView().setEnabled(true);
		}
	}

	private void complainGroup(final int type) {
		Runnable reportRun = new Runnable(){
			@Override
			public void run() {
				// Runs on a new thread because the HTML is written, read back and uploaded with
				// blocking calls. The complaint is filed only when the upload reports success, and
				// errors are only printed, with no message shown.
				try{
					InputObject bs = getReportContent();
					// HTML上传给服务器
					HashMap<String, String> headerParams = new HashMap<String, String>();
					headerParams.put("restype", "4");
					headerParams.put("src", "51");
					JSONObject ret = wsReq.uploadSinglefile(bs,headerParams);
					int donecode = ret.getInt("doneCode");
					System.out.println("ret = " + ret);
					if (donecode == Constants.DONECODE_SUCCESS) {
						String uuid = ret.getString("uuid");
						mGroupRequest.complainGroup(groupid, type, uuid, mHandler);
					}
				}catch (NetworkException e){
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(reportRun).start();
	}
	
	/**
	 * Includes only messages whose type is 0; names and contents are HTML-escaped and each time is
	 * written as its raw number. The page is written to a file by writeStrToHtml and then read
	 * back by readHtmlToInputStream, so these two calls must stay together and in this order.
	 */
	private InputObject getReportContent(){
		StringBuffer htmlBuffer = new StringBuffer();
		String htmlstart = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head> <body>";
		String htmlend = "</body>";
		htmlBuffer.append(htmlstart);
		// 设置展示样式
		String div = "<div class='log-div'><ul><li><div class='log-time'><span class='fl'>"
				+ "%s"
				+ "</span><span class='fr fs13'> %s</span><div class='cl'></div></div><div class='log-info'><p><font >"
				+ "%s"
				+ "</font></p></div></li></ul></div>";
		groupMessageAdapter.open();
		List<GroupChatEntity> chatList = groupMessageAdapter.queryMessageBefore(groupid, SysInfo.getCurrentLTime(), -1L);
		groupMessageAdapter.close();
		for(int i=0;i<chatList.size();i++){
			if(chatList.get(i).getType() == 0){
				String formatDiv = String.format(div, htmlEncode(UserHelper.unicode2UTF(chatList.get(i).getUsername())),
						String.valueOf(chatList.get(i).getLtime()),htmlEncode(chatList.get(i).getContent()));
				htmlBuffer.append(formatDiv);
			}
		}
		htmlBuffer.append(htmlend);
		StreamUtil.writeStrToHtml(htmlBuffer.toString());
		return StreamUtil.readHtmlToInputStream();
	}

	/**
	 * Null passes through unchanged, and String.format then prints it as "null".
	 */
	private static String htmlEncode(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
