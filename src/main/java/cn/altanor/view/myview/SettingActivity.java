/*
 * Settings hub that opens sub-screens for notifications, general, privacy, about, block list and
 * password change, clears local chat history, and logs the user out. Clearing runs from a
 * confirmation dialog whose positive button is rebound after it is shown. Logout, handled by
 * mClickListener, signs out of the current club, cancels notifications, sends a logout request
 * with mHandler, cancels alarms, updates push, resets the per-user login flag, destroys SysInfo
 * and opens LoginActivity in a fresh task. The dialog field is shared by both dialogs, and
 * mHandler only logs the logout reply.
 */
package cn.altanor.view.myview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.ApplicationContext;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.AlarmHelper;
import cn.altanor.common.util.NotificationHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.UIHelper;
import cn.altanor.db.ClubInfoAdapter;
import cn.altanor.db.LatestMessageAdapter;
import cn.altanor.db.UserMessageAdapter;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.push.PushHelper;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.view.BlockUserListActivity;
import cn.altanor.view.PasswordResetActivity;
import cn.altanor.view.SubMenuAboutActivity;
import cn.altanor.view.SubMenuGeneralActivity;
import cn.altanor.view.SubMenuMsgNotificationActivity;
import cn.altanor.view.SubMenuPrivacyActivity;
import cn.altanor.view.loginReg.LoginActivity;
import cn.tornenia.party.R;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends Activity {
	private UserInfo mUserInfo;
	private AQuery aQuery;
	/**
	 * Reassigned by each dialog; the clear dialog's onShow listener reads it to reach its positive
	 * button, so it must be set before show.
	 */
	private AlertDialog dialog;	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_setting);
		// Created before any aQuery.id call below, since every binding goes through it.
		aQuery = new AQuery(this);
		((AQuery)aQuery.id(R.id.btExit)).clicked(mClickListener);
		((AQuery)aQuery.id(R.id.view_head_back)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 消息通知的设置
		((AQuery)aQuery.id(R.id.bt_setting_msg)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Records an analytics event before opening the notification settings.
				MobclickAgent.onEvent(SettingActivity.this, "Event_MessageSetting");
				Intent intent = new Intent(SettingActivity.this,SubMenuMsgNotificationActivity.class);
				startActivity(intent);
			}
		});
		// 通用设置
		((AQuery)aQuery.id(R.id.bt_setting_common)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,SubMenuGeneralActivity.class);
				startActivity(intent);
			}
		});		
		// 隐私设置
		((AQuery)aQuery.id(R.id.bt_setting_privacy)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,SubMenuPrivacyActivity.class);
				startActivity(intent);
			}
		});
		// 关于
		((AQuery)aQuery.id(R.id.bt_setting_about)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SettingActivity.this,SubMenuAboutActivity.class);
				startActivity(intent);
			}
		});
		// 屏蔽列表
		((AQuery)aQuery.id(R.id.item_blocklist)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, BlockUserListActivity.class);
				startActivity(intent);
			}
		});
		// 修改密码
		((AQuery)aQuery.id(R.id.item_changepassword)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, PasswordResetActivity.class);
				startActivity(intent);
			}
		});

		((AQuery)aQuery.id(R.id.item_clear_message)).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = getString(R.string.lb_feedback);

	
				dialog = new AlertDialog.Builder(SettingActivity.this)
						.setMessage(R.string.lb_confirm_clear)
						.setPositiveButton(R.string.lb_OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface d,
											int which) {
									}
								}).setNegativeButton(R.string.lb_CANCEL, null)
						.create();			
				// Rebinding the positive button after show replaces the dialog's own handler,
				// which would dismiss the dialog automatically; here dismissal happens only
				// through the explicit dismiss call.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {					
					@Override
					public void onShow(
							DialogInterface dialogInterface) {
						Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// 清空聊天消息和最近消息
								UserMessageAdapter dbAdapter = new UserMessageAdapter(SettingActivity.this);
								// Chat messages are cleared first, then the latest-message list,
								// each adapter opened and closed around its own call.
								dbAdapter.open();
								dbAdapter.clearAll();
								dbAdapter.close();
								LatestMessageAdapter lmAdapter = new LatestMessageAdapter(SettingActivity.this);
								lmAdapter.open();
								lmAdapter.clearAllMsg();
								lmAdapter.close();
								UIHelper.showToast(view.getContext(), R.string.lb_msg_clear_success);
								dialog.dismiss();
							}
						});
					}

				});
				dialog.show();
			}
		});
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only btExit is handled; clicks from any other view fall through with no action.
			switch (v.getId()) {
			case R.id.btExit:
				dialog = new AlertDialog.Builder(SettingActivity.this)

		        .setTitle("                       提示 ")
		        .setIcon(0)
		        .setMessage("             是否要退出当前登录")
		        .setPositiveButton(R.string.lb_OK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ClubInfoAdapter ClubAdapter = new ClubInfoAdapter(
										SettingActivity.this);
								ClubAdapter.open();
								// The club id returned by querySigninClubId is the one marked as
								// signed out.
								long clubid = ClubAdapter.querySigninClubId();
								ClubAdapter.setSignOut(clubid);
								ClubAdapter.close();
								NotificationHelper
										.cancel(6);
								NotificationHelper
										.cancel(5);
								BusiRequest busiReq = (BusiRequest) ApplicationContext
										.getBean("busiRequest");
								try {
									// A failed logout request is only logged; local teardown
									// continues either way.
									busiReq.appLogout(mHandler);
								} catch (NetworkException e) {
									e.printStackTrace();
								}
								AlarmHelper.cancel();
								PushHelper
										.bindAlias(
												AltaNorApplication.getAppContext(),
												String.valueOf(SysInfo
														.getUserid()));
								PushHelper.stopPush();
								// The key is per user, for example user 42 gives "loginState42",
								// and it is built from SysInfo.getUserid(), so this must run
								// before SysInfo.destory.
								SharedPreferencesUtility.putInt(
										"loginState" + SysInfo.getUserid(),
										0);
								SysInfo.destory();
								Intent intent = new Intent(
										SettingActivity.this,
										LoginActivity.class);
								// NEW_TASK together with CLEAR_TASK removes the existing back
								// stack, so Back from the login screen cannot return to these
								// screens.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						}).setNegativeButton(R.string.lb_CANCEL, null)
		        .show();
				break;
			}
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only the logout reply is recognised, and it is only logged.
			if(msg.what == 10004){
				System.out.println("ID_appLogout = 10004");
			}
			super.handleMessage(msg);
		}
	};
}
