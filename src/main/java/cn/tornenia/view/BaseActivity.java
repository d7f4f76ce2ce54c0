/*
 * Base activity that, in onCreate, hides the title, creates an AQuery helper and registers with
 * EventBus; onDestroy undoes the registration. Resume and pause report the page to MobclickAgent
 * and set or clear the active activity in SysInfo. While a user id is set, each resume registers a
 * receiver for quit and server-exception broadcasts and tries to connect, and the next pause
 * unregisters it. A match-success event from EventBus shows a CustomAlert for the matched user.
 */
package cn.tornenia.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.event.EventDataReceiveMatchSuccess;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.net.push.PushHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.component.CustomAlert;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class BaseActivity extends Activity {
	private final String Tag = "BaseActivity";
	protected AQuery aq = null;
	// baseMsgReceiver is only registered while a user is logged in
	private boolean receiverRegistered = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before any content is set, so subclasses must call
		// setContentView after super.onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.aq = new AQuery(this);
		EventBus.getDefault().register(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
		SysInfo.setActiveActivityName(this);
		if (SysInfo.getUserid() != 0l) {
			IntentFilter msgReceiveFilter = new IntentFilter(
					"cn.altanor.global.action.quit");
			// The same receiver is registered under two filters; the single unregisterReceiver
			// call in onPause removes both.
			registerReceiver(baseMsgReceiver, msgReceiveFilter);

			IntentFilter msgReceiveFilter2 = new IntentFilter(
					"cn.altanor.global.server.exception");
			registerReceiver(baseMsgReceiver, msgReceiveFilter2);
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// onPause checks this flag first.
			receiverRegistered = true;
			checkNet();
		}

	}

	private void checkNet() {
		try {
			NetworkHelper.connect();
		} catch (NetworkException ex) {
			// A failed connect only shows a toast; the activity stays open.
			UIHelper.showToast(this, R.string.network_disabled);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
		SysInfo.setActiveActivityName(null);
		if (receiverRegistered) {
			unregisterReceiver(baseMsgReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Push is started again whenever the activity comes back from being stopped.
		PushHelper.startPush();
	}

	protected void onDestroy() {
		// Unregisters before super.onDestroy so a destroyed activity gets no more events.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscriber
	private void onReceiveMessageFromServer(EventDataBase data) {
		// Events are told apart by their name string; the cast below depends on that name matching
		// the class.
		if (data.getName().equals("EventDataReceiveMatchSuccess")) {
			EventDataReceiveMatchSuccess event = (EventDataReceiveMatchSuccess) data;
			UserInfo userInfo = event.getUserInfo();
			// Both callbacks are empty, so the alert's choices do nothing here beyond
			// CustomAlert's own handling.
			CustomAlert.showAlert(this, userInfo, new CustomAlert.OnChatStae() {

				@Override
				public void onIgnore() {
				}

				@Override
				public void onChat() {
				}
			});
		}
	}

	private BroadcastReceiver baseMsgReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.altanor.global.action.quit")) {
				// Missing extras give type -1 and time 0, which the dialog receives as the epoch
				// date.
				int business = intent.getIntExtra("type", -1);
				long time = intent.getLongExtra("time", 0L);
				UIHelper.showExitDialog(BaseActivity.this, business, new Date(
						time));
			} else if (intent.getAction().equals(
					"cn.altanor.global.server.exception")) {
				UIHelper.showToast(context, R.string.msg_server_busy);
			}
		}
	};
}
