package cn.tornenia.view.nearby;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.UserSpaceActivity;
import server.Peer;
import server.ServerAccess;

@RunWith(RobolectricTestRunner.class)
public class NearbyJobsTest {
	private static final String PW = "pw1234";

	@After
	public void noFix() {
		System.clearProperty("amap.location");
	}

	/** M1: the discover tab's nearby list shows users who reported a position, nearest first; the sex filter narrows it. */
	@Test
	public void nearbyPeopleNearestFirstAndBySex() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		located("李四", 1, 31.2310, 121.4710);
		located("小红", 0, 31.2600, 121.5200);
		System.setProperty("amap.location", "31.2300,121.4700,上海,021,黄浦区,上海市,南京东路");
		Activity m = AppRun.login(ma, PW);
		m = AppRun.click(m, R.id.tab_publish, 500);
		Activity near = AppRun.settle(AppRun.until(AppRun.click(m, R.id.rl_near, 0), NearUserListActivity.class, 2000), 2000);
		ListView lv = (ListView) near.findViewById(R.id.near_person_list);
		List<String> names = names(lv.getAdapter());
		assertEquals(names.toString(), 0, names.indexOf("李四"));
		assertEquals(names.toString(), 1, names.indexOf("小红"));

		near = AppRun.click(near, R.id.btn_more, 300);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
		near = AppRun.settle(near, 1500);
		for (String n : names(lv.getAdapter())) {
			assertEquals(n, false, n.equals("李四"));
		}
		assertEquals(0, names(lv.getAdapter()).indexOf("小红"));

		View row = lv.getAdapter().getView(0, null, lv);
		lv.performItemClick(row, 0, 0);
		Activity space = AppRun.until(near, UserSpaceActivity.class, 3000);
		assertEquals(UserSpaceActivity.class, space.getClass());
	}

	/** A registered user whose position the server holds (reported over the socket, as the app reports its own). */
	private static void located(String name, int sex, double lat, double lng) throws Exception {
		String mobile = AppRun.newMobile();
		ServerAccess.user(AppRun.server(), mobile, PW, name, sex);
		try (Peer p = new Peer(AppRun.server(), mobile, PW)) {
			p.send(10301, new JSONObject().put("lat", lat).put("lng", lng).put("citycode", "021"));
		}
	}

	private static List<String> names(ListAdapter ad) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			l.add(((UserInfo) ad.getItem(i)).getUsername());
		}
		return l;
	}
}
