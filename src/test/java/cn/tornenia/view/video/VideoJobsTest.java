/*
 * Tests the video ranking screens. Users publish videos over the socket with video(). rank() then
 * logs in and opens PartyGirlRankActivity from the discover tab, and the hot, content and
 * popularity pages are found inside its ViewPager with page(). Detail screens are awaited with
 * loaded() until the server's dynamic fills the reply list. Play counts and other server results
 * are read back through Peer requests. Two screens that have no route in the app are started
 * straight from an intent.
 */
package cn.tornenia.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.tornenia.AppRun;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.PopularUserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.deprecated.PayActivity;
import com.landerex.recorder.PlayVideoActivity;
import com.landerex.recorder.VideoPlayerBig;
import cn.tornenia.view.dynamic.PublishDynamicDetailActivity;
import cn.tornenia.view.myview.PartyGirlContentView;
import cn.tornenia.view.myview.PartyGirlFaqActivity;
import cn.tornenia.view.myview.PartyGirlPopuView;
import cn.tornenia.view.myview.PartyGirlRankActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
	/**
	 * The password shared by every user these tests create.
	 */
	private static final String PW = "secret1";

	/** L1, L5: the rank screen opens on the hot tab, whose grid fills the page and shows the newest videos first; a tap opens the video, and playing it counts a play on the server. */
	@Test
	public void hotVideosOpenAndPlay() throws Exception {
		String m1 = AppRun.newMobile(), m2 = AppRun.newMobile(), me = AppRun.newMobile();
		AppRun.user(m1, PW, "小美");
		AppRun.user(m2, PW, "小丽");
		AppRun.user(me, PW, "看客");
		video(m1, "第一支舞");
		long second = video(m2, "第二支舞");
		Activity a = rank(me);
		GridView hot = (GridView) a.findViewById(R.id.content_rank_gridview);
		// The hot grid loads from the server, so the test waits up to 30 s for both videos to be
		// in it.
		a = AppRun.until(a, x -> hot.getCount() >= 2, 30000);
		assertTrue(((CompoundButton) a.findViewById(R.id.rb_hot)).isChecked());
		// The grid must fill more than half of the pager's height, not shrink to a single row.
		assertTrue(hot.getHeight() > a.findViewById(R.id.rviewpager).getHeight() / 2);
		// Newest first: the video published second is at position 0.
		assertEquals("第二支舞", ((DynamicInfo) hot.getAdapter().getItem(0)).getContent());
		assertEquals("第一支舞", ((DynamicInfo) hot.getAdapter().getItem(1)).getContent());
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		Activity d = loaded(AppRun.until(a, PublishDynamicDetailActivity.class, 3000), "第二支舞");
		((ViewGroup) d.findViewById(R.id.dynamic_video)).getChildAt(0).performClick();
		try (Peer p = new Peer(AppRun.server(), m1, PW)) {
			// Play counts are read by polling over a separate peer until the server reports
			// exactly one play.
			AppRun.until(d, x -> nplay(p, second) == 1, 30000);
			assertEquals(1, nplay(p, second));
		}
	}

	/** L2, L3, L4: the popular videos are ranked by plays, the popular users by praise, each once; a follow is stored; the FAQ tells what the lists rank. */
	@Test
	public void popularVideosUsersAndFaq() throws Exception {
		String m1 = AppRun.newMobile(), m2 = AppRun.newMobile(), me = AppRun.newMobile();
		AppRun.user(m1, PW, "阿紫");
		AppRun.user(m2, PW, "阿青");
		AppRun.user(me, PW, "观众");
		long v1 = video(m1, "少人看");
		long v2 = video(m2, "多人看");
		try (Peer p = new Peer(AppRun.server(), me, PW)) {
			// The assertions below expect these requests to put v2 ahead in the content list and
			// v1's owner first in the popularity list.
			p.send(10817, new JSONObject().put("infoid", v2));
			p.send(10817, new JSONObject().put("infoid", v2));
			p.send(10817, new JSONObject().put("infoid", v1));
			p.send(10806, new JSONObject().put("infoid", v1).put("type", 0));
		}
		Activity a = AppRun.click(rank(me), R.id.rb_content, 300);
		// Choosing the content tab must move the pager to page 1.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.rviewpager)).getCurrentItem());
		GridView content = (GridView) page(a, PartyGirlContentView.class).findViewById(R.id.content_rank_gridview);
		a = AppRun.until(a, x -> content.getCount() >= 2, 30000);
		assertEquals("阿青", ((DynamicInfo) content.getAdapter().getItem(0)).getUsername());

		a = AppRun.click(a, R.id.rb_popularity, 300);
		ListView users = (ListView) page(a, PartyGirlPopuView.class).findViewById(R.id.popu_listview);
		// Waits a further 2000 ms after the list fills, so any later reload has arrived before
		// duplicates are checked.
		a = AppRun.settle(AppRun.until(a, x -> users.getCount() >= 2, 30000), 2000);
		java.util.Set<Long> listed = new java.util.HashSet<Long>();
		for (int i = 0; i < users.getCount(); i++)
			assertTrue("listed twice", listed.add(((PopularUserInfo) users.getAdapter().getItem(i)).getUserid()));
		PopularUserInfo top = (PopularUserInfo) users.getAdapter().getItem(0);
		assertEquals("阿紫", top.getUsername());
		users.getChildAt(0).findViewById(R.id.btn_attention).performClick();
		// Waits on the list item's own attention flag, which is set only after the follow is
		// stored.
		a = AppRun.until(a, x -> top.isAttention(), 30000);
		assertTrue(((CompoundButton) users.getChildAt(0).findViewById(R.id.btn_attention)).isChecked());

		a = AppRun.until(AppRun.click(a, R.id.view_head_faq, 0), PartyGirlFaqActivity.class, 3000);
		assertTrue(AppRun.texts(a.getWindow().getDecorView()).contains("播放次数最多"));
		a.findViewById(R.id.view_head_back).performClick();
		assertTrue(a.isFinishing());
	}

	/** L6: the owner recommends a video from its menu once; a second recommend is refused by the server. */
	@Test
	public void recommendOwnVideoOnce() throws Exception {
		String me = AppRun.newMobile();
		AppRun.user(me, PW, "自荐者");
		video(me, "我的舞");
		Activity d = ownVideo(me, "我的舞");
		for (int round = 0; round < 2; round++) {
			d.findViewById(R.id.view_head_more).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list)).performItemClick(null, 1, 0);
			// The first round expects success and the second the server's refusal of a repeat
			// recommend.
			String want = round == 0 ? "推荐成功" : "该视频已推荐";
			d = AppRun.until(d, x -> want.equals(AppRun.lastToast()), 30000);
			assertEquals(want, AppRun.lastToast());
		}
	}

	/** O2: a video goes out through WeChat (the share stand-in). */
	@Test
	public void shareVideoOut() throws Exception {
		String me = AppRun.newMobile();
		AppRun.user(me, PW, "分享者");
		video(me, "分享的舞");
		Activity d = ownVideo(me, "分享的舞");
		d.findViewById(R.id.btn_share).performClick();
		// The share button opens a popup board; the latest popup window is taken as that board.
		PopupWindow board = shadowOf(d.getApplication()).getLatestPopupWindow();
		board.getContentView().findViewById(R.id.wechat).performClick();
		d = AppRun.until(d, x -> !board.isShowing(), 2000);
		assertEquals("分享成功", AppRun.lastToast());
	}

	/** L7, O12: the full-screen player and the old web pay page have no route; they open from an intent. */
	@Test
	public void unroutedScreensOpenFromIntent() throws Exception {
		// Built straight from an intent with a video url, the player's content root must hold a
		// VideoPlayerBig.
		Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class).putExtra("videoUrl", "http://api.example/res/v.mp4");
		Activity p = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
		assertTrue(((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0) instanceof VideoPlayerBig);
		Intent pay = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("url", "http://appweb.example/pay");
		// Waits 500 ms for the page to load, then finds the first WebView in the tree and checks
		// the url it last loaded.
		Activity w = AppRun.settle(Robolectric.buildActivity(PayActivity.class, pay).setup().get(), 500);
		assertEquals("http://appweb.example/pay", shadowOf(find(w.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Depth-first search that returns the first match in pre-order, or null when no view
		// matches.
		if (c.isInstance(v))
			return c.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null)
				return f;
		}
		return null;
	}

	/** Logs in and opens the video ranking from the discover tab. */
	private static Activity rank(String mobile) throws Exception {
		Activity a = AppRun.click(AppRun.login(mobile, PW), R.id.tab_publish, 300);
		return AppRun.until(AppRun.click(a, R.id.rl_partygirl, 0), PartyGirlRankActivity.class, 3000);
	}

	/** The user's own (only) video, opened from the hot list. */
	private static Activity ownVideo(String mobile, String content) throws Exception {
		Activity a = rank(mobile);
		GridView hot = (GridView) a.findViewById(R.id.content_rank_gridview);
		a = AppRun.until(a, x -> hot.getCount() > 0, 30000);
		// Opens the first cell, which is the user's own video as long as that user's video is the
		// only one published.
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		return loaded(AppRun.until(a, PublishDynamicDetailActivity.class, 3000), content);
	}

	/** Waits until the video screen shows the dynamic that the server sent. */
	private static Activity loaded(Activity d, String content) throws Exception {
		ListView l = (ListView) d.findViewById(R.id.replylistview);
		// Row 0 of the reply list is rebuilt on each poll, and the wait ends once it shows the
		// published content.
		return AppRun.until(d, x -> AppRun.texts(l.getAdapter().getView(0, null, l)).contains(content), 30000);
	}

	private static View page(Activity a, Class<?> type) {
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.rviewpager);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (type.isInstance(pager.getChildAt(i)))
				return pager.getChildAt(i);
		// Fails the test when no pager page has the wanted type.
		throw new AssertionError(type + " not in the pager");
	}

	private static int nplay(Peer p, long infoid) {
		try {
			// A reply without nplay counts as 0; checked exceptions are wrapped so the method can
			// be called inside a wait lambda.
			return p.send(10803, new JSONObject().put("infoid", infoid)).optInt("nplay");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user publishes a video dynamic over the socket; returns its id. */
	private static long video(String mobile, String content) throws Exception {
		try (Peer p = new Peer(AppRun.server(), mobile, PW)) {
			// The resource name is built from the content's hash code, so each content gets its
			// own file name; a reply without infoid gives 0.
			return p.send(10804, new JSONObject().put("type", 4).put("content", content).put("resource", "v" + content.hashCode() + ".mp4|t.jpg")
					.put("ressize", "").put("lng", 116.45).put("lat", 39.93).put("citycode", "010").put("addr", "北京")).optLong("infoid");
		}
	}
}
