package cn.tornenia;

import static org.robolectric.Shadows.shadowOf;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import cn.tornenia.view.welcome.SplashActivity;
import server.ServerAccess;
import server.StandInServer;

/**
 * Test driver: the host's part only. One stand-in server for the whole run; the app is started from its launcher
 * and every activity it starts is created in turn, as the system would.
 */
public final class AppRun {

	private static StandInServer server;
	private static Application app;
	private static final AtomicInteger MOBILES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	private AppRun() {
	}

	public static synchronized StandInServer server() throws Exception {
		if (server == null) {
			server = StandInServer.start(80, 0);
		}
		return server;
	}

	/** A mobile number no test has used yet. */
	public static String newMobile() {
		return "139" + String.format("%08d", MOBILES.incrementAndGet() % 100000000);
	}

	/** A registered user with a finished profile; returns its id. */
	public static long user(String mobile, String password, String name) throws Exception {
		return ServerAccess.user(server(), mobile, password, name, 1);
	}

	/**
	 * What an earlier test left running in the app's statics: its last screen, never paused, would still count as the
	 * one on top, and its socket would go on handling pushes into the next test's application.
	 */
	public static void reset() {
		if (app != RuntimeEnvironment.getApplication()) {
			// A new test: the last one's session, beans and event subscribers go, as at a log out.
			app = RuntimeEnvironment.getApplication();
			SysInfo.destory();
			ApplicationContext.destory();
		}
		SysInfo.setActiveActivityName(null);
		try {
			SysInfo.getSocketHandler().destroy();
			SysInfo.setSocketHandler(null);
		} catch (Exception e) {
		}
	}

	/** Starts the program from its launcher and lets it settle. */
	public static Activity start() throws Exception {
		reset();
		server();
		return until(Robolectric.buildActivity(SplashActivity.class).setup().windowFocusChanged(true).get(), a -> !(a instanceof SplashActivity), 15000);
	}

	/**
	 * Runs the main looper for ms of its clock, giving the app's own threads real time too (a third of it), and
	 * creates each activity the shown one starts. Returns the activity on top.
	 */
	public static Activity settle(Activity current, int ms) throws Exception {
		return run(current, a -> false, ms, 33);
	}

	/**
	 * As settle, but returns as soon as the activity on top meets the condition; while it waits, the app's threads get
	 * as much real time as the looper's clock runs, since the app paces its socket sends in real time.
	 */
	public static Activity until(Activity current, Predicate<Activity> done, int maxMs) throws Exception {
		return run(current, done, maxMs, 100);
	}

	private static Activity run(Activity current, Predicate<Activity> done, int maxMs, int realMsPerStep) throws Exception {
		for (int t = 0; t < maxMs && !done.test(current); t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(realMsPerStep);
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(current.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(c, next).setup().windowFocusChanged(true).get();
			}
		}
		return current;
	}

	/** As settle, until an activity of this class is on top. */
	public static Activity until(Activity current, Class<? extends Activity> screen, int maxMs) throws Exception {
		return until(current, a -> screen.isInstance(a), maxMs);
	}

	/** Starts the program, logs in on the login screen with these credentials, and returns the screen it ends on. */
	public static Activity login(String mobile, String password) throws Exception {
		Activity a = start();
		if (a instanceof IntroduceActivity) {
			((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
			a.findViewById(R.id.btn_enter).performClick();
			a = until(a, LoginActivity.class, 3000);
		}
		type(a, R.id.et_account, mobile);
		type(a, R.id.et_password, password);
		a.findViewById(R.id.btn_login).performClick();
		return loaded(until(a, x -> !(x instanceof LoginActivity), 15000));
	}

	/**
	 * On the main screen, runs on until its start-up loads have come back: the home tab's location report and the
	 * lists it asks for (their pull views refreshing no more).
	 */
	public static Activity loaded(Activity a) throws Exception {
		if (!(a instanceof MainActivity)) {
			return a;
		}
		a = settle(a, 100);
		return until(a, x -> !refreshing(x.findViewById(R.id.widget_layout_homeview)), 6000);
	}

	private static boolean refreshing(View v) {
		if (v instanceof PullToRefreshView) {
			try {
				Field f = PullToRefreshView.class.getDeclaredField("mHeaderState");
				f.setAccessible(true);
				Field r = PullToRefreshView.class.getDeclaredField("STATE_REFRESHING");
				r.setAccessible(true);
				if (f.getInt(v) == r.getInt(null)) {
					return true;
				}
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (refreshing(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	/** Shows the me tab and waits until the profile it asks the server for has come back and is shown. */
	public static Activity meTab(Activity main) throws Exception {
		View me = main.findViewById(R.id.widget_layout_me);
		Field f = me.getClass().getDeclaredField("userInfo");
		f.setAccessible(true);
		Object cached = f.get(me);
		return until(click(main, R.id.tab_me, 0), x -> {
			try {
				return f.get(me) != null && f.get(me) != cached && texts(me).contains("ID:" + SysInfo.getUserid());
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}, 5000);
	}

	/**
	 * Processor time that the threads running this screen's inner classes use over ms of real time, the main looper
	 * standing still.
	 */
	public static long cpuMs(Class<?> outer, int ms) throws Exception {
		Thread.sleep(100);
		List<Long> ids = new ArrayList<Long>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (e.getKey() != Thread.currentThread() && f.getClassName().startsWith(outer.getName() + "$")) {
					ids.add(e.getKey().getId());
					break;
				}
			}
		}
		if (ids.isEmpty()) {
			throw new AssertionError("no thread of " + outer.getName());
		}
		ThreadMXBean mx = ManagementFactory.getThreadMXBean();
		long used = 0;
		for (long id : ids) {
			used -= mx.getThreadCpuTime(id);
		}
		Thread.sleep(ms);
		for (long id : ids) {
			used += mx.getThreadCpuTime(id);
		}
		return used / 1000000;
	}

	/**
	 * Sends the position from the chat's location tool (preview, send, result back to the chat); while the fix is pending,
	 * the screen's sending thread must wait without using the processor. Lets the send go out.
	 */
	public static void sendLocation(Activity chat, Class<?> screen) throws Exception {
		click(chat, R.id.btn_add_menu, 800);
		((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 3, 0);
		Activity map = until(chat, MapPreviewActivity.class, 6000);
		map.findViewById(R.id.btn_send).performClick();
		shadowOf(chat).receiveResult(map.getIntent(), shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		long cpu = cpuMs(screen, 600);
		if (cpu >= 150) {
			throw new AssertionError("sending thread used " + cpu + " ms of 600");
		}
		settle(chat, 800);
	}

	/** Taps into the field and types the text, as a user would. */
	public static void type(Activity a, int id, String text) {
		EditText e = (EditText) a.findViewById(id);
		e.requestFocus();
		shadowOf(a).setCurrentFocus(e);
		e.setText(text);
	}

	public static Activity click(Activity a, int id, int settleMs) throws Exception {
		a.findViewById(id).performClick();
		return settle(a, settleMs);
	}

	public static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The visible texts of a view tree, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
