/*
 * Lets the user switch chat messages for one activity on or off. The stored setting is read from
 * the local database to set the switch; each change is debounced through mHandler, sent to the
 * server, and written back to the database only when the server reports success.
 */
package cn.tornenia.view.party;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;


public class PartyChatSettingActivity extends BaseActivity {

	private ActivityRequest activityRequest;

	private UserActivityAdapter mUserGroupAdapter = new UserActivityAdapter(this);

	/**
	 * Last value sent or loaded, 1 for on and 0 for off; changes equal to it are not sent.
	 */
	private int preConfig = 0;

	private long activityid;

	/**
	 * Value of the most recent request, read by the handler when the server replies.
	 */
	private int config;

	public PartyChatSettingActivity() {
		activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_party_chat_setting);
		activityid = getIntent().getExtras().getLong("activityid");

		this.aq.id(R.id.view_head_back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		SwitchButton receiveMsgBtn = (SwitchButton) aq.id(
				R.id.party_chat_setting).getView();


		mUserGroupAdapter.open();
		UserActivity userActivity = mUserGroupAdapter
				.queryUserActivityById(activityid);
		mUserGroupAdapter.close();
		// With no stored record the chat is treated as on.
		boolean enable = true;
		preConfig = 1;
		if (userActivity != null) {
			preConfig = userActivity.getConfig();
			enable = preConfig == 1;
		}
		receiveMsgBtn.setSwitchState(enable);
		receiveMsgBtn.setOnSwitchListener(new SwitchButton.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Local value that shadows the field; the field is set only when the delayed
				// message runs.
				int config = 0;
				if (isSwitchOn) {
					config = 1;
				}

				// Any pending change is dropped, so fast toggles within 200 ms collapse into one
				// request. Example: with preConfig 1, switching off then on quickly first posts 0,
				// then removes it and posts nothing, because 1 equals preConfig.
				if (mHandler.hasMessages(11)) {
					mHandler.removeMessages(11);
				}
				if (preConfig != config) {
					Message msg = new Message();
					msg.arg1 = config;
					msg.what = 11;
					mHandler.sendMessageDelayed(msg, 200);
				}
			}
		});
	}

	private void configActivityChat(int config) {
		ProgressDialogUtil.showStyle2Progerss(PartyChatSettingActivity.this);
		try {
			activityRequest.configActivityChat(activityid, config, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			UIHelper.showToast(PartyChatSettingActivity.this, R.string.network_disabled);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressDialogUtil.closeDefalutProgerss();
		
			int doneCode = msg.arg1;
			// Message 11 is the debounced switch change; the other branch is the server reply.
			if (msg.what == Command.ID_configActivityChat) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					mUserGroupAdapter.open();
					mUserGroupAdapter.updateActivityChatConfig(
							SysInfo.getUserid(), activityid, config);
					mUserGroupAdapter.close();
					UIHelper.showToast(PartyChatSettingActivity.this, "设置成功");
				}
			} else if (msg.what == 11) {
				config = msg.arg1;
				configActivityChat(config);
				// preConfig moves on as soon as the request is sent, not when the server confirms
				// it.
				preConfig = config;
			}
		}
	};
}
