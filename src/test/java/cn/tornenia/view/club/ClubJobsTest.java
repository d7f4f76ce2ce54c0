package cn.tornenia.view.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.altanor.view.club.ClubMatchActivity;
import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.ClubInfoAdapter;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import server.Peer;
import server.ServerAccess;

@RunWith(RobolectricTestRunner.class)
public class ClubJobsTest {

	/** Near the first two seeded clubs in Beijing; the third is in Shanghai. */
	private static final double LAT = 39.9370, LNG = 116.4550;

	private final java.util.List<Peer> peers = new java.util.ArrayList<Peer>();
	private String mobile, name;

	@Before
	public void near() {
		System.setProperty("amap.location", LAT + "," + LNG + ",北京市,010,朝阳区,北京市,北京市朝阳区");
	}

	/** Everyone this test signed in leaves the club, so that the next test finds it as it was. */
	@After
	public void leave() throws Exception {
		System.clearProperty("amap.location");
		if (mobile != null)
			peers.add(new Peer(AppRun.server(), mobile, "secret1"));
		for (Peer p : peers) {
			p.send(10402, new JSONObject().put("clubid", nearest(p)).put("type", 0));
			p.close();
		}
	}

	/** F1: the clubs screen lists the nearby clubs, nearest first, and keeps them in SQLite. */
	@Test
	public void findNearbyClubs() throws Exception {
		Activity a = clubs(AppRun.newMobile());
		ListView l = (ListView) a.findViewById(R.id.home_club_listview);
		assertEquals(4, l.getAdapter().getCount());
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
	}

