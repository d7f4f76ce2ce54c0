package cn.tornenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.AlarmHelper;
import cn.tornenia.common.util.NotificationHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.DynamicReplyAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.net.common.NetworkHelper;
import cn.tornenia.party.R;
import cn.tornenia.receiver.AlarmReceiver;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.setting.SettingActivity;
import cn.tornenia.view.setting.SubMenuAboutActivity;
import com.amap.api.location.AMapLocation;

import server.Peer;
import server.StandInServer;

/** Section P: what the app does in the background, behind the screens. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

	private Peer peer;
	private long me;
	private String mobile;

	@After
	public void close() throws Exception {
		if (peer != null) {
			peer.close();
		}
		System.clearProperty("amap.location");
		AppRun.reset();
	}

	/** P4: with a newer release published, About's version check shows its notes line by line and opens its download link. */
	@Test
	public void versionCheck() throws Exception {
		Activity a = main();
		TextView name = (TextView) a.findViewById(R.id.lbv_username);
		AppRun.until(AppRun.click(a, R.id.tab_me, 0), x -> "小明".equals(name.getText().toString()), 5000);
		a = AppRun.until(AppRun.click(a, R.id.bt_setting, 300), SettingActivity.class, 3000);
		a = AppRun.until(AppRun.click(a, R.id.bt_setting_about, 300), SubMenuAboutActivity.class, 3000);
		set(store(), "release", new JSONObject().put("version", "1.2").put("size", 2048).put("url", "http://appweb.example/party-1.2.apk")
				.put("remark", "修复问题|新增俱乐部").put("ismust", 0).put("createtime", 1700000000));
		try {
			a.findViewById(R.id.item_check_version).performClick();
			String title = a.getString(R.string.lb_version);
			AppRun.until(a, x -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 3000);
			AlertDialog n = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(title, String.valueOf(shadowOf(n).getTitle()));
			String shown = AppRun.texts(n.getWindow().getDecorView());
			assertTrue(shown, shown.contains("修复问题\n新增俱乐部"));
			n.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://appweb.example/party-1.2.apk", view.getDataString());
		} finally {
			set(store(), "release", null);
		}
	}

	/** P9: a login after a logout (which cancels the alarm) schedules the five-minute alarm again; in front it reconnects a dropped socket. */
	@Test
	public void alarm() throws Exception {
		AlarmHelper.cancel();
		Activity a = main();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertNotNull(alarm);
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		NetworkHelper.disconnect();
		SysInfo.setBusiConnectionState(0);
		assertFalse(connected());
		foreground(true);
		alarm.operation.send();
		AppRun.until(a, x -> connected(), 6000);
		assertTrue(connected());
		assertEquals(1, SysInfo.getBusiConnectionState());
	}

	/** P10: losing the network drops the socket and shows the home header; Wi-Fi coming back reconnects and hides it. */
	@Test
	public void networkStateChange() throws Exception {
		Activity a = main();
		View header = a.findViewById(R.id.netword_change_header);
		assertTrue(connected());
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		AppRun.until(a, x -> !connected(), 5000);
		assertFalse(connected());
		assertEquals(View.VISIBLE, header.getVisibility());
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
		AppRun.until(a, x -> connected(), 8000);
		assertTrue(connected());
		assertEquals(View.GONE, header.getVisibility());
		say(peer, "网络好了", 1);
		AppRun.until(a, x -> history().size() == 1, 3000);
		assertEquals(1, history().size());
	}

	/** P12: a friend's message away from the chat raises a notification; tapping it opens the recent tab and clears it. */
	@Test
	public void notificationAndTap() throws Exception {
		Activity a = main();
		NotificationManager nm = notifications();
		nm.cancelAll();
		say(peer, "今晚去哪", 1);
		AppRun.until(a, x -> shadowOf(nm).getNotification(2) != null, 3000);
		Notification n = shadowOf(nm).getNotification(2);
		assertNotNull(n);
		assertEquals("阿杰: 今晚去哪", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("RECENT", tap.getStringExtra("tab"));
		new Instrumentation().callActivityOnNewIntent(a, tap);
		assertEquals(View.VISIBLE, a.findViewById(R.id.widget_layout_msg).getVisibility());
		assertNull(shadowOf(nm).getNotification(2));
	}

	/** P12: inside the quiet hours (here over midnight) nothing is notified; outside them, with contents hidden, only what kind of message came. */
	@Test
	public void quietHoursAndHiddenContent() throws Exception {
		int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		String[] users = users("小明", "阿杰");
		try (Peer self = new Peer(AppRun.server(), users[0], "secret1")) {
			self.send(10115, new JSONObject().put("open", 1).put("show", 0).put("invite", 1).put("dynamic", 1).put("sound", 1)
					.put("vibrate", 1).put("period", h + "-" + (h + 23) % 24));
		}
		Activity a = AppRun.login(users[0], "secret1");
		peer = new Peer(AppRun.server(), users[1], "secret2");
		NotificationManager nm = notifications();
		nm.cancelAll();
		say(peer, "第一条", 1);
		AppRun.until(a, x -> history().size() == 1, 3000);
		AppRun.settle(a, 300);
		assertEquals(1, history().size());
		assertEquals(0, shadowOf(nm).size());
		JSONObject limit = new JSONObject(SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, ""));
		SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT,
				limit.put("excuse_time", (h + 1) % 24 + "-" + (h + 23) % 24).toString());
		say(peer, "第二条", 2);
		AppRun.until(a, x -> shadowOf(nm).getNotification(2) != null, 3000);
		assertEquals("您收到一条好友消息", shadowOf(nm).getNotification(2).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** P14: the same message delivered twice is stored once and counted once; another one with a new sequence is kept. */
	@Test
	public void duplicateFiltering() throws Exception {
		Activity a = main();
		long now = System.currentTimeMillis();
		JSONObject m = new JSONObject().put("userid", peer.uid).put("content", "只一次").put("username", "阿杰").put("shead", "").put("sex", 1)
				.put("type", 0).put("src", 0).put("time", now / 1000).put("ltime", now);
		push(10212, 777, m);
		push(10212, 777, m);
		push(10212, 778, new JSONObject(m.toString()).put("content", "第二条"));
		AppRun.until(a, x -> history().size() == 2, 3000);
		AppRun.settle(a, 500);
		assertEquals(2, history().size());
		assertEquals(2, unread());
	}

	/** P15: the home tab's location fix becomes the app's last location and is reported (10301) to the server. */
	@Test
	public void locationReporting() throws Exception {
		System.setProperty("amap.location", "22.5431,114.0579,深圳市,0755");
		Activity a = main();
		Object u = users().get(me);
		AppRun.until(a, x -> field(u, "loctime", Long.class) > 0, 3000);
		assertEquals(22.5431, field(u, "lat", Double.class), 1e-4);
		assertEquals(114.0579, field(u, "lng", Double.class), 1e-4);
		assertEquals("0755", field(u, "p", JSONObject.class).getString("citycode"));
		AMapLocation last = SysInfo.getValidLastLocation();
		assertNotNull(last);
		assertEquals(22.5431, last.getLatitude(), 1e-4);
		assertEquals(114.0579, last.getLongitude(), 1e-4);
	}

	/** P15: with no fix (error 33) the home tab asks for the location setting and reports the location saved by an earlier fix. */
	@Test
	public void noLocationFix() throws Exception {
		SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LAT, 31.2304f);
		SharedPreferencesUtility.putFloat(Constants.PREFERENCES_ITEM_LAST_LNG, 121.4737f);
		SharedPreferencesUtility.putString(Constants.PREFERENCES_ITEM_LAST_CITYCODE, "021");
		String[] users = users("小明", "阿杰");
		Activity a = AppRun.login(users[0], "secret1");
		Object u = users().get(me);
		AppRun.until(a, x -> field(u, "loctime", Long.class) > 0, 3000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		assertEquals(a.getString(R.string.lb_location_failed), String.valueOf(shadowOf(d).getMessage()));
		assertEquals(31.2304, field(u, "lat", Double.class), 1e-4);
		assertEquals(121.4737, field(u, "lng", Double.class), 1e-4);
		assertEquals("021", field(u, "p", JSONObject.class).getString("citycode"));
		assertEquals(31.2304, SysInfo.getLastLocation().getLatitude(), 1e-4);
	}

	/** P16: a login on another device ends this session with the exit dialog, which leads to the login screen; a reply with doneCode -1 shows the server-busy toast. */
	@Test
	public void forcedLogoutAndServerError() throws Exception {
		Activity a = main();
		push(10005, 0, new JSONObject().put("doneCode", -1));
		AppRun.until(a, x -> a.getString(R.string.msg_server_busy).equals(AppRun.lastToast()), 3000);
		assertEquals(a.getString(R.string.msg_server_busy), AppRun.lastToast());
		try (Peer other = new Peer(AppRun.server(), mobile, "secret1")) {
			AppRun.until(a, x -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("在另一台设备登录"), 5000);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(shadowOf(d).getMessage().toString(), shadowOf(d).getMessage().toString().contains("在另一台设备登录"));
			assertFalse(connected());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity next = AppRun.until(a, LoginActivity.class, 3000);
			assertEquals(LoginActivity.class, next.getClass());
			assertEquals(0, SysInfo.getUserid());
		}
	}

	/** P17: a message that failed while the other user was unknown to the server is resent by itself after the next reconnect, round after round until it goes through. */
	@Test
	public void failedMessageResend() throws Exception {
		Activity a = main();
		say(peer, "你好", 1);
		a = AppRun.click(a, R.id.tab_recent, 1000);
		android.widget.ListView list = (android.widget.ListView) a.findViewById(R.id.msg_list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity chat = AppRun.until(a, cn.tornenia.view.latestmessage.ChatActivity.class, 3000);
		Object gone = users().remove(peer.uid);
		AppRun.type(chat, R.id.et_content, "收到吗");
		AppRun.click(chat, R.id.btn_add_menu, 300);
		AppRun.until(chat, x -> last().getStatus() == 5, 15000);
		assertEquals(5, last().getStatus());
		SysInfo.getSocketHandler().destroy();
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(chat);
		in.callActivityOnResume(chat);
		// The first round after the reconnect fails as well; the user is back before the next one, 10 s on.
		AppRun.until(chat, x -> false, 4000);
		users().put(peer.uid, gone);
		AppRun.until(chat, x -> last().getStatus() == 4, 15000);
		assertEquals("收到吗", peer.await(10212, 0).getString("content"));
		assertEquals(4, last().getStatus());
	}

	/** P19: a reply to my dynamic is pushed, fetched (10809) into the reply table, counted and notified; the fetch time is reported (10819) so it comes only once. */
	@Test
	public void dynamicReplyPolling() throws Exception {
		String[] users = users("小明", "阿杰");
		long infoid;
		try (Peer self = new Peer(AppRun.server(), users[0], "secret1")) {
			infoid = self.send(10804, new JSONObject().put("type", 0).put("content", "今晚蹦迪").put("lng", 116.4).put("lat", 39.9)
					.put("citycode", "010")).getLong("infoid");
		}
		Activity a = AppRun.login(users[0], "secret1");
		peer = new Peer(AppRun.server(), users[1], "secret2");
		SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
		NotificationManager nm = notifications();
		nm.cancelAll();
		peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "带上我"));
		Object u = users().get(me);
		AppRun.until(a, x -> replies().size() >= 1 && field(u, "replyReadTime", Long.class) > 0, 5000);
		assertEquals("带上我", replies().get(0).getContent());
		assertTrue(SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0) >= 1);
		Notification n = shadowOf(nm).getNotification(3);
		assertEquals("PUBLISH", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("tab"));
		assertTrue(field(u, "replyReadTime", Long.class) > 0);
		try (Peer self = new Peer(AppRun.server(), users[0], "secret1")) {
			assertEquals(0, self.send(10809, new JSONObject()).getJSONArray("list").length());
		}
	}

	// ---- helpers

	/** Two users; the first logs in on the main screen, the second (阿杰) is a socket client. */
	private Activity main() throws Exception {
		if (System.getProperty("amap.location") == null) {
			System.setProperty("amap.location", "39.9299,116.4470,北京市,010");
		}
		String[] users = users("小明", "阿杰");
		Activity a = AppRun.login(users[0], "secret1");
		assertEquals(MainActivity.class, a.getClass());
		peer = new Peer(AppRun.server(), users[1], "secret2");
		return a;
	}

	private String[] users(String mine, String other) throws Exception {
		mobile = AppRun.newMobile();
		String m2 = AppRun.newMobile();
		me = AppRun.user(mobile, "secret1", mine);
		AppRun.user(m2, "secret2", other);
		return new String[] { mobile, m2 };
	}

	private void say(Peer p, String text, long seq) throws Exception {
		long now = System.currentTimeMillis();
		p.send(10211, new JSONObject().put("tuserid", me).put("content", text).put("username", "阿杰").put("shead", "").put("sex", 1)
				.put("type", 0).put("src", 0).put("friend", 0).put("saysth", 0).put("seq", seq).put("time", now / 1000).put("ltime", now));
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static boolean connected() {
		try {
			return NetworkHelper.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** The app's process in front of the user or behind. */
	private static void foreground(boolean front) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), 1, null);
		p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	/** The notification manager the app took at its first start in this process. */
	private static NotificationManager notifications() throws Exception {
		Field f = NotificationHelper.class.getDeclaredField("mNotificationManager");
		f.setAccessible(true);
		return (NotificationManager) f.get(null);
	}

	private List<ChatEntity> history() {
		UserMessageAdapter db = new UserMessageAdapter(app());
		db.open();
		List<ChatEntity> l = db.queryMessageBefore(peer.uid, Long.MAX_VALUE, 50);
		db.close();
		return l;
	}

	private ChatEntity last() {
		List<ChatEntity> l = history();
		return l.get(l.size() - 1);
	}

	private static int unread() {
		LatestMessageAdapter db = new LatestMessageAdapter(app());
		db.open();
		int n = db.getTotalUnread();
		db.close();
		return n;
	}

	private static List<cn.tornenia.entity.ReplyInfoEntity> replies() {
		DynamicReplyAdapter db = new DynamicReplyAdapter(app());
		db.open();
		List<cn.tornenia.entity.ReplyInfoEntity> l = db.queryUnreadNewDynamicComment();
		db.close();
		return l;
	}

	/** A push from the server's store to this user's live socket. */
	private void push(int cmd, int piv, JSONObject body) throws Exception {
		Method m = store().getClass().getDeclaredMethod("push", long.class, int.class, int.class, JSONObject.class, boolean.class);
		m.setAccessible(true);
		synchronized (store()) {
			m.invoke(store(), me, cmd, piv, body, false);
		}
	}

	/** The stand-in server's store, whose members its own package keeps. */
	private static Object store() throws Exception {
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(AppRun.server());
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<Long, Object> users() throws Exception {
		Field f = store().getClass().getDeclaredField("users");
		f.setAccessible(true);
		return (java.util.Map<Long, Object>) f.get(store());
	}

	private static <T> T field(Object o, String name, Class<T> type) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return type.cast(f.get(o));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
