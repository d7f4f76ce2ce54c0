package cn.tornenia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.AppRun;
import cn.tornenia.party.R;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgsActivity;
import cn.tornenia.view.dynamic.DynamicActivity;
import cn.tornenia.view.dynamic.PublishDynamicActivity;
import cn.tornenia.view.nearby.NearUserListActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * TABS and VIEWS are parallel arrays: the tab at index i must show the view at the same index,
	 * so reordering one without the other breaks loginShowsEachTab.
	 */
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
			// Command 10211 carries a chat message to the logged-in user; time is in seconds and
			// ltime in milliseconds.
			peer.send(10211, new JSONObject().put("tuserid", me).put("content", "今晚见").put("username", "阿杰").put("shead", "")
					.put("sex", 1).put("type", 0).put("src", 0).put("friend", 0).put("saysth", "").put("seq", 7)
					.put("time", now / 1000).put("ltime", now));
			// Waits for the recent-tab badge to read "1", so the message has arrived before any
			// tab is clicked.
			a = AppRun.until(a, x -> "1".equals(((TextView) x.findViewById(R.id.tab_recent_num)).getText().toString()), 5000);
		}
		for (int i = 0; i < TABS.length; i++) {
			a = AppRun.click(a, TABS[i], 500);
			assertEquals(MainActivity.class, a.getClass());
			for (int j = 0; j < VIEWS.length; j++) {
				// Only the matching view is visible: for i = 2 (tab_publish), only
				// widget_layout_publish is VISIBLE, and the other four views are not.
				assertEquals("tab " + i + " view " + j, i == j, a.findViewById(VIEWS[j]).getVisibility() == View.VISIBLE);
			}
			String shown = AppRun.texts(a.findViewById(VIEWS[i]));
			assertTrue("tab " + i, shown.length() > 0);
			if (TABS[i] == R.id.tab_recent) {
				assertTrue(shown, shown.contains("今晚见"));
			}
		}
	}

	/** The album picker: a new dynamic asks for photos, the user picks two in a folder and they come back to it. */
	@Test
	public void albumPickerReturnsTwoImages() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		// Three 40x30 PNGs in DCIM/Camera give the picker one folder holding three images.
		for (String name : new String[] { "a.png", "b.png", "c.png" }) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小芳");
		Activity a = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_publish, 300);
		a = AppRun.until(AppRun.click(a, R.id.rl_dynamic, 0), DynamicActivity.class, 3000);
		a.findViewById(R.id.view_head_adddynamic).performClick();
		// Item 0 of the sheet opened by the add-dynamic button leads to the publish screen.
		a = AppRun.until(pick(a, 0), PublishDynamicActivity.class, 3000);
		Activity publish = a;
		GridView photos = (GridView) a.findViewById(R.id.grid_photos);
		// Clicking grid position 0 opens another action sheet, and its item 1 leads to the folder
		// list.
		photos.performItemClick(null, 0, 0);
		a = AppRun.until(pick(a, 1), ImgFileListActivity.class, 3000);
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		a = AppRun.until(a, ImgsActivity.class, 3000);
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// Selects the first and third images, so two are picked.
		grid.getChildAt(0).performClick();
		grid.getChildAt(2).performClick();
		a.findViewById(R.id.button3).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishDynamicActivity.class.getName(), back.getComponent().getClassName());
		// The picker's result intent is handed to the existing publish screen by hand, as a new
		// intent, and is not routed to it automatically.
		new Instrumentation().callActivityOnNewIntent(publish, back);
		// Two picked images give three grid entries, and item 1 must be the path of a picked .png.
		assertEquals(3, photos.getAdapter().getCount());
		assertTrue(String.valueOf(photos.getAdapter().getItem(1)), ((String) photos.getAdapter().getItem(1)).endsWith(".png"));
	}

	/** Nearby people come a page of ten at a time: pulling the list up past its end loads the next page. */
	@Test
	public void pullUpLoadsMore() throws Exception {
		for (int i = 0; i < 12; i++) {
			String m = AppRun.newMobile();
			AppRun.user(m, "secret1", "邻居" + i);
			try (Peer p = new Peer(AppRun.server(), m, "secret1")) {
				// Each neighbour reports a location through 10301, spaced 0.001 degrees of
				// longitude apart, so twelve users fill more than one page of ten.
				p.send(10301, new JSONObject().put("lng", 116.447 + i * 0.001).put("lat", 39.93).put("citycode", "010"));
			}
		}
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小北");
		// Cleared in finally so that later tests do not see this location.
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010");
		try {
			Activity a = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_publish, 300);
			a = AppRun.until(AppRun.click(a, R.id.rl_near, 0), NearUserListActivity.class, 3000);
			ListView list = (ListView) a.findViewById(R.id.near_person_list);
			a = AppRun.until(a, x -> list.getCount() == 10, 3000);
			list.setSelection(9);
			a = AppRun.settle(a, 200);
			// Scrolls by the gap between the last row's bottom and the list height, which brings
			// the list exactly to its end.
			list.scrollListBy(list.getChildAt(list.getChildCount() - 1).getBottom() - list.getHeight());
			a = AppRun.settle(a, 200);
			View pull = a.findViewById(R.id.pullDownWrap);
			long t = SystemClock.uptimeMillis();
			// The finger goes down at y=300 and moves up 400 px in 20 ms steps; ACTION_UP at t+200
			// ends the drag at -100.
			int[] ys = { 300, 280, 200, 100, 0, -100 };
			for (int i = 0; i < ys.length; i++) {
				int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
				pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
			}
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, -100, 0));
			// A count above 10 means the next page was appended.
			AppRun.until(a, x -> list.getCount() > 10, 3000);
			assertTrue(String.valueOf(list.getCount()), list.getCount() > 10);
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** Picks an item of the action sheet that the screen just showed (after its title row). */
	private static Activity pick(Activity a, int item) throws Exception {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		// Position 0 is the title row, so pick(a, 1) clicks position 2.
		list.performItemClick(null, item + 1, 0);
		return a;
	}
}
