package cn.tornenia.view.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import server.Peer;
import server.ServerAccess;

@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {

	/** Near the first two seeded clubs in Beijing; the third is in Shanghai. */
	private static final double LAT = 39.9370, LNG = 116.4550;

	@Before
	public void near() {
		System.setProperty("amap.location", LAT + "," + LNG + ",北京市,010,朝阳区,北京市,北京市朝阳区");
	}

	/** F1: the clubs screen lists the nearby clubs, nearest first, and keeps them in SQLite. */
	@Test
	public void findNearbyClubs() throws Exception {
		Activity a = clubs(AppRun.newMobile());
		ListView l = (ListView) a.findViewById(R.id.home_club_listview);
		assertEquals(3, l.getAdapter().getCount() - 1);
		assertEquals("蓝调酒吧", club(l, 0).getClubname());
		assertEquals("星光夜店", club(l, 1).getClubname());
		assertEquals("回声俱乐部", club(l, 2).getClubname());
		assertTrue(AppRun.texts(l).contains("蓝调酒吧"));
		ClubInfoAdapter db = new ClubInfoAdapter(a);
		db.open();
		assertEquals(3, db.queryClubInfoList().size());
		db.close();
	}

	/** F2: a tap on a nearby club opens it and signs in; the one far away is refused. */
	@Test
	public void enterClubAndSignIn() throws Exception {
		Peer her = woman("小红");
		Activity a = clubs(AppRun.newMobile());
		ListView l = (ListView) a.findViewById(R.id.home_club_listview);
		tapRow(l, 2);
		assertEquals(a, AppRun.settle(a, 500));
		assertEquals(a.getString(R.string.lb_club_beyond_3km), AppRun.lastToast());

		Activity d = enter(a, 0);
		JSONObject in = her.await(10403, 0);
		assertEquals(SysInfo.getUserid(), in.getLong("userid"));
		assertEquals(1, in.getInt("type"));
		assertEquals(club(l, 0).getClubid(), signedIn(d));
		AppRun.settle(d, 5000);
		assertTrue(AppRun.texts(d.findViewById(R.id.view_head_title)).contains("蓝调酒吧"));
		her.close();
	}

	// ------------------------------------------------------------------ helpers

	/** A new man logs in and opens the clubs screen; returns it once the list has come. */
	private Activity clubs(String mobile) throws Exception {
		AppRun.user(mobile, "secret1", "阿明" + mobile.substring(7));
		Activity a = AppRun.start();
		if (a instanceof IntroduceActivity) {
			((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
			a.findViewById(R.id.btn_enter).performClick();
			a = AppRun.until(a, LoginActivity.class, 3000);
		}
		AppRun.type(a, R.id.et_account, mobile);
		AppRun.type(a, R.id.et_password, "secret1");
		a.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		for (int t = 0; t < 6000 && next == null; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(33);
			next = shadowOf(a).getNextStartedActivity();
		}
		Activity c = Robolectric.buildActivity(ClubActivity2.class).setup().get();
		final ListView l = (ListView) c.findViewById(R.id.home_club_listview);
		return AppRun.until(c, x -> l.getAdapter().getCount() > 1, 5000);
	}

	/** Taps the club's row (the banner is row 0 of the list). */
	private static void tapRow(ListView l, int club) {
		l.performItemClick(l.getAdapter().getView(club + 1, null, l), club + 1, 0);
	}

	private static ClubInfo club(ListView l, int i) {
		return (ClubInfo) l.getAdapter().getItem(i + 1);
	}

	/** Taps the club's row and returns its screen once signed in. */
	private static Activity enter(Activity clubs, int club) throws Exception {
		tapRow((ListView) clubs.findViewById(R.id.home_club_listview), club);
		Activity d = AppRun.until(clubs, ClubDetailActivity.class, 3000);
		return AppRun.until(d, x -> signedIn(x) > 0, 3000);
	}

	private static long signedIn(Activity a) {
		ClubInfoAdapter db = new ClubInfoAdapter(a);
		db.open();
		long id = db.querySigninClubId();
		db.close();
		return id;
	}

	/** A woman signed into the nearest club, as a socket client. */
	private static Peer woman(String name) throws Exception {
		String m = AppRun.newMobile();
		ServerAccess.user(AppRun.server(), m, "secret1", name, 0);
		Peer p = new Peer(AppRun.server(), m, "secret1");
		JSONObject in = p.send(10402, new JSONObject().put("clubid", nearest(p)).put("type", 1).put("sex", 0).put("username", name).put("shead", ""));
		assertEquals(0, in.getInt("doneCode"));
		return p;
	}

	private static long nearest(Peer p) throws Exception {
		JSONObject l = p.send(10303, new JSONObject().put("lng", LNG).put("lat", LAT).put("page", 1).put("count", 10));
		return l.getJSONArray("list").getJSONObject(0).getLong("clubid");
	}

	private static View find(View v, Class<?> c) {
		if (c.isInstance(v))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), c);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Drags the front card a screen width to the right (like) or left (pass). */
	private static void swipe(View v, boolean like) {
		long t = SystemClock.uptimeMillis();
		float w = UIHelper.getDisplayWidth() * (like ? 1f : -1f), x = UIHelper.getDisplayWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + w / 2, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + w, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + w, 300, 0));
	}
}
