/*
 * Hosts five tab views in one layout, shows one at a time, and forwards lifecycle calls, new
 * intents, activity results and network broadcasts to them. TABS, TAB_IDS and VIEW_IDS share
 * indexes, so index 3 is the RECENT name, its button and the message view together. currentTab is
 * the shared state: showTab sets it, while onResume and onActivityResult read it. Unread badges on
 * the message and buddy tabs are recounted from local databases on resume and on incoming events.
 */
package cn.tornenia.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.event.EventDataBase;
import cn.tornenia.party.R;
import cn.tornenia.view.contact.BuddyView2_0;
import cn.tornenia.view.homeview.HomeYeSeView;
import cn.tornenia.view.latestmessage.ChatListView;
import cn.tornenia.view.myview.MeView;
import cn.tornenia.view.publish.PublishView2_0;

import org.simple.eventbus.Subscriber;

/**
 * 主页面：底部五个标签（HOME 首页、BUDDY 好友、PUBLISH 发现、RECENT 消息、ME 我），
 * 由 "tab" 参数选择当前页，页面的生命周期和返回结果都转给对应的视图。
 */
public class MainActivity extends BaseActivity {
	/**
	 * These are the names accepted in the "tab" extra; their order defines the index used by every
	 * other array and switch here.
	 */
	private static final String[] TABS = { "HOME", "BUDDY", "PUBLISH", "RECENT", "ME" };
	private static final int[] TAB_IDS = { R.id.tab_yese, R.id.tab_buddy, R.id.tab_publish, R.id.tab_recent, R.id.tab_me };
	private static final int[] VIEW_IDS = { R.id.widget_layout_homeview, R.id.widget_layout_buddy,
			R.id.widget_layout_publish, R.id.widget_layout_msg, R.id.widget_layout_me };

	private HomeYeSeView homeView;
	private BuddyView2_0 buddyView;
	private PublishView2_0 publishView;
	private ChatListView chatListView;
	private MeView meView;
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		homeView = (HomeYeSeView) findViewById(R.id.widget_layout_homeview);
		buddyView = (BuddyView2_0) findViewById(R.id.widget_layout_buddy);
		publishView = (PublishView2_0) findViewById(R.id.widget_layout_publish);
		chatListView = (ChatListView) findViewById(R.id.widget_layout_msg);
		meView = (MeView) findViewById(R.id.widget_layout_me);
		for (int i = 0; i < TAB_IDS.length; i++) {
			// Copied to a final local so that each listener keeps its own tab number.
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		IntentFilter filter = new IntentFilter(Constants.BROADCAST_RECEICE_NET_CHANGE_ACTION);
		registerReceiver(mainReceiver, filter);
		handleIntent(getIntent());
	}

