/*
 * Robolectric tests that drive the app's discover-tab screens (party list, city picker, map, place
 * search, popularity ranking, party chat) through AppRun and check what each screen shows or hands
 * back. Each test first fixes the device location in a system property and clears it afterwards.
 * Some tests prepare server data over a Peer socket before logging in as a second user. The
 * parties helpers log in, open the party list, pick a city by search and wait for a named party;
 * detail then opens that party. Screens started for a result get their result passed back by hand
 * with receiveResult.
 */
package cn.tornenia.view.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.AppRun;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.dynamic.DynamicActivity;
import cn.tornenia.view.dynamic.PublishDynamicActivity;
import cn.tornenia.view.group.GroupCityActivity;
import cn.tornenia.view.homeview.HomeBannerActivity;
import cn.tornenia.view.homeview.overlay.MarkerActivity;
import cn.tornenia.view.myview.PartyGirlRankActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.party.PartyActivity;
import cn.tornenia.view.party.PartyChatActivity;
import cn.tornenia.view.party.PartyDetailActivity;
import cn.tornenia.view.party.PartyMemberActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
	/**
	 * The one password for every user these tests create and log in with.
	 */
	private static final String PW = "secret1";

	@Before
	public void beijing() {
		// Comma-separated location read as the located position; the map test expects its first
		// value, 39.9299, as the route's start latitude.
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010,朝阳区,北京市,北京市朝阳区");
	}

	@After
	public void nowhere() {
		// Cleared so no later test inherits this position.
		System.clearProperty("amap.location");
	}

	/** O1: the party list's banner (from the app constants) opens its web page. */
	@Test
	public void bannerOpensWebPage() throws Exception {
		Activity list = parties();
		ListView l = (ListView) list.findViewById(R.id.group_list);
		// Row 0 of the adapter is the banner row; getView builds that row fresh instead of reading
		// a child already laid out in the list.
		View banner = l.getAdapter().getView(0, null, l).findViewById(R.id.view_banner_img);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Activity web = AppRun.until(list, HomeBannerActivity.class, 3000);
		assertEquals("http://appweb.example/banner/activity.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * O4, O10: a party's place opens the map with the club's marker; its info window asks for a navigation app, and with
	 * one installed routes from the located position to the club. The call-centre line dials the number the server gave.
	 */
	@Test
	public void partyPlaceOnMapAndCallCentre() throws Exception {
		Activity d = detail(parties(), "电音派对", "星光夜店");
		d.findViewById(R.id.party_detail_phone).performClick();
		// Takes the intent the phone button started off the shadow's queue of started activities.
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number is compared without spaces, so it passes however the digits are grouped.
		assertEquals("4008001234", dial.getData().getSchemeSpecificPart().replace(" ", ""));

		d.findViewById(R.id.party_detail_location).performClick();
		MarkerActivity m = (MarkerActivity) AppRun.until(d, MarkerActivity.class, 3000);
		AppRun.settle(m, 500);
		assertTrue(AppRun.texts(m.getWindow().getDecorView()).contains("星光夜店"));
		// Called directly with a null marker; with no navigation app installed yet, the expected
		// result is the download toast.
		m.onInfoWindowClick(null);
		assertEquals("请下载导航软件！", AppRun.lastToast());
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		// Once a package of this name is installed, the same click shows a choice dialog instead
		// of the toast.
		shadowOf(m.getPackageManager()).installPackage(amap);
		m.onInfoWindowClick(null);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
		Intent route = shadowOf(m).getNextStartedActivity();
		assertEquals("com.autonavi.minimap", route.getPackage());
		String uri = route.getData().toString();
		// slat is the located latitude from the property above; dlat and dname are the club's, so
		// the route runs from the user to the club.
		assertTrue(uri, uri.contains("slat=39.9299") && uri.contains("dlat=39.9301") && uri.contains("dname=" + Uri.encode("星光夜店")));
	}

	/** O5: the place search lists the places near the own address, finds others by name, and hands the pick back. */
	@Test
	public void pickPlaceForDynamic() throws Exception {
		String me = AppRun.newMobile();
		AppRun.user(me, PW, "发帖人");
		Activity a = AppRun.click(AppRun.login(me, PW), R.id.tab_publish, 300);
		a = AppRun.until(AppRun.click(a, R.id.rl_dynamic, 0), DynamicActivity.class, 3000);
		a.findViewById(R.id.view_head_adddynamic).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
		Activity publish = AppRun.until(a, PublishDynamicActivity.class, 3000);
		publish.findViewById(R.id.publish_dynamic_location).performClick();
		// Peeks rather than pops, so the intent stays queued; it is kept so receiveResult below
		// can match the result to this request.
		Intent asked = shadowOf(publish).peekNextStartedActivityForResult().intent;
		Activity poi = AppRun.until(publish, PoiSearchActivity.class, 3000);
		ListView found = (ListView) poi.findViewById(R.id.search_list);
		// rows renders every adapter row, so the text check also sees rows the list has not laid
		// out; waits up to 30 seconds.
		poi = AppRun.until(poi, x -> AppRun.texts(rows(found)).contains("工人体育场"), 30000);
		AppRun.type(poi, R.id.search_edittext, "火星");
		String none = poi.getString(R.string.no_result);
		// A search with no match is shown only as the no_result toast.
		poi = AppRun.until(poi, x -> none.equals(AppRun.lastToast()), 30000);
		assertEquals(none, AppRun.lastToast());
		AppRun.type(poi, R.id.search_edittext, "三里屯");
		poi = AppRun.until(poi, x -> AppRun.texts(rows(found)).contains("三里屯太古里"), 30000);
		int at = row(found, "三里屯太古里");
		found.performItemClick(found.getAdapter().getView(at, null, found), at, 0);
		assertTrue(poi.isFinishing());
		// Delivers the pick to the publish screen as its activity result, which then shows the
		// place name in the location field.
		shadowOf(publish).receiveResult(asked, Activity.RESULT_OK, shadowOf(poi).getResultIntent());
		assertEquals("三里屯太古里", ((TextView) publish.findViewById(R.id.publish_dynamic_location)).getText().toString());
	}

	/** O6: the city picker's search finds a city by its pinyin and hands it back, the list then shows its parties; an unknown name says so in place of the city list. */
	@Test
	public void pickCityBySearch() throws Exception {
		String me = AppRun.newMobile();
		AppRun.user(me, PW, "路人");
		// "shang" is a pinyin prefix; the search list must offer 上海 for the helper to pick it.
		Activity list = parties(me, "shang", "上海", "红酒品鉴");
		assertTrue(AppRun.texts(list.findViewById(R.id.view_head_city)).contains("上海"));
		Activity city = AppRun.until(AppRun.click(list, R.id.view_head_right, 0), GroupCityActivity.class, 3000);
		city.findViewById(R.id.group_city_search).performClick();
		AppRun.type(city, R.id.group_city_search_edittext, "xyz");
		// An unknown name shows the no-result view, removes the search list and hides the city
		// list.
		assertTrue(city.findViewById(R.id.group_city_search_no_result).isShown());
		assertEquals(View.GONE, city.findViewById(R.id.group_city_search_list).getVisibility());
		assertTrue(!city.findViewById(R.id.group_city_list).isShown());
	}

	/** O8: a popular user's head opens her space, whose head opens the big picture from the server; a tap closes it. */
	@Test
	public void viewBigHead() throws Exception {
		String her = AppRun.newMobile(), me = AppRun.newMobile();
		AppRun.user(her, PW, "大头");
		AppRun.user(me, PW, "访客");
		try (Peer p = new Peer(AppRun.server(), her, PW)) {
			// The first post's resource names banner_club, the name the big-head URL is later
			// expected to end with; try-with-resources closes the socket after both posts.
			p.send(10804, new JSONObject().put("type", 12).put("resource", "banner_club|banner_club").put("content", "").put("lng", 116.45).put("lat", 39.93));
			p.send(10804, new JSONObject().put("type", 4).put("resource", "v.mp4|t.jpg").put("content", "头像舞").put("lng", 116.45).put("lat", 39.93));
		}
		Activity a = AppRun.click(AppRun.login(me, PW), R.id.tab_publish, 300);
		a = AppRun.until(AppRun.click(a, R.id.rl_partygirl, 0), PartyGirlRankActivity.class, 3000);
		a = AppRun.click(a, R.id.rb_popularity, 300);
		ListView users = (ListView) a.findViewById(R.id.popu_listview);
		// row returns -1 until her row appears, so this waits for the ranking to load.
		a = AppRun.until(a, x -> row(users, "大头") >= 0, 30000);
		int at = row(users, "大头");
		users.getAdapter().getView(at, null, users).findViewById(R.id.partygirl_small_head).performClick();
		Activity space = AppRun.until(a, UserSpaceActivity.class, 3000);
		space = AppRun.until(space, x -> AppRun.texts(x.getWindow().getDecorView()).contains("大头"), 30000);
		space.findViewById(R.id.btn_user_small_head).performClick();
		Activity big = AppRun.until(space, ChecbigHeadActivity.class, 3000);
		assertTrue(big.getIntent().getStringExtra("url").endsWith("banner_club.jpg"));
		ImageView head = (ImageView) big.findViewById(R.id.check_big_head);
		// Waits until a bitmap has been set into the view, meaning the picture loaded.
		big = AppRun.until(big, x -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 30000);
		assertTrue(String.valueOf(head.getDrawable()), head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		head.performClick();
		assertTrue(big.isFinishing());
	}

	/** O9: "@" in a party's chat opens its members; the user cannot pick himself, a picked member goes into the text. */
	@Test
	public void mentionPartyMember() throws Exception {
		String me = AppRun.newMobile(), her = AppRun.newMobile();
		AppRun.user(her, PW, "小雨");
		AppRun.user(me, PW, "路人");
		// Both users, each on his own socket, join 复古之夜 from the 010 party list; if the party is
		// not listed, nothing is sent.
		for (String m : new String[] { me, her })
			try (Peer p = new Peer(AppRun.server(), m, PW)) {
				JSONArray l = p.send(10601, new JSONObject().put("citycode", "010").put("page", 1).put("count", 20)).getJSONArray("list");
				for (int i = 0; i < l.length(); i++)
					if ("复古之夜".equals(l.getJSONObject(i).getString("activityname")))
						p.send(10605, new JSONObject().put("activityid", l.getJSONObject(i).getLong("activityid")).put("mobile", m));
			}
		Activity d = detail(parties(me, "bei", "北京", "复古之夜"), "复古之夜", "蓝调酒吧");
		d.findViewById(R.id.party_detail_chat_parent).performClick();
		Activity chat = AppRun.until(d, PartyChatActivity.class, 3000);
		AppRun.type(chat, R.id.et_content, "@");
		// Kept for receiveResult below, as in the place search.
		Intent asked = shadowOf(chat).peekNextStartedActivityForResult().intent;
		Activity pick = AppRun.until(chat, PartyMemberActivity.class, 3000);
		ListView members = (ListView) pick.findViewById(R.id.group_member_list);
		pick = AppRun.until(pick, x -> row(members, "小雨") >= 0 && row(members, "路人") >= 0, 30000);
		// A tap on one's own row only shows a toast; the picker stays open.
		members.performItemClick(null, row(members, "路人"), 0);
		assertEquals("您不能@自己", AppRun.lastToast());
		members.performItemClick(null, row(members, "小雨"), 0);
		assertTrue(pick.isFinishing());
		shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertEquals("@小雨", ((TextView) chat.findViewById(R.id.et_content)).getText().toString());
	}

	/**
	 * A fresh user and the Beijing party 电音派对, which the banner and map tests expect.
	 */
	private static Activity parties() throws Exception {
		String me = AppRun.newMobile();
		AppRun.user(me, PW, "路人");
		return parties(me, "bei", "北京", "电音派对");
	}

	/**
	 * A new user logs in, opens the party list of the discover tab and picks its city on the city screen by a search;
	 * returns the list once this party has come.
	 */
	private static Activity parties(String me, String search, String cityName, String party) throws Exception {
		Activity main = AppRun.login(me, PW);
		main.findViewById(R.id.tab_publish).performClick();
		Activity list = AppRun.until(AppRun.click(main, R.id.rl_party, 0), PartyActivity.class, 3000);
		list.findViewById(R.id.view_head_right).performClick();
		// Kept so the city result can be passed back to the list by hand.
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		Activity city = AppRun.until(list, GroupCityActivity.class, 3000);
		city.findViewById(R.id.group_city_search).performClick();
		AppRun.type(city, R.id.group_city_search_edittext, search);
		ListView found = (ListView) city.findViewById(R.id.group_city_search_list);
		// The named city must be among the search results; its name view takes the click that
		// picks it.
		found.getAdapter().getView(row(found, cityName), null, found).findViewById(R.id.group_city_name).performClick();
		assertTrue(city.isFinishing());
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(city).getResultIntent());
		ListView l = (ListView) list.findViewById(R.id.group_list);
		// Waits for a position above 0, since row 0 holds the banner; -1 means the party has not
		// come yet.
		return AppRun.until(list, a -> party(l, party) > 0, 30000);
	}

	private static Activity detail(Activity list, String name, String club) throws Exception {
		ListView l = (ListView) list.findViewById(R.id.group_list);
		// Clicks by position alone, with no row view.
		l.performItemClick(null, party(l, name), 0);
		Activity d = AppRun.until(list, PartyDetailActivity.class, 3000);
		// The club's name on screen is taken as a sign that the detail has loaded.
		return AppRun.until(d, x -> AppRun.texts(x.getWindow().getDecorView()).contains(club), 30000);
	}

	/**
	 * Goes through the ListView's own count and items, so positions match those performItemClick
	 * uses, banner row included.
	 */
	private static int party(ListView l, String name) {
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			if (o instanceof ActivityInfo && name.equals(((ActivityInfo) o).getActivityname()))
				return i;
		}
		return -1;
	}

	/** The rows the list's adapter makes, as one view's texts would read. */
	private static View rows(ListView l) {
		// Collects freshly built rows in one layout so AppRun.texts can read them all at once.
		android.widget.LinearLayout all = new android.widget.LinearLayout(l.getContext());
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			all.addView(l.getAdapter().getView(i, null, all));
		return all;
	}

	private static int row(ListView l, String text) {
		// Yields -1 while the list has no adapter yet, so it can be polled before data arrives.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			if (AppRun.texts(l.getAdapter().getView(i, null, l)).contains(text))
				return i;
		return -1;
	}
}