	/** F3: the join button on the club one is in signs out after the dialog; the woman there hears of it. */
	@Test
	public void signOutOfClub() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		long id = signedIn(d);
		her.await(10403, 0);
		Activity a = AppRun.until(AppRun.click(d, R.id.view_head_back, 0), ClubActivity2.class, 8000);
		final ListView l = (ListView) a.findViewById(R.id.home_club_listview);
		AppRun.until(a, x -> club(l, 0).getSigninnow() == 2, 8000);
		View row = l.getAdapter().getView(1, null, l);
		row.findViewById(R.id.home_club_item_join_img).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.lb_confirm_leave_club), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(id, signedIn(a));
		row.findViewById(R.id.home_club_item_join_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(a, x -> signedIn(x) == 0, 8000);
		assertEquals(0, signedIn(a));
		JSONObject out = her.await(10403, 0);
		assertEquals(SysInfo.getUserid(), out.getLong("userid"));
		assertEquals(0, out.getInt("type"));
	}

	/** F4: a text goes to the woman in the club, stays marked sent when the input is tapped, and hers shows in the room; an empty text sends nothing; a location waits for its fix idle, then goes out. */
	@Test
	public void clubChatRoom() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		her.await(10403, 0);
		AppRun.type(d, R.id.et_content, "  ");
		d.findViewById(R.id.btn_add_menu).performClick();
		assertEquals("请输入内容", AppRun.lastToast());
		AppRun.type(d, R.id.et_content, "大家好");
		d.findViewById(R.id.btn_add_menu).performClick();
		JSONObject got = her.await(10411, 0);
		assertEquals("大家好", got.getString("content"));
		assertEquals(SysInfo.getUserid(), got.getLong("userid"));
		Thread.sleep(1000);
		d.findViewById(R.id.et_content).performClick();
		final ListView chat = (ListView) d.findViewById(R.id.listview);
		AppRun.settle(d, 1000);
		assertEquals(4, ((cn.tornenia.entity.ChatEntity) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1)).getStatus());
		long now = System.currentTimeMillis();
		her.send(10410, new JSONObject().put("seq", now / 1000).put("clubid", signedIn(d)).put("username", "小红").put("shead", "")
				.put("sex", 0).put("content", "你好呀").put("type", 0).put("time", now / 1000).put("ltime", now).put("seattype", 0)
				.put("birthday", "1995-05-05").put("lng", LNG).put("lat", LAT));
		AppRun.until(d, x -> contents(chat).contains("你好呀"), 8000);
		assertEquals("[大家好, 你好呀]", contents(chat).toString());
		AppRun.sendLocation(d, ClubChatView.class);
		assertEquals(LNG + "|" + LAT, her.await(10411, 0).getString("content"));
	}

	/** F5: a right swipe on a woman who liked me is a match (she is told, a chat alert shows); a left swipe passes. */
	@Test
	public void clubMatch() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		her.send(10407, new JSONObject().put("clubid", signedIn(d)).put("tuserid", SysInfo.getUserid()).put("type", 1).put("sex", 0)
				.put("username", "小红").put("shead", ""));
		d.findViewById(R.id.rb_club_match).performClick();
		ClubMatchView match = (ClubMatchView) find(d.getWindow().getDecorView(), ClubMatchView.class);
		AppRun.until(d, x -> cards(match) == 1, 8000);
		swipe(match, true);
		JSONObject matched = her.await(10408, 0);
		assertEquals(SysInfo.getUserid(), matched.getLong("userid"));
		AppRun.until(d, x -> text(match, R.id.liked_count).equals("1"), 8000);
		assertEquals("1", text(match, R.id.liked_count));
		assertEquals(string(R.string.lb_club_match_success), her.await(10212, 0).getString("content"));
		assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

		Peer other = woman("小兰");
		AppRun.until(d, x -> cards(match) == 1, 8000);
		swipe(match, false);
		AppRun.until(d, x -> text(match, R.id.unlike_count).equals("1"), 15000);
		assertEquals("1", text(match, R.id.unlike_count));
		assertEquals("1", text(match, R.id.liked_count));
	}

	/** F5: the older match screen of another club than the one the user is in signs into that club and shows its women. */
	@Test
	public void matchScreenOfAnotherClub() throws Exception {
		Peer her = woman("小红");
		Activity a = clubs(AppRun.newMobile());
		ClubInfo blue = club((ListView) a.findViewById(R.id.home_club_listview), 0);
		enter(a, 1);
		Activity m = match(blue);
		assertEquals(SysInfo.getUserid(), her.await(10403, 0).getLong("userid"));
		AppRun.until(m, x -> cards(x.getWindow().getDecorView()) == 1, 8000);
		assertEquals(1, cards(m.getWindow().getDecorView()));
		assertEquals(blue.getClubid(), signedIn(m));
	}

	/** F5: the older match screen, closed while its empty result waits to open the user list, opens nothing. */
	@Test
	public void closedMatchScreenOpensNothing() throws Exception {
		Activity a = clubs(AppRun.newMobile());
		ClubInfo blue = club((ListView) a.findViewById(R.id.home_club_listview), 0);
		Activity m = AppRun.until(match(blue), x -> SharedPreferencesUtility.getLong(
				Constants.PREFERENCES_ITEM_USER_HEADINSAMECLUB_REFRESH_TIME + blue.getClubid(), 0) > 0, 8000);
		m.findViewById(R.id.btn_colse).performClick();
		assertTrue(m.isFinishing());
		assertEquals(m, AppRun.settle(m, 4000));
	}

	/** F6: the members tab lists who is in the club, and someone who signs in later appears. */
	@Test
	public void clubMembers() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		d.findViewById(R.id.rb_club_user).performClick();
		final ListView users = (ListView) find(d.getWindow().getDecorView(), ClubUserListView.class).findViewById(R.id.clubuser_listview);
		AppRun.until(d, x -> users.getAdapter().getCount() == 2, 8000);
		assertTrue(names(users).contains("小红"));
		assertTrue(names(users).contains(name));
		Peer other = woman("小兰");
		AppRun.until(d, x -> users.getAdapter().getCount() == 3, 8000);
		assertTrue(names(users).contains("小兰"));
	}

	/** F6: the members of a club the server no longer has, in its tab and in the older list, stop refreshing and say the service is busy. */
	@Test
	public void clubMembersRefused() throws Exception {
		clubs(AppRun.newMobile());
		Intent gone = new Intent().putExtra("clubid", 99999L).putExtra("clubname", "旧店");
		Activity d = AppRun.settle(Robolectric.buildActivity(ClubDetailActivity.class, gone).setup().get(), 100);
		stops(d, find(d.getWindow().getDecorView(), ClubUserListView.class).findViewById(R.id.clubuser_refresh));
		Activity old = Robolectric.buildActivity(cn.altanor.view.club.ClubUserListActivity.class, gone).setup().get();
		stops(old, old.findViewById(R.id.pull_clubuser_refresh));
	}

	/** F7: the seat screen refuses a seat of four characters and sets a good one, which the others see. */
	@Test
	public void setMySeat() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		long club = signedIn(d);
		d.findViewById(R.id.btn_add_menu).performClick();
		AppRun.settle(d, 800);
		android.widget.GridView tools = (android.widget.GridView) d.findViewById(R.id.add_chat_tool);
		tools.performItemClick(tools.getAdapter().getView(4, null, tools), 4, 4);
		Activity deck = AppRun.until(d, ClubDeckActivity.class, 2000);
		AppRun.type(deck, R.id.club_deck_detail_et, "A123");
		deck.findViewById(R.id.club_deck_ok_btn).performClick();
		assertEquals("请输入最多三位字母或数字", AppRun.lastToast());
		assertFalse(deck.isFinishing());
		((android.widget.RadioButton) deck.findViewById(R.id.club_deck_kazuo_rb)).setChecked(true);
		AppRun.type(deck, R.id.club_deck_detail_et, "A12");
		deck.findViewById(R.id.club_deck_ok_btn).performClick();
		AppRun.until(deck, x -> x.isFinishing(), 8000);
		assertTrue(deck.isFinishing());
		JSONArray list = her.send(10404, new JSONObject().put("clubid", club).put("sex", 2).put("page", 1).put("count", 20)).getJSONArray("list");
		JSONObject me = null;
		for (int i = 0; i < list.length(); i++)
			if (list.getJSONObject(i).getLong("userid") == SysInfo.getUserid())
				me = list.getJSONObject(i);
		assertEquals("A12", me.getString("seat"));
		assertTrue(me.getInt("seattype") != 0);
	}

	/** F10: "@" in the chat opens the club's members; picking one puts the name in the text. */
	@Test
	public void atClubMember() throws Exception {
		Peer her = woman("小红");
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		d.findViewById(R.id.rb_club_user).performClick();
		final ListView users = (ListView) find(d.getWindow().getDecorView(), ClubUserListView.class).findViewById(R.id.clubuser_listview);
		AppRun.until(d, x -> users.getAdapter().getCount() == 2, 8000);
		d.findViewById(R.id.rb_club_chat).performClick();
		AppRun.type(d, R.id.et_content, "@");
		Activity at = AppRun.until(d, ClubAtActivity.class, 2000);
		ListView l = (ListView) at.findViewById(R.id.at_list);
		assertEquals(2, l.getAdapter().getCount());
		int i = names(l).indexOf("小红");
		l.performItemClick(l.getAdapter().getView(i, null, l), i, 0);
		assertTrue(at.isFinishing());
		shadowOf(d).receiveResult(at.getIntent(), shadowOf(at).getResultCode(), shadowOf(at).getResultIntent());
		assertEquals("@小红 ", text(d.getWindow().getDecorView(), R.id.et_content));
	}

	/** F8: the settings screen turns off the club's chat and match notices, on the server and in the preferences. */
	@Test
	public void clubNotificationSettings() throws Exception {
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		long club = signedIn(d);
		Activity set = AppRun.until(AppRun.click(d, R.id.bt_setting, 0), ClubSettingActivity.class, 2000);
		set.findViewById(R.id.btn_club_msg_notify).performClick();
		set.findViewById(R.id.btn_enter_club_notify).performClick();
		set.findViewById(R.id.view_head_back).performClick();
		AppRun.until(set, x -> x.isFinishing(), 8000);
		assertTrue(set.isFinishing());
		JSONObject mine = signedInServer(club).get(SysInfo.getUserid());
		assertEquals(0, mine.getInt("chat"));
		assertEquals(0, mine.getInt("match"));
		assertEquals(0, SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_CHAT, 1));
		assertEquals(0, SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_CLUB_MATCH, 1));
	}

	/** F9: entering a club reports the Wi-Fi networks in sight and where one is; with Wi-Fi off nothing is reported. */
	@Test
	public void clubWifiReport() throws Exception {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		Activity d = enter(clubs(AppRun.newMobile()), 0);
		long club = signedIn(d);
		serverData(club).remove("wifi");
		AppRun.settle(d, 500);
		assertFalse(serverData(club).has("wifi"));

		wifi.setWifiEnabled(true);
		shadowOf(wifi).setScanResults(new java.util.ArrayList<ScanResult>(java.util.Arrays.asList(scan("BlueNote", "a0:b1:c2:d3:e4:f5"), scan("BlueNote-5G", "a0:b1:c2:d3:e4:f6"))));
		Activity a = AppRun.until(AppRun.click(d, R.id.view_head_back, 0), ClubActivity2.class, 8000);
		enter(a, 0);
		AppRun.until(a, x -> serverData(club).has("wifi"), 8000);
		JSONArray list = serverData(club).getJSONArray("wifi");
		assertEquals(2, list.length());
		assertEquals("BlueNote", list.getJSONObject(0).getString("ssid"));
		assertEquals("a0b1c2d3e4f5", list.getJSONObject(0).getString("bssid"));
	}

	// ------------------------------------------------------------------ helpers

	/** Runs on until the pull view's header spinner stops; it must have stopped with the busy toast. */
	private static void stops(Activity a, View refresh) throws Exception {
		AppRun.until(a, x -> (int) field(refresh, "mHeaderState") == 0, 8000);
		assertEquals(0, field(refresh, "mHeaderState"));
		assertEquals(string(R.string.service_busy), AppRun.lastToast());
	}

	private static ScanResult scan(String ssid, String bssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		r.level = -50;
		return r;
	}

	/** The stand-in server's record of a club (its fields, and who is signed in with their settings). */
	private static Object serverClub(long id) {
		Object store = field(server(), "store");
		synchronized (store) {
			return ((java.util.Map<?, ?>) field(store, "clubs")).get(id);
		}
	}

	private static JSONObject serverData(long id) {
		return (JSONObject) field(serverClub(id), "c");
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<Long, JSONObject> signedInServer(long id) {
		return (java.util.Map<Long, JSONObject>) field(serverClub(id), "in");
	}

	private static Object field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static server.StandInServer server() {
		try {
			return AppRun.server();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int cards(View match) {
		return ((ViewGroup) match.findViewById(R.id.head_group)).getChildCount();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static String text(View v, int id) {
		return ((android.widget.TextView) v.findViewById(id)).getText().toString();
	}

	private static java.util.List<String> contents(ListView l) {
		java.util.List<String> c = new java.util.ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i) instanceof cn.tornenia.entity.ChatEntity)
				c.add(((cn.tornenia.entity.ChatEntity) l.getAdapter().getItem(i)).getContent());
		return c;
	}

	private static java.util.List<String> names(ListView l) {
		java.util.List<String> c = new java.util.ArrayList<String>();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			c.add(((ClubUserInfo) l.getAdapter().getItem(i)).getUserInfo().getUsername());
		return c;
	}

	/** A new man logs in and opens the clubs screen from the main screen's discover tab; returns it once the list has come. */
	private Activity clubs(String mobile) throws Exception {
		this.mobile = mobile;
		AppRun.user(mobile, "secret1", name = "阿明" + mobile.substring(7));
		Activity main = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, main.getClass());
		main.findViewById(R.id.tab_publish).performClick();
		Activity c = AppRun.until(AppRun.click(main, R.id.rl_club, 0), ClubActivity2.class, 3000);
		final ListView l = (ListView) c.findViewById(R.id.home_club_listview);
		return AppRun.until(c, x -> l.getAdapter().getCount() > 1, 5000);
	}

	/** Opens the older match screen of a club from its intent, as the older club screens did. */
	private static Activity match(ClubInfo club) {
		Intent i = new Intent().putExtra("clubid", club.getClubid()).putExtra("clubname", club.getClubname());
		i.setClassName("cn.tornenia.party", ClubMatchActivity.class.getName());
		return Robolectric.buildActivity(ClubMatchActivity.class, i).setup().windowFocusChanged(true).get();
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
		Activity d = AppRun.until(clubs, ClubDetailActivity.class, 8000);
		return AppRun.until(d, x -> signedIn(x) > 0, 8000);
	}

	private static long signedIn(Activity a) {
		ClubInfoAdapter db = new ClubInfoAdapter(a);
		db.open();
		long id = db.querySigninClubId();
		db.close();
		return id;
	}

	/** A woman signed into the nearest club, as a socket client. */
	private Peer woman(String name) throws Exception {
		String m = AppRun.newMobile();
		ServerAccess.user(AppRun.server(), m, "secret1", name, 0);
		Peer p = new Peer(AppRun.server(), m, "secret1");
		peers.add(p);
		JSONObject in = p.send(10402, new JSONObject().put("clubid", nearest(p)).put("type", 1).put("sex", 0).put("username", name).put("shead", ""));
		assertEquals(0, in.getInt("doneCode"));
		return p;
	}

	private static long nearest(Peer p) throws Exception {
		return p.send(10303, new JSONObject().put("lng", LNG).put("lat", LAT).put("page", 1).put("count", 10)).getJSONArray("list")
				.getJSONObject(0).getLong("clubid");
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
