package cn.tornenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONObject;

import android.app.Activity;
import android.view.View;

import cn.tornenia.AppRun;
import cn.tornenia.party.R;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final int[] TABS = { R.id.tab_yese, R.id.tab_buddy, R.id.tab_publish, R.id.tab_recent, R.id.tab_me };
	private static final int[] VIEWS = { R.id.widget_layout_homeview, R.id.widget_layout_buddy, R.id.widget_layout_publish,
			R.id.widget_layout_msg, R.id.widget_layout_me };

	/** Login opens the main screen; each tab button shows its own view and hides the others. */
	@Test
	public void loginShowsEachTab() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小红");
		AppRun.user(other, "secret1", "阿杰");
		Activity a = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, a.getClass());
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			long now = System.currentTimeMillis();
			peer.send(10211, new JSONObject().put("tuserid", me).put("content", "今晚见").put("username", "阿杰").put("shead", "")
					.put("sex", 1).put("type", 0).put("src", 0).put("friend", 0).put("saysth", "").put("seq", 7)
					.put("time", now / 1000).put("ltime", now));
			a = AppRun.settle(a, 1500);
		}
		for (int i = 0; i < TABS.length; i++) {
			a = AppRun.click(a, TABS[i], 500);
			assertEquals(MainActivity.class, a.getClass());
			for (int j = 0; j < VIEWS.length; j++) {
				assertEquals("tab " + i + " view " + j, i == j, a.findViewById(VIEWS[j]).getVisibility() == View.VISIBLE);
			}
			String shown = AppRun.texts(a.findViewById(VIEWS[i]));
			assertTrue("tab " + i, shown.length() > 0);
			if (TABS[i] == R.id.tab_recent) {
				assertTrue(shown, shown.contains("今晚见"));
			}
		}
	}

	/** After a login, a second start from the launcher restores the session: straight to the main screen, the user's own profile. */
	@Test
	public void loggedInStartRestoresSession() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小兰");
		assertEquals(MainActivity.class, AppRun.login(mobile, "secret1").getClass());
		Activity a = AppRun.start();
		assertEquals(MainActivity.class, a.getClass());
		a = AppRun.click(a, R.id.tab_me, 500);
		assertTrue(AppRun.texts(a.findViewById(R.id.widget_layout_me)).contains("小兰"));
	}
}
