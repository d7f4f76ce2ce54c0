package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.party.R;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	@Before
	public void here() {
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010");
	}

	@After
	public void away() {
		System.clearProperty("amap.location");
	}

	/** H3 + H1: two text dynamics published from the dynamic screen come back in the nearby feed; an empty one is refused. */
	@Test
	public void publishTextAndBrowseNearby() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity a = dynamics(mobile);
		for (String text : new String[] { "", "今晚去哪", "三里屯见" }) {
			Activity dyn = a;
			a.findViewById(R.id.view_head_adddynamic).performClick();
			a = AppRun.until(pick(a, 0), PublishDynamicActivity.class, 3000);
			AppRun.type(a, R.id.edit_feedback, text);
			a.findViewById(R.id.btn_publish_dynamic).performClick();
			if (text.isEmpty()) {
				assertTrue(AppRun.lastToast(), AppRun.lastToast().length() > 0);
				a.finish();
				a = dyn;
			}
			a = AppRun.until(a, DynamicActivity.class, 5000);
		}
		ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> list.getCount() >= 2, 3000);
		System.out.println(AppRun.texts(a.getWindow().getDecorView()));
		assertEquals(2, list.getCount());
	}

	/**
	 * H6-H8, H10: another user's dynamic opens from the nearby feed in its detail; a praise and a comment reach its owner, an
	 * empty comment is refused, my comment is deleted by a long press, and the dynamic is reported.
	 */
	@Test
	public void detailPraiseCommentDeleteReport() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		AppRun.user(other, "secret1", "阿杰");
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			long infoid = publish(peer, "周末派对");
			publish(peer, "新开的酒吧");
			Activity a = dynamics(mobile);
			ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
			a = AppRun.until(a, x -> list.getChildCount() >= 2, 3000);
			View row = null;
			for (int i = 0; i < list.getChildCount(); i++)
				if (AppRun.texts(list.getChildAt(i)).contains("周末派对"))
					row = list.getChildAt(i);
			list.performItemClick(row, list.getPositionForView(row), 0);
			a = AppRun.until(a, PublishDynamicDetailActivity.class, 3000);
			Activity detail = a;
			a = AppRun.until(a, x -> AppRun.texts(detail.getWindow().getDecorView()).contains("周末派对"), 3000);
			a.findViewById(R.id.btn_praise).performClick();
			JSONObject push = peer.await(10807, 0);
			assertEquals(0, push.getInt("type"));
			a = AppRun.until(a, x -> AppRun.texts(detail.getWindow().getDecorView()).contains("赞1"), 3000);

			AppRun.type(a, R.id.user_reply, "  ");
			a.findViewById(R.id.btn_send_reply).performClick();
			assertEquals(a.getString(R.string.lb_publish_dynamic_null_comment_tip), AppRun.lastToast());
			AppRun.type(a, R.id.user_reply, "算我一个");
			a.findViewById(R.id.btn_send_reply).performClick();
			push = peer.await(10807, 0);
			assertEquals("算我一个", push.getString("content"));
			ListView replies = (ListView) a.findViewById(R.id.replylistview);
			a = AppRun.until(a, x -> replies.getCount() == 2, 3000);
			View mine = replies.getAdapter().getView(1, null, replies);
			assertTrue(AppRun.texts(mine).contains("算我一个"));
			replies.getOnItemLongClickListener().onItemLongClick(replies, mine, 1, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			a = AppRun.until(a, x -> replies.getCount() == 1, 3000);
			assertEquals(a.getString(R.string.lb_publish_delete_dynamic_replay), AppRun.lastToast());
			assertEquals(0, peer.send(10812, new JSONObject().put("infoid", infoid).put("page", 1).put("count", 10)).getJSONArray("list").length());

			a.findViewById(R.id.view_head_more).performClick();
			pick(a, 0);
			pick(a, 1);
			a = AppRun.until(a, x -> detail.getString(R.string.lb_report_success).equals(AppRun.lastToast()), 3000);
		}
	}

	private static long publish(Peer peer, String text) throws Exception {
		return peer.send(10804, new JSONObject().put("type", 0).put("content", text).put("lng", 116.447).put("lat", 39.93)
				.put("citycode", "010").put("resource", "").put("ressize", "").put("addr", "")).getLong("infoid");
	}

	private static Activity dynamics(String mobile) throws Exception {
		Activity a = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_publish, 300);
		return AppRun.until(AppRun.click(a, R.id.rl_dynamic, 0), DynamicActivity.class, 3000);
	}

	/** Picks an item of the action sheet that the screen just showed (after its title row). */
	private static Activity pick(Activity a, int item) throws Exception {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		list.performItemClick(null, item + 1, 0);
		return a;
	}
}
