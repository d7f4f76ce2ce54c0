package cn.tornenia.view.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import cn.tornenia.AppRun;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.db.DynamicReplyAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.common.ShareActivity;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.component.PullToRefreshView;
import cn.tornenia.view.myview.ProfileEditActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.video.VideoPreviewActivity;
import cn.tornenia.view.video.VideoRecorderActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class DynamicJobsTest {

	private static double lat;

	@Before
	public void here() {
		// a spot of its own for each test: the nearby feed pages the run's dynamics by distance from it
		lat = 39.0 + (System.nanoTime() % 100000) / 100000.0;
		System.setProperty("amap.location", lat + ",116.4470,北京市,010");
		// the app's background tasks (camera, recording, link loading) run as on a device, not behind a task an earlier test
		// class left running on the shared serial executor
		ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
	}

	@After
	public void away() {
		System.clearProperty("amap.location");
	}

	/** H3 + H1: a text dynamic published from the dynamic screen comes back in the nearby feed, its row laid out; an empty or blank one is refused. */
	@Test
	public void publishTextAndBrowseNearby() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity a = dynamics(mobile);
		for (String text : new String[] { "", "  ", "今晚去哪" }) {
			Activity dyn = a;
			a.findViewById(R.id.view_head_adddynamic).performClick();
			a = AppRun.until(pick(a, 0), PublishDynamicActivity.class, 30000);
			AppRun.type(a, R.id.edit_feedback, text);
			a.findViewById(R.id.btn_publish_dynamic).performClick();
			if (text.trim().isEmpty()) {
				assertEquals(text.isEmpty() ? "请输入动态内容" : a.getString(R.string.lb_dynamic_conment_tip), AppRun.lastToast());
				a.finish();
				a = dyn;
			}
			a = AppRun.until(a, DynamicActivity.class, 30000);
		}
		ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(list).contains("今晚去哪"), 30000);
		assertTrue(items(list).contains("今晚去哪"));
		// the feed is laid out: the list and its rows have a height one can see and tap
		a = AppRun.settle(a, 300);
		assertTrue(list.getHeight() > 0);
		assertTrue(list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
	}

	/**
	 * H6-H8, H10: another user's dynamic opens from the nearby feed in its detail; a praise and a comment reach its owner, an
	 * empty comment is refused, my comment is deleted by a long press, a reply goes to the commenter tapped, a comment
	 * made after it is a plain comment, and the dynamic is reported.
	 */
	@Test
	public void detailPraiseCommentDeleteReport() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		AppRun.user(other, "secret1", "阿杰");
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			long infoid = publish(peer, "周末派对");
			peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 0).put("content", ""));
			peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "几点开始"));
			publish(peer, "新开的酒吧");
			Activity a = dynamics(mobile);
			ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
			a = AppRun.until(a, x -> items(list).contains("周末派对"), 30000);
			open(list, "周末派对");
			a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
			Activity detail = a;
			GridView praises = (GridView) a.findViewById(R.id.grid_praise);
			a = AppRun.until(a, x -> praises.getAdapter().getCount() == 1, 30000);
			a.findViewById(R.id.btn_praise).performClick();
			JSONObject push = peer.await(10807, 0);
			assertEquals(0, push.getInt("type"));
			a = AppRun.until(a, x -> AppRun.texts(detail.getWindow().getDecorView()).contains("赞(2)"), 30000);
			assertTrue(AppRun.texts(a.getWindow().getDecorView()).contains("赞(2)"));

			AppRun.type(a, R.id.user_reply, "  ");
			a.findViewById(R.id.btn_send_reply).performClick();
			assertEquals(a.getString(R.string.lb_publish_dynamic_null_comment_tip), AppRun.lastToast());
			AppRun.type(a, R.id.user_reply, "算我一个");
			a.findViewById(R.id.btn_send_reply).performClick();
			push = peer.await(10807, 0);
			assertEquals("算我一个", push.getString("content"));
			ListView replies = (ListView) a.findViewById(R.id.replylistview);
			a = AppRun.until(a, x -> replies.getCount() == 3, 30000);
			View mine = row(replies, "算我一个");
			replies.getOnItemLongClickListener().onItemLongClick(replies, mine, 1, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			a = AppRun.until(a, x -> replies.getCount() == 2, 30000);
			assertEquals(a.getString(R.string.lb_publish_delete_dynamic_replay), AppRun.lastToast());
			assertFalse(items(replies).contains("算我一个"));

			open(replies, "几点开始");
			AppRun.type(a, R.id.user_reply, "九点见");
			a.findViewById(R.id.btn_send_reply).performClick();
			assertEquals("九点见", peer.await(10807, 0).getString("content"));
			JSONArray comments = peer.send(10812, new JSONObject().put("infoid", infoid).put("page", 1).put("count", 10)).getJSONArray("list");
			assertEquals(2, comments.length());
			for (int i = 0; i < comments.length(); i++)
				if ("九点见".equals(comments.getJSONObject(i).getString("content")))
					assertEquals(peer.uid, comments.getJSONObject(i).getLong("tuserid"));
			a.findViewById(R.id.btn_comment).performClick();
			AppRun.type(a, R.id.user_reply, "我也来");
			a.findViewById(R.id.btn_send_reply).performClick();
			a = AppRun.until(a, x -> items(replies).contains("我也来"), 30000);
			assertEquals("我也来", ((TextView) row(replies, "我也来").findViewById(R.id.user_content)).getText().toString());

			a.findViewById(R.id.view_head_more).performClick();
			pick(a, 0);
			pick(a, 1);
			a = AppRun.until(a, x -> detail.getString(R.string.lb_report_success).equals(AppRun.lastToast()), 30000);

			// 21 comments: a refresh shows the first 10, a pull-up the next 10, another the last one
			for (int i = 0; i < 18; i++)
				peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "留言" + i));
			PullToRefreshView pull = (PullToRefreshView) detail.findViewById(R.id.pull_dynamic_detail_refresh);
			((PullToRefreshView.OnHeaderRefreshListener) field(pull, "mOnHeaderRefreshListener")).onHeaderRefresh(pull);
			a = AppRun.until(a, x -> replies.getCount() == 11, 30000);
			for (int rows : new int[] { 21, 22 }) {
				((PullToRefreshView.OnFooterRefreshListener) field(pull, "mOnFooterRefreshListener")).onFooterRefresh(pull);
				a = AppRun.until(a, x -> replies.getCount() == rows, 10000);
				assertEquals(rows, replies.getCount());
			}
		}
	}

	/** H9: my own dynamic, opened from the nearby feed (after a switch of feeds), is deleted through the detail's menu and leaves that feed. */
	@Test
	public void deleteMyDynamic() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		try (Peer me = new Peer(AppRun.server(), mobile, "secret1")) {
			publish(me, "旧的动态");
			publish(me, "留着的动态");
		}
		Activity dyn = dynamics(mobile);
		dyn.findViewById(R.id.rd_club).performClick();
		dyn.findViewById(R.id.rd_nearby).performClick();
		ListView list = (ListView) dyn.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		Activity a = AppRun.until(dyn, x -> items(list).contains("旧的动态"), 30000);
		open(list, "旧的动态");
		a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
		Activity detail = a;
		a = AppRun.until(a, x -> AppRun.texts(detail.getWindow().getDecorView()).contains("旧的动态"), 30000);
		a.findViewById(R.id.view_head_more).performClick();
		pick(a, 0);
		String deleted = a.getString(R.string.lb_publish_delete_dynamic);
		AppRun.until(a, x -> deleted.equals(AppRun.lastToast()), 30000);
		assertTrue(detail.isFinishing());
		shadowOf(dyn).callOnActivityResult(1005, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertFalse(items(list).contains("旧的动态"));
		assertTrue(items(list).contains("留着的动态"));
	}

	/**
	 * H12: another user's praise and comment on my dynamic are pushed to me: the dynamic screen shows the count, and the
	 * new-message screen lists both and opens the dynamic.
	 */
	@Test
	public void newRepliesOnMyDynamics() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		AppRun.user(other, "secret1", "阿杰");
		long infoid;
		try (Peer me = new Peer(AppRun.server(), mobile, "secret1")) {
			infoid = publish(me, "求推荐夜店");
		}
		Activity a = dynamics(mobile);
		Activity dyn = a;
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 0).put("content", ""));
			peer.send(10806, new JSONObject().put("infoid", infoid).put("type", 1).put("content", "去MAO"));
		}
		Button banner = (Button) a.findViewById(R.id.btn_unread_dynamicinfo);
		a = AppRun.until(a, x -> banner.getVisibility() == View.VISIBLE && banner.getText().toString().contains("2"), 30000);
		assertEquals("您有2条新消息", banner.getText().toString());
		DynamicReplyAdapter db = new DynamicReplyAdapter(a);
		a = AppRun.until(a, x -> db.queryUnreadNewDynamicComment().size() == 2, 30000);
		banner.performClick();
		a = AppRun.until(a, PublishNewDynamicActivity.class, 30000);
		ListView list = (ListView) a.findViewById(R.id.reply_listview);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(AppRun.texts(row(list, "去MAO")).startsWith("阿杰\n去MAO\n"));
		Activity news = a;
		open(list, "去MAO");
		a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
		Activity detail = a;
		ListView comments = (ListView) a.findViewById(R.id.replylistview);
		AppRun.until(a, x -> items(comments).contains("去MAO"), 30000);
		assertTrue(items(comments).contains("求推荐夜店"));
		dyn.recreate();
		assertEquals(View.GONE, dyn.findViewById(R.id.btn_unread_dynamicinfo).getVisibility());
		news.findViewById(R.id.view_head_clear_linear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(news, 100);
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(0, db.queryAllNewDynamicComment().size());
	}

	/**
	 * H13 + H9: my dynamics from the profile tab; one opened and deleted leaves that list. Another user's dynamics from their
	 * space, opened from the nearby feed.
	 */
	@Test
	public void usersDynamics() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		AppRun.user(other, "secret1", "阿杰");
		try (Peer me = new Peer(AppRun.server(), mobile, "secret1"); Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			publish(me, "第一条");
			publish(me, "第二条");
			publish(peer, "阿杰的动态");
		}
		Activity main = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_me, 500);
		Activity a = AppRun.until(AppRun.click(main, R.id.btn_user_dynamic, 0), TargetDynamicActivity.class, 30000);
		Activity mine = a;
		ListView list = (ListView) a.findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(list).contains("第二条"), 30000);
		assertTrue(items(list).contains("第一条"));
		assertFalse(items(list).contains("阿杰的动态"));
		open(list, "第一条");
		a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
		Activity detail = a;
		a.findViewById(R.id.view_head_more).performClick();
		pick(a, 0);
		String deleted = a.getString(R.string.lb_publish_delete_dynamic);
		AppRun.until(a, x -> deleted.equals(AppRun.lastToast()), 30000);
		shadowOf(mine).callOnActivityResult(1005, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertFalse(items(list).contains("第一条"));
		assertTrue(items(list).contains("第二条"));

		mine.findViewById(R.id.view_head_back).performClick();
		assertTrue(mine.isFinishing());
		a = AppRun.until(AppRun.click(AppRun.click(main, R.id.tab_publish, 300), R.id.rl_dynamic, 0), DynamicActivity.class, 30000);
		ListView near = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(near).contains("阿杰的动态"), 30000);
		row(near, "阿杰的动态").findViewById(R.id.user_head).performClick();
		a = AppRun.until(a, UserSpaceActivity.class, 30000);
		a = AppRun.until(AppRun.click(a, R.id.btn_user_dynamic, 500), TargetDynamicActivity.class, 30000);
		ListView theirs = (ListView) a.findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(theirs).contains("阿杰的动态"), 30000);
		assertFalse(items(theirs).contains("第二条"));
	}

	/**
	 * H3 + H14: two camera photos with text make a photo dynamic (uploaded, then published); the dynamic screen takes the
	 * publish back, refreshes and shares it; in the detail its photos open in the photo viewer, a page per photo.
	 */
	@Test
	public void publishPhotosAndView() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity dyn = dynamics(mobile);
		dyn.findViewById(R.id.view_head_adddynamic).performClick();
		Activity a = AppRun.until(pick(dyn, 0), PublishDynamicActivity.class, 30000);
		GridView photos = (GridView) a.findViewById(R.id.grid_photos);
		for (int i = 0; i < 2; i++) {
			photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
			pick(a, 0);
			Intent camera = shadowOf(a).getNextStartedActivity();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
			Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
			shadowOf(a).callOnActivityResult(1002, Activity.RESULT_OK, null);
		}
		assertEquals(3, photos.getAdapter().getCount());
		AppRun.type(a, R.id.edit_feedback, "两张照片");
		a.findViewById(R.id.btn_publish_dynamic).performClick();
		Intent back = startedBy(a, 30000);
		assertEquals(DynamicActivity.class.getName(), back.getComponent().getClassName());
		new Instrumentation().callActivityOnNewIntent(dyn, back);
		a = AppRun.until(dyn, x -> "分享成功".equals(AppRun.lastToast()), 30000);
		ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(list).contains("两张照片"), 30000);
		open(list, "两张照片");
		a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
		Activity detail = a;
		GridView grid = (GridView) a.findViewById(R.id.dynamic_gridView);
		a = AppRun.until(a, x -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2, 30000);
		// a cached thumbnail is shown through ImageView.setImageURI, which on this JVM needs java.io opened to Robolectric
		// (surefire's --add-opens java.base/java.io=ALL-UNNAMED): without it the viewer loads each page's full photo only
		ImageLoader.getInstance().clearDiskCache();
		grid.performItemClick(null, 1, 0);
		a = AppRun.until(a, DynamicGalleryViewActivity.class, 30000);
		assertEquals("2/", ((TextView) a.findViewById(R.id.pageindex)).getText().toString());
		assertEquals("2", ((TextView) a.findViewById(R.id.pagecount)).getText().toString());
		ViewPager pager = (ViewPager) a.findViewById(R.id.dynamic_page);
		assertEquals(2, pager.getAdapter().getCount());
		pager.setCurrentItem(0);
		assertEquals("1/", ((TextView) a.findViewById(R.id.pageindex)).getText().toString());
		// opened with the photo lists but no position, the viewer shows the first photo
		Intent noPosition = new Intent(a.getIntent());
		noPosition.removeExtra("position");
		a = org.robolectric.Robolectric.buildActivity(DynamicGalleryViewActivity.class, noPosition).setup().get();
		assertEquals("1/", ((TextView) a.findViewById(R.id.pageindex)).getText().toString());
	}

	/** H3: a photo upload that fails (the upload server out of reach) fails the publish with a word to the user; the add tile comes back. */
	@Test
	public void failedPhotoUploadKeepsAddTile() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity dyn = dynamics(mobile);
		dyn.findViewById(R.id.view_head_adddynamic).performClick();
		Activity a = AppRun.until(pick(dyn, 0), PublishDynamicActivity.class, 30000);
		GridView photos = (GridView) a.findViewById(R.id.grid_photos);
		photos.performItemClick(null, 0, 0);
		pick(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(a).getNextStartedActivity().getAction());
		shadowOf(a).callOnActivityResult(1002, Activity.RESULT_OK, null);
		assertEquals(2, photos.getAdapter().getCount());
		AppRun.type(a, R.id.edit_feedback, "传不上去");
		String up = SysInfo.getResupaddr();
		SysInfo.setResupaddr("http://127.0.0.1:1");
		try {
			a.findViewById(R.id.btn_publish_dynamic).performClick();
			String failed = a.getString(R.string.network_disabled);
			a = AppRun.until(a, x -> failed.equals(AppRun.lastToast()), 30000);
			assertEquals(failed, AppRun.lastToast());
		} finally {
			SysInfo.setResupaddr(up);
		}
		assertEquals(2, photos.getAdapter().getCount());
		assertEquals("assets://dynamic_pic.png", photos.getAdapter().getItem(1));
	}

	/** H3: a camera photo that cannot be decoded fails the publish with a word to the user, not an empty photo published. */
	@Test
	public void unreadablePhotoFailsPublish() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity dyn = dynamics(mobile);
		dyn.findViewById(R.id.view_head_adddynamic).performClick();
		Activity a = AppRun.until(pick(dyn, 0), PublishDynamicActivity.class, 30000);
		((GridView) a.findViewById(R.id.grid_photos)).performItemClick(null, 0, 0);
		Uri out = shadowOf(pick(a, 0)).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), "不是照片".getBytes(StandardCharsets.UTF_8));
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, such a file decodes to no bitmap
		shadowOf(a).callOnActivityResult(1002, Activity.RESULT_OK, null);
		AppRun.type(a, R.id.edit_feedback, "照片坏了");
		a.findViewById(R.id.btn_publish_dynamic).performClick();
		String failed = a.getString(R.string.network_disabled);
		AppRun.until(a, x -> failed.equals(AppRun.lastToast()) || x != a, 30000);
		assertEquals(failed, AppRun.lastToast());
	}

	/**
	 * H5: a link dynamic: an empty address is refused; the page's title is read from the outside page, the link published
	 * with a comment, and the feed shows its title.
	 */
	@Test
	public void publishLink() throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.example"), 0), 0);
		web.createContext("/bar", ex -> {
			byte[] page = "<html><head><meta charset=\"utf-8\"><title>今夜酒吧推荐</title></head><body>…</body></html>"
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		web.start();
		try {
			String mobile = AppRun.newMobile();
			AppRun.user(mobile, "secret1", "小雨");
			Activity dyn = dynamics(mobile);
			dyn.findViewById(R.id.view_head_adddynamic).performClick();
			Activity link = AppRun.until(pick(dyn, 2), PublishDynamicLinkActivity.class, 30000);
			Activity a = AppRun.until(link, PublishDynamicLinkHelpActivity.class, 30000);
			Activity help = a;
			a.findViewById(R.id.publishlink_help_ok).performClick();
			assertEquals("分享链接不能为空", AppRun.lastToast());
			String url = "http://api.example:" + web.getAddress().getPort() + "/bar";
			AppRun.type(a, R.id.btn_edit_content, url);
			a.findViewById(R.id.publishlink_help_ok).performClick();
			AppRun.until(a, x -> help.isFinishing(), 40000);
			Intent result = shadowOf(help).getResultIntent();
			assertEquals("今夜酒吧推荐", result.getStringExtra("title"));
			shadowOf(link).callOnActivityResult(1, Activity.RESULT_OK, result);
			assertEquals(url, ((TextView) link.findViewById(R.id.publishlink_linkview_txt)).getText().toString());
			AppRun.type(link, R.id.btn_edit_content, "周五去这家");
			link.findViewById(R.id.btn_publish_dynamic).performClick();
			new Instrumentation().callActivityOnNewIntent(dyn, startedBy(link, 30000));
			ListView list = (ListView) dyn.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
			AppRun.until(dyn, x -> items(list).contains("周五去这家"), 30000);
			assertTrue(items(list).contains("今夜酒吧推荐"));
		} finally {
			web.stop(0);
		}
	}

	/**
	 * H11, O3: a dynamic in its detail is shared to WeChat through the share board (the share SDK reports success), then
	 * in the app to a friend, who gets it as a private message.
	 */
	@Test
	public void shareDynamic() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		long friend = AppRun.user(other, "secret1", "阿杰");
		long infoid;
		try (Peer me = new Peer(AppRun.server(), mobile, "secret1")) {
			infoid = publish(me, "分享这条");
			me.send(10205, new JSONObject().put("tuserid", friend).put("type", 1));
		}
		Activity main = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_buddy, 1000);
		Activity a = AppRun.until(AppRun.click(AppRun.click(main, R.id.tab_publish, 300), R.id.rl_dynamic, 0), DynamicActivity.class, 30000);
		ListView list = (ListView) a.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(list).contains("分享这条"), 30000);
		open(list, "分享这条");
		a = AppRun.until(a, PublishDynamicDetailActivity.class, 30000);
		Activity detail = a;
		a = AppRun.until(a, x -> AppRun.texts(detail.getWindow().getDecorView()).contains("分享这条"), 30000);
		a.findViewById(R.id.btn_share).performClick();
		PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(board.isShowing());
		board.getContentView().findViewById(R.id.wechat).performClick();
		a = AppRun.until(a, x -> !board.isShowing(), 3000);
		assertEquals("分享成功", AppRun.lastToast());

		a.findViewById(R.id.btn_share).performClick();
		board.getContentView().findViewById(R.id.btn_share_friend).performClick();
		a = AppRun.until(a, ShareToFriendActivity.class, 30000);
		ListView friends = (ListView) a.findViewById(R.id.buddy_list);
		a = AppRun.until(a, x -> items(friends).contains("阿杰"), 30000);
		open(friends, "阿杰");
		a = AppRun.until(a, ShareActivity.class, 30000);
		assertEquals("分享这条", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			a.findViewById(R.id.btn_send).performClick();
			AppRun.settle(a, 1000);
			JSONObject msg = peer.await(10212, 0);
			assertTrue(String.valueOf(msg), msg.getString("content").startsWith(infoid + "|0|"));
		}
	}

	/**
	 * H2 + H7: the club feed holds my friends' dynamics and not a stranger's; a praise from the feed counts on the row
	 * and reaches the owner; praising one its owner has since deleted is refused.
	 */
	@Test
	public void friendsFeedAndPraise() throws Exception {
		String mobile = AppRun.newMobile(), friend = AppRun.newMobile(), stranger = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		long friendId = AppRun.user(friend, "secret1", "阿杰");
		AppRun.user(stranger, "secret1", "路人");
		try (Peer f = new Peer(AppRun.server(), friend, "secret1")) {
			try (Peer me = new Peer(AppRun.server(), mobile, "secret1"); Peer s = new Peer(AppRun.server(), stranger, "secret1")) {
				me.send(10205, new JSONObject().put("tuserid", friendId).put("type", 1));
				publish(s, "路人的动态");
			}
			publish(f, "朋友的动态");
			long gone = publish(f, "要删的动态");
			Activity a = dynamics(mobile);
			a.findViewById(R.id.rd_club).performClick();
			ListView list = (ListView) a.findViewById(R.id.club_dynamic_view).findViewById(R.id.dynamic_listview);
			a = AppRun.until(a, x -> items(list).contains("朋友的动态"), 30000);
			assertFalse(items(list).contains("路人的动态"));
			row(list, "朋友的动态").findViewById(R.id.btn_praise).performClick();
			a = AppRun.settle(a, 1000);
			assertEquals(0, f.await(10807, 0).getInt("type"));
			a = AppRun.until(a, x -> AppRun.texts(row(list, "朋友的动态")).contains("赞(1)"), 30000);
			assertTrue(AppRun.texts(row(list, "朋友的动态")).contains("赞(1)"));
			f.send(10805, new JSONObject().put("infoid", gone));
			row(list, "要删的动态").findViewById(R.id.btn_praise).performClick();
			String notExist = a.getString(R.string.lb_dynamic_not_exist);
			a = AppRun.until(a, x -> notExist.equals(AppRun.lastToast()), 30000);
			assertEquals(notExist, AppRun.lastToast());
		}
	}

	/** H15: a new signature saved on the profile tab also posts a dynamic telling of it, which my dynamics list shows. */
	@Test
	public void signatureMakesDynamic() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity main = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_me, 500);
		Activity a = AppRun.until(AppRun.click(main, R.id.btn_edit_sign, 0), ProfileEditActivity.class, 30000);
		Activity edit = a;
		AppRun.type(a, R.id.btn_edit_content, "周末只想蹦迪");
		a.findViewById(R.id.view_sign_nickname_save).performClick();
		AppRun.until(a, x -> edit.isFinishing(), 30000);
		a = AppRun.until(AppRun.click(main, R.id.btn_user_dynamic, 0), TargetDynamicActivity.class, 30000);
		ListView list = (ListView) a.findViewById(R.id.dynamic_listview);
		a = AppRun.until(a, x -> items(list).contains("周末只想蹦迪"), 30000);
		assertTrue(items(list), items(list).contains("更新签名:周末只想蹦迪"));
	}

	/**
	 * H4: a video dynamic: the recorder (camera and recorder shadows; the test writes what the device would) refuses a
	 * clip under 8 seconds, takes one past it, cuts cover frames; the preview uploads video and cover and publishes it.
	 */
	@Test
	public void publishVideo() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小雨");
		Activity dyn = dynamics(mobile);
		dyn.findViewById(R.id.view_head_adddynamic).performClick();
		Activity a = AppRun.until(pick(dyn, 1), VideoRecorderActivity.class, 30000);
		Activity rec = a;
		View button = a.findViewById(R.id.recorder_video);
		ViewGroup surface = (ViewGroup) a.findViewById(R.id.recorder_surface_parent);
		a = AppRun.until(a, x -> surface.getChildCount() > 0, 30000);
		a = record(rec, button, 500);
		a.findViewById(R.id.recorder_next).performClick();
		assertEquals("请至少录制8秒", AppRun.lastToast());
		a.findViewById(R.id.recorder_cancel).performClick();
		a = record(rec, button, 8500);
		String finalPath = (String) field(rec, "finalVideoPath");
		ShadowMediaMetadataRetriever.addMetadata(finalPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
		for (int i = 1; i <= 10; i++)
			ShadowMediaMetadataRetriever.addFrame(finalPath, 900L * i * 1000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		a.findViewById(R.id.recorder_next).performClick();
		a = AppRun.until(a, VideoPreviewActivity.class, 30000);
		GridView covers = (GridView) a.findViewById(R.id.grid_video_images);
		assertEquals(10, covers.getAdapter().getCount());
		AppRun.type(a, R.id.video_desc_text, "蹦迪现场");
		a.findViewById(R.id.commit_video).performClick();
		new Instrumentation().callActivityOnNewIntent(dyn, startedBy(a, 20000));
		ListView list = (ListView) dyn.findViewById(R.id.nearby_dynamic_view).findViewById(R.id.dynamic_listview);
		AppRun.until(dyn, x -> items(list).contains("蹦迪现场"), 30000);
		assertTrue(items(list).contains("蹦迪现场"));
	}

	/** Holds the record button for ms of real time (the recorder times clips by the wall clock); the camera writes the clip to the file the recorder was given, as a device would. */
	private static Activity record(Activity rec, View button, int ms) throws Exception {
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		String out = shadowOf((MediaRecorder) field(rec, "videoRecorder")).getOutputPath();
		Files.write(new File(out).toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm' });
		long end = System.nanoTime() + ms * 1000000L;
		Activity a = AppRun.until(rec, x -> System.nanoTime() > end, 10 * ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return a;
	}

	private static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The next activity this one started, waiting for it as the app's threads run. */
	private static Intent startedBy(Activity a, int maxMs) throws Exception {
		for (int t = 0; t < maxMs; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(33);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next != null)
				return next;
		}
		throw new AssertionError("nothing started");
	}

	/** The row of the list's adapter that shows this text, as the list would make it. */
	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (AppRun.texts(v).contains(text))
				return v;
		}
		throw new AssertionError(text + " not in " + items(list));
	}

	private static void open(ListView list, String text) {
		View v = row(list, text);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (AppRun.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				list.performItemClick(v, i, 0);
				return;
			}
	}

	/** The texts of all the list's rows. */
	private static String items(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(AppRun.texts(list.getAdapter().getView(i, null, list)));
		return sb.toString();
	}

	private static long publish(Peer peer, String text) throws Exception {
		return peer.send(10804, new JSONObject().put("type", 0).put("content", text).put("lng", 116.447).put("lat", lat)
				.put("citycode", "010").put("resource", "").put("ressize", "").put("addr", "")).getLong("infoid");
	}

	private static Activity dynamics(String mobile) throws Exception {
		Activity a = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_publish, 300);
		return AppRun.until(AppRun.click(a, R.id.rl_dynamic, 0), DynamicActivity.class, 30000);
	}

	/** Picks an item of the action sheet that the screen just showed (after its title row). */
	private static Activity pick(Activity a, int item) throws Exception {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		list.performItemClick(null, item + 1, 0);
		return a;
	}
}
