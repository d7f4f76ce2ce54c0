package cn.tornenia.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;

import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.party.R;
import cn.tornenia.receiver.AlarmReceiver;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.nearby.NearUserListActivity;
import server.Peer;
import server.StandInServer;

/** The session jobs under every screen: connect, heartbeat, disconnect in the background, reconnect, offline messages, the request timeout. */
@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
	private static final String PW = "pw1234";

	/** A wrong password gets the app's own message for the server's code (the right one is tried by the account tests). */
	@Test
	public void wrongPasswordGetsItsMessage() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		Activity m = AppRun.login(ma, "wrong1");
		assertEquals(LoginActivity.class, m.getClass());
		assertEquals(m.getString(R.string.errmsg_password_wrong), AppRun.lastToast());
	}

	/** P5, P7: the login connects and authenticates the socket; the heartbeat keeps it past the server's idle limit (three intervals); a server that stops answering for three intervals is dropped. */
	@Test
	public void connectAndHeartbeat() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		Field hb = StandInServer.class.getDeclaredField("HB");
		hb.setAccessible(true);
		hb.setInt(null, 1);
		try {
			Activity m = AppRun.login(ma, PW);
			assertEquals(MainActivity.class, m.getClass());
			AppRun.until(m, x -> SysInfo.getBusiConnectionState() == 1, 3000);
			assertEquals(1, SysInfo.getBusiConnectionState());
			assertEquals(1000, SysInfo.getHbinterval());
			assertTrue(SysInfo.getSocketHandler().getPingThread().isAlive());
			Thread.sleep(4500);
			assertTrue(SysInfo.getSocketHandler().isConnected());
			synchronized (store()) {
				AppRun.until(m, x -> !connected(), 30000);
			}
			assertFalse(SysInfo.getSocketHandler().isConnected());
		} finally {
			hb.setInt(null, 60);
			SysInfo.getSocketHandler().destroy();
		}
	}

	/** P5, P6: a socket that has just connected takes the next request at once, so it is not dropped and replaced by a reconnect (10002). */
	@Test
	public void freshSocketCountsAsConnected() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		AppRun.login(ma, PW);
		SocketHandler h = SysInfo.getSocketHandler();
		try {
			for (int i = 0; i < 5; i++) {
				assertTrue(h.reconnect());
				assertTrue(h.isConnected());
			}
		} finally {
			h.destroy();
		}
	}

	/**
	 * P8, P6, offline messages: in the background the alarm sends 10003 and drops the socket, so a friend's message waits on the
	 * server; back in front the app reconnects (REST reconnect, 10002), gets it marked offline and keeps its id; the next 10003
	 * acknowledges it, so the next reconnect brings it no more.
	 */
	@Test
	public void backgroundDisconnectsForegroundReconnectsWithOfflineMessages() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		Activity m = AppRun.login(ma, PW);
		assertEquals(MainActivity.class, m.getClass());
		AppRun.until(m, x -> connected(), 3000);

		background(m);
		assertFalse(SysInfo.getSocketHandler().isConnected());
		assertEquals(0, SysInfo.getBusiConnectionState());
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			assertEquals(0, pb.send(10211, message(a, "你在吗")).getInt("doneCode"));
		}
		assertEquals(0, messagesWith(m, b));

		m = AppRun.until(foreground(m), x -> messagesWith(x, b) > 0, 3000);
		assertEquals(1, messagesWith(m, b));
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		assertTrue(offmsgs, offmsgs.matches("[^;]+;"));
		assertTrue(AppRun.texts(AppRun.click(m, R.id.tab_recent, 500).findViewById(R.id.widget_layout_msg)).contains("你在吗"));

		background(m);
		assertEquals("", SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, ""));
		m = foreground(m);
		AppRun.settle(m, 1000);
		assertEquals(1, messagesWith(m, b));
	}

	/** P13: a reply that never comes (the server holds it) gives the nearby screen its network failure message after 15 s. */
	@Test
	public void requestTimeoutShowsFailure() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010");
		try {
			Activity m = AppRun.click(AppRun.login(ma, PW), R.id.tab_publish, 300);
			synchronized (store()) {
				Activity near = AppRun.until(AppRun.click(m, R.id.rl_near, 0), NearUserListActivity.class, 3000);
				String failed = near.getString(R.string.network_disabled);
				AppRun.settle(near, 3000);
				assertFalse(failed.equals(AppRun.lastToast()));
				AppRun.until(near, x -> failed.equals(AppRun.lastToast()), 90000);
				assertEquals(failed, AppRun.lastToast());
			}
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** The app leaves the foreground and the five-minute alarm comes. */
	private static void background(Activity m) throws Exception {
		new Instrumentation().callActivityOnPause(m);
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(m.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		new AlarmReceiver().onReceive(m, new Intent("cn.altanor.receiver.ALARM"));
	}

	/** The user brings the app back to the front: the screen resumes and reconnects. */
	private static Activity foreground(Activity m) throws Exception {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(m.getPackageName(), 1, null);
		p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) m.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
		new Instrumentation().callActivityOnResume(m);
		return AppRun.until(m, x -> SysInfo.getBusiConnectionState() == 1 && connected(), 5000);
	}

	/** The stand-in server's store: while a test holds it, the server answers nothing. */
	private static Object store() throws Exception {
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(AppRun.server());
	}

	private static boolean connected() {
		try {
			return SysInfo.getSocketHandler().isConnected();
		} catch (NetworkException e) {
			return false;
		}
	}

	private static JSONObject message(long to, String text) throws Exception {
		long now = System.currentTimeMillis();
		return new JSONObject().put("tuserid", to).put("content", text).put("username", "李四").put("shead", "").put("sex", 1)
				.put("type", 0).put("src", 0).put("friend", 0).put("saysth", "").put("seq", 7).put("time", now / 1000).put("ltime", now);
	}

	private static int messagesWith(Activity a, long uid) {
		UserMessageAdapter db = new UserMessageAdapter(a);
		db.open();
		try {
			return db.queryMessageBefore(uid).size();
		} finally {
			db.close();
		}
	}
}