	/**
	 * 读取 tab / loginType / msgType 参数
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) return;
		if (intent.hasExtra("loginType")) {
			SysInfo.setLoginType(String.valueOf(intent.getIntExtra("loginType", 0)));
		}
		if (intent.hasExtra("msgType")) {
			// 从通知进入时清掉该类通知
			NotificationHelper.cancel(intent.getIntExtra("msgType", 0));
		}
		String tab = intent.getStringExtra("tab");
		// An absent or unknown tab name keeps the current tab, which is 0 on first creation.
		int index = currentTab;
		for (int i = 0; i < TABS.length; i++) {
			if (TABS[i].equals(tab)) index = i;
		}
		showTab(index);
	}

	private void showTab(int index) {
		// tabResume runs only on a real switch; on first creation with no tab extra nothing
		// changes here, and onResume does the resume instead.
		boolean changed = index != currentTab;
		currentTab = index;
		for (int i = 0; i < VIEW_IDS.length; i++) {
			findViewById(VIEW_IDS[i]).setVisibility(i == index ? View.VISIBLE : View.GONE);
			View tab = findViewById(TAB_IDS[i]);
			tab.setSelected(i == index);
			// A tab button may be a plain view or a checkable button; its selected and checked
			// states are kept in step.
			if (tab instanceof CompoundButton) ((CompoundButton) tab).setChecked(i == index);
		}
		if (changed) {
			tabResume(index);
		}
	}

	private void tabResume(int index) {
		switch (index) {
		case 0: homeView.onResume(); homeView.doLoadHomeFromServer(); break;
		case 1: buddyView.onResume(); break;
		case 2: publishView.onResume(); break;
		case 3: chatListView.onResume(); break;
		// Index 4 and any other value fall through to the ME view.
		default: meView.onResume(); meView.doLoadMeFromServer(); break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible tab is resumed here, while onPause pauses all five.
		tabResume(currentTab);
		setMessageNum();
		setInventNum();
		publishView.refreshDynamicMsgCount(SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0));
	}

	@Override
	protected void onPause() {
		super.onPause();
		homeView.onPause();
		buddyView.onPause();
		publishView.onPause();
		chatListView.onPause();
		meView.onPause();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent stores the new intent so that later getIntent calls see it instead of the one
		// that created the activity.
		setIntent(intent);
		handleIntent(intent);
		homeView.onNewIntent(intent);
		buddyView.onNewIntent(intent);
		publishView.onNewIntent(intent);
		chatListView.onNewIntent(intent);
		meView.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes only to the tab showing now; RESULT_OK is passed so that each view can
		// compare resultCode against it.
		switch (currentTab) {
		case 0: homeView.onActivityResult(requestCode, resultCode, data, RESULT_OK); break;
		case 1: buddyView.onActivityResult(requestCode, resultCode, data, RESULT_OK); break;
		case 2: publishView.onActivityResult(requestCode, resultCode, data, RESULT_OK); break;
		case 3: chatListView.onActivityResult(requestCode, resultCode, data, RESULT_OK); break;
		default: meView.onActivityResult(requestCode, resultCode, data, RESULT_OK); break;
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered first, so no broadcast reaches the views after they are
		// destroyed.
		unregisterReceiver(mainReceiver);
		homeView.onDestory();
		buddyView.onDestory();
		publishView.onDestory();
		chatListView.onDestory();
		meView.onDestory();
		super.onDestroy();
	}

	/**
	 * 消息标签上的未读数
	 */
	public void setMessageNum() {
		LatestMessageAdapter adapter = new LatestMessageAdapter(this);
		// The database adapter is opened only for the count and is closed right after.
		adapter.open();
		int unread = adapter.getTotalUnread();
		adapter.close();
		showNum(R.id.tab_recent_num, unread);
	}

	/**
	 * 好友标签上的未读数：新的好友请求加新粉丝
	 */
	public void setInventNum() {
		BuddyInventReqAdapter adapter = new BuddyInventReqAdapter(this);
		adapter.open();
		int unread = adapter.getTotalUnreads();
		adapter.close();
		// The new-fan count is stored per user, keyed by the preference name plus the current user
		// id.
		unread += SharedPreferencesUtility.getInt(Constants.PREFERENCES_NEW_FANS_COUNT + SysInfo.getUserid(), 0);
		showNum(R.id.tab_buddy_num, unread);
	}

	private void showNum(int id, int num) {
		TextView view = (TextView) findViewById(id);
		if (num > 0) {
			// Counts above 99 show as "99+" (150 becomes "99+"); zero or a negative count hides
			// the badge.
			view.setText(num > 99 ? "99+" : String.valueOf(num));
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	@Subscriber
	private void onMainEvent(EventDataBase data) {
		String name = data.getName();
		// Events are told apart by name: any name starting with EventDataRm counts as a new
		// message.
		if (name.startsWith("EventDataRm")) {
			// 新消息：刷新会话列表和未读数
			chatListView.doLoadChatFromDB();
			setMessageNum();
		} else if (name.equals("EventDataReceiveInvite") || name.equals("EventDataReceiveInviteAccept")
				|| name.equals("EventDataReceiveAttention") || name.equals("EventDataReceiveRemoveFriend")) {
			buddyView.refreshView();
			setInventNum();
		} else if (name.equals("EventDataReceiveDynamicReply")) {
			publishView.refreshDynamicMsgCount(SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0));
		}
	}

	/**
	 * Created with the activity instance, so it exists before onCreate registers it for the
	 * network change action.
	 */
	private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			homeView.onReceive(context, intent);
			buddyView.onReceive(context, intent);
			publishView.onReceive(context, intent);
			chatListView.onReceive(context, intent);
			meView.onReceive(context, intent);
		}
	};
}
