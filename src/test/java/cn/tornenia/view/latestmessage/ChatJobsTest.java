/*
 * Drives the chat screens end to end under Robolectric against the server that AppRun.server()
 * returns, with a Peer logged in as the other user. Each test builds its users and Peer through
 * main() or chat(), acts on views, then checks three things: the pushes the Peer takes with await
 * on a numeric code, the local message tables read through history(), last() and unread(), and the
 * screens that start. The fields peer and me carry the Peer and the logged-in user's id between
 * helpers, and close() resets them after each test. Reflection reaches private members of the chat
 * screen and of the server's store, to read a recorder, hide a user, and upload or download files.
 */
package cn.tornenia.view.latestmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import cn.tornenia.AppRun;
import cn.tornenia.common.util.VoiceMsgRecord;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserMessageAdapter;
import cn.tornenia.entity.ChatEntity;
import cn.tornenia.party.R;
import cn.tornenia.view.ChoiseMorePictures.ImgFileListActivity;
import cn.tornenia.view.ChoiseMorePictures.ImgsActivity;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.ChatPicPreviewActivity;
import cn.tornenia.view.common.MapPreviewActivity;
import cn.tornenia.view.video.VideoRecorderMsgActivity;
import server.Peer;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The other user's connection, set by main() or receiveOfflineAndLive and closed after each
	 * test; its uid keys history() and last().
	 */
	private Peer peer;
	/**
	 * Id of the logged-in user as returned by AppRun.user; say() uses it when given 0 as receiver,
	 * and the typing test sends it as tuserid.
	 */
	private long me;

	@After
	public void close() throws Exception {
		// Null when a test failed before any Peer was made, so the close is skipped instead of
		// throwing.
		if (peer != null) {
			peer.close();
		}
		// Only sendLocation sets this property; clearing it keeps its fixed position out of later
		// tests.
		System.clearProperty("amap.location");
		AppRun.reset();
	}

	/** D1: sessions of two users with their unread counts; opening one clears its count; a deleted session leaves the list and its history. */
	@Test
	public void recentConversations() throws Exception {
		Activity a = main();
		String m2 = AppRun.newMobile();
		long uid2 = AppRun.user(m2, "secret2", "阿花");
		try (Peer second = new Peer(AppRun.server(), m2, "secret2")) {
			// Two texts from the Peer and one from the second user, all to me, so the badge should
			// read 3 over two sessions.
			say(peer, 0, "第一条");
			say(peer, 0, "第二条");
			say(second, 0, "在吗");
			// until polls up to 5000 ms for both the two rows and the badge of 3, since pushes
			// arrive asynchronously.
			a = AppRun.until(AppRun.click(a, R.id.tab_recent, 0), x -> ((ListView) x.findViewById(R.id.msg_list)).getAdapter().getCount() == 2
					&& "3".equals(((android.widget.TextView) x.findViewById(R.id.tab_recent_num)).getText().toString()), 5000);
		}
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		assertEquals(2, list.getAdapter().getCount());
		String shown = AppRun.texts(list);
		assertTrue(shown, shown.contains("在吗") && shown.contains("第二条") && shown.contains("阿杰") && shown.contains("阿花"));
		assertEquals("3", ((android.widget.TextView) a.findViewById(R.id.tab_recent_num)).getText().toString());
		// Row order is not fixed, so the Peer's row is found by its name; e.g. if row 0 shows 阿花,
		// row is 1 and the row to delete is 0.
		int row = AppRun.texts(list.getChildAt(0)).contains("阿杰") ? 0 : 1;
		Activity chat = AppRun.until(tap(list, row), ChatActivity.class, 3000);
		assertEquals(2, ((ListView) chat.findViewById(R.id.listview)).getAdapter().getCount());
		// Opening the Peer's chat clears its two unread, leaving only the second user's one.
		assertEquals(1, unread());
		// Long-presses the second user's row straight through the listener; the dialog's first
		// item is then chosen, and the Peer's two rows must survive it.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1 - row), 1 - row, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The lambda reads list, captured from the main screen, rather than x; the wait ends only
		// once the second user's history is empty as well.
		AppRun.until(a, x -> list.getAdapter().getCount() == 1 && history(uid2).isEmpty(), 3000);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, history(uid2).size());
		assertEquals(2, history(peer.uid).size());
	}

	/** D2: a text reaches the other user as a push and the row is marked sent; a blank text is refused; an emoji goes as type 6. */
	@Test
	public void chatWithTextAndEmoji() throws Exception {
		Activity a = chat();
		// Spaces only: the send button shows a toast instead of sending, and the next await
		// returning 晚上好 shows that nothing went out.
		AppRun.type(a, R.id.et_content, "   ");
		a = AppRun.click(a, R.id.btn_add_menu, 300);
		assertEquals("请输入内容", AppRun.lastToast());
		AppRun.type(a, R.id.et_content, "晚上好");
		a = AppRun.click(a, R.id.btn_add_menu, 300);
		// await returns the next push of code 10212 to the Peer; its userid must be me, the
		// sender.
		JSONObject m = peer.await(10212, 0);
		assertEquals(0, m.getInt("type"));
		assertEquals(me, m.getLong("userid"));
		assertEquals("晚上好", m.getString("content"));
		AppRun.until(a, x -> last().getStatus() == 4, 3000);
		assertEquals("晚上好", last().getContent());
		// A tap on the input while the send reply waits in the queue leaves the reply to finish the message.
		AppRun.type(a, R.id.et_content, "在吗");
		// Clicked with no wait, so the send reply is still pending when the input is tapped 500 ms
		// later.
		a.findViewById(R.id.btn_add_menu).performClick();
		assertEquals("在吗", peer.await(10212, 0).getString("content"));
		Thread.sleep(500);
		a.findViewById(R.id.et_content).performClick();
		AppRun.until(a, x -> last().getStatus() == 4, 3000);
		assertEquals(4, last().getStatus());
		// The first grid in the expression panel holds faces; a pick writes text into the input,
		// which then goes as a type 0 message.
		a = AppRun.click(a, R.id.btn_add_expression, 300);
		View panel = a.findViewById(R.id.btn_select_expression);
		GridView faces = find(panel, GridView.class);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String face = ((android.widget.EditText) a.findViewById(R.id.et_content)).getText().toString();
		assertTrue(face.length() > 0);
		a = AppRun.click(a, R.id.btn_add_menu, 300);
		m = peer.await(10212, 0);
		assertEquals(0, m.getInt("type"));
		assertTrue(m.getString("content").length() > 0);
		// After switching to GIFs the panel may hold several grids; the last one found depth-first
		// is taken, and its pick sends at once with no send click.
		a = AppRun.click(a, R.id.btn_gif, 300);
		java.util.List<GridView> grids = new java.util.ArrayList<GridView>();
		all(panel, GridView.class, grids);
		GridView gifs = grids.get(grids.size() - 1);
		gifs.performItemClick(gifs.getChildAt(0), 0, 0);
		m = peer.await(10212, 0);
		assertEquals(6, m.getInt("type"));
		assertTrue(m.getString("content").length() > 0);
	}

	/** D2: a face followed by a word with an 'f' near its end goes whole. */
	@Test
	public void textEndingAfterFaceGoesWhole() throws Exception {
		Activity a = chat();
		// Input that mixes a face code and a word; the push must carry it unchanged.
		AppRun.type(a, R.id.et_content, "f:n1 if");
		AppRun.click(a, R.id.btn_add_menu, 300);
		assertEquals("f:n1 if", peer.await(10212, 0).getString("content"));
	}

	/** D3: a held voice button records, uploads the clip and sends "uuid|seconds"; a too short press sends nothing. */
	@Test
	public void sendVoice() throws Exception {
		Activity a = chat();
		// Switches the input over to the hold-to-talk button.
		a = AppRun.click(a, R.id.btn_send_or_switch, 100);
		View voice = a.findViewById(R.id.btn_voice);
		// Down then up at once is too short; after settling only the opening 你好 row is in history.
		touch(voice, MotionEvent.ACTION_DOWN);
		touch(voice, MotionEvent.ACTION_UP);
		AppRun.settle(a, 300);
		assertEquals(1, history(peer.uid).size());
		touch(voice, MotionEvent.ACTION_DOWN);
		// The shadowed recorder writes nothing, so the test fills its output path with AMR-headed
		// bytes for the upload; recorder() is read after the press has started recording.
		File clip = new File(shadowOf(recorder(a)).getOutputPath());
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write("#!AMR\n0123456789".getBytes());
		}
		// Holding for 5000 ms of looper time makes the clip last at least one second, which the
		// seconds field then checks.
		AppRun.settle(a, 5000);
		touch(voice, MotionEvent.ACTION_UP);
		JSONObject m = peer.await(10212, 0);
		assertNotNull(m);
		assertEquals(1, m.getInt("type"));
		// split takes a regex, so the bar is escaped; content abc|5 gives c[0] abc and c[1] 5.
		String[] c = m.getString("content").split("\\|");
		assertTrue(Integer.parseInt(c[1]) >= 1);
		// The uuid must name a file that the server's store now holds.
		assertNotNull(download(c[0]));
		AppRun.until(a, x -> last().getStatus() == 4, 3000);
	}

	/** D4: a photo picked in the album is previewed, uploaded as small and big image and sent as type 2. */
	@Test
	public void sendPhotoFromAlbum() throws Exception {
		// A 60x40 PNG in DCIM/Camera gives the album one folder with one picture to pick.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "night.png"))) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity chat = tools(chat());
		// Tool 0 opens the album list; row 0 is that folder and grid cell 0 the picture.
		Activity a = AppRun.until(tool(chat, 0), ImgFileListActivity.class, 3000);
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		a = AppRun.until(a, ImgsActivity.class, 3000);
		((GridView) a.findViewById(R.id.gridView1)).getChildAt(0).performClick();
		// The confirm button starts ChatActivity instead of returning a result, so the test hands
		// that intent to the open chat as a new intent.
		a.findViewById(R.id.button3).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), back.getComponent().getClassName());
		new Instrumentation().callActivityOnNewIntent(chat, back);
		a = AppRun.until(chat, ChatPicPreviewActivity.class, 3000);
		a.findViewById(R.id.btn_send).performClick();
		// The preview's result reaches the chat through result(), after which the upload and send
		// run.
		result(chat, a);
		JSONObject m = peer.await(10212, 0);
		assertEquals(2, m.getInt("type"));
		// Two uuids joined by a bar, one per image size; the stored row keeps the same content.
		String[] uuids = m.getString("content").split("\\|");
		assertEquals(2, uuids.length);
		assertNotNull(download(uuids[1]));
		AppRun.until(chat, x -> last().getStatus() == 4, 3000);
		assertEquals(m.getString("content"), last().getContent());
	}

	/** D5: the location tool previews the position (titled "lat, lng") and sends it as "lng|lat" from the location device. */
	@Test
	public void sendLocation() throws Exception {
		// The position set here as lat,lng comes back as the title lat, lng and as message content
		// lng|lat, e.g. 121.4737|31.2304.
		System.setProperty("amap.location", "31.2304,121.4737");
		Activity chat = tools(chat());
		Activity a = AppRun.until(tool(chat, 3), MapPreviewActivity.class, 3000);
		assertEquals("31.2304, 121.4737", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		a.findViewById(R.id.btn_send).performClick();
		assertTrue(a.isFinishing());
		shadowOf(chat).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// The fix comes on the main looper; until then the sending thread waits without using the processor.
		long cpu = AppRun.cpuMs(ChatActivity.class, 600);
		assertTrue(cpu + " ms", cpu < 150);
		// Settling lets the main looper deliver the fix so the waiting send can finish.
		AppRun.settle(chat, 800);
		JSONObject m = peer.await(10212, 0);
		assertEquals(3, m.getInt("type"));
		assertEquals("121.4737|31.2304", m.getString("content"));
	}

	/** D6: a recorded clip comes back to the chat, its cover and video go up as one zip and the message carries both names. */
	@Test
	public void sendVideo() throws Exception {
		Activity chat = chat();
		// Cover and clip go into the app's own picture and video folders, since the result extras
		// carry only file names, not paths.
		File pic = new File(cn.tornenia.common.util.FileUtility.getVideoPicPath(), "cover.jpg");
		File video = new File(cn.tornenia.common.util.FileUtility.getVideoPath(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		try (FileOutputStream out = new FileOutputStream(video)) {
			// Any bytes do for the clip; the test only checks that the uploaded archive can be
			// downloaded.
			out.write(new byte[2048]);
		}
		// Delivers request 1032 with RESULT_OK as if the recorder had finished with these files.
		shadowOf(chat).callOnActivityResult(1032, Activity.RESULT_OK,
				new Intent().putExtra("imagePath", pic.getName()).putExtra("videoPath", video.getName()));
		JSONObject m = peer.await(10212, 0);
		assertEquals(5, m.getInt("type"));
		String[] uuids = m.getString("content").split("\\|");
		assertNotNull(download(uuids[1]));
		AppRun.until(chat, x -> last().getStatus() == 4, 3000);
	}

	/** D6: the clip recorder (no chat tool starts it) opened for the chat's request 1032 shows the camera and stays open. */
	@Test
	public void videoRecorderOpens() throws Exception {
		Activity chat = chat();
		// Started by hand with the chat's request code 1032.
		chat.startActivityForResult(new Intent(chat, VideoRecorderMsgActivity.class), 1032);
		Activity rec = AppRun.until(chat, VideoRecorderMsgActivity.class, 3000);
		ViewGroup surface = (ViewGroup) rec.findViewById(R.id.recorder_surface_parent);
		// Camera set-up may be slow, so up to 30000 ms is allowed for a preview view to join the
		// surface parent.
		rec = AppRun.until(rec, x -> surface.getChildCount() > 0, 30000);
		assertTrue(surface.getChildCount() > 0);
		assertFalse(rec.isFinishing());
	}

	/** D7: a message sent while the user was away arrives at login (and is acknowledged); one sent while the chat is open joins it without unread. */
	@Test
	public void receiveOfflineAndLive() throws Exception {
		String mine = AppRun.newMobile(), other = AppRun.newMobile();
		// Users and Peer are made here instead of through main(), so the message can be sent
		// before login and wait on the server.
		me = AppRun.user(mine, "secret1", "小明");
		AppRun.user(other, "secret2", "阿杰");
		peer = new Peer(AppRun.server(), other, "secret2");
		// Sent while nobody is logged in as me.
		say(peer, me, "你在哪");
		Activity a = AppRun.until(AppRun.click(AppRun.login(mine, "secret1"), R.id.tab_recent, 0),
				x -> AppRun.texts(x.findViewById(R.id.msg_list)).contains("你在哪"), 5000);
		ListView list = (ListView) a.findViewById(R.id.msg_list);
		assertTrue(AppRun.texts(list), AppRun.texts(list).contains("你在哪"));
		assertEquals(1, unread());
		// Opening the chat clears the single unread.
		Activity chat = AppRun.until(tap(list, 0), ChatActivity.class, 3000);
		assertEquals(0, unread());
		// Arrives while the chat is open, so it becomes the second row and unread stays 0.
		say(peer, me, "我到了");
		AppRun.until(chat, x -> ((ListView) x.findViewById(R.id.listview)).getAdapter().getCount() == 2, 3000);
		assertEquals("我到了", last().getContent());
		assertEquals(0, unread());
	}

	/** D8: typing tells the other user (1, then 0 when cleared); the other user's typing shows in the header. */
	@Test
	public void typingIndicator() throws Exception {
		Activity a = chat();
		AppRun.type(a, R.id.et_content, "我");
		// Each change of input sends a 10216 push: type 1 once text exists, type 0 once it is
		// cleared.
		assertEquals(1, peer.await(10216, 0).getInt("type"));
		AppRun.type(a, R.id.et_content, "");
		assertEquals(0, peer.await(10216, 0).getInt("type"));
		android.widget.TextView head = (android.widget.TextView) a.findViewById(R.id.view_head_chat);
		// The Peer reports its own typing with code 10215 aimed at me; type 1 swaps the header to
		// the typing label, type 0 restores the name.
		peer.send(10215, new JSONObject().put("tuserid", me).put("type", 1));
		AppRun.until(a, x -> head.getText().toString().equals(x.getString(R.string.msg_chat_inputing)), 3000);
		assertEquals(a.getString(R.string.msg_chat_inputing), head.getText().toString());
		peer.send(10215, new JSONObject().put("tuserid", me).put("type", 0));
		AppRun.until(a, x -> head.getText().toString().equals("阿杰"), 3000);
		assertEquals("阿杰", head.getText().toString());
	}

	/** D9: a message to a user the server no longer knows fails; its menu offers resend, which delivers it once the user is back; delete removes a row. */
	@Test
	public void messageMenuAndResend() throws Exception {
		Activity a = chat();
		// Removing the Peer's uid from the server's users map makes the send fail; finally puts it
		// back so the resend and close() find the user.
		Object gone = users().remove(peer.uid);
		try {
			AppRun.type(a, R.id.et_content, "收到吗");
			a = AppRun.click(a, R.id.btn_add_menu, 0);
			String failed = a.getString(R.string.lb_sendmessage_errocode_102111);
			// Up to 15000 ms for the error toast and status 5 on the last row.
			AppRun.until(a, x -> failed.equals(AppRun.lastToast()) && last().getStatus() == 5, 15000);
			assertEquals(failed, AppRun.lastToast());
			assertEquals(5, last().getStatus());
		} finally {
			users().put(peer.uid, gone);
		}
		// Menu of the last row, the failed one; item 2 must be offered only while it has failed.
		ContextMenuBuilder menu = menu(a);
		assertNotNull(menu.findItem(2));
		a.onContextItemSelected(menu.findItem(2));
		assertEquals("收到吗", peer.await(10212, 0).getString("content"));
		AppRun.until(a, x -> last().getStatus() == 4, 3000);
		menu = menu(a);
		assertNull(menu.findItem(2));
		int rows = ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
		// Item 0 removes the last row: history drops from 2 rows (你好 and 收到吗) to 1, and the list
		// loses one row.
		a.onContextItemSelected(menu.findItem(0));
		assertEquals(1, history(peer.uid).size());
		assertEquals(rows - 1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	/** D10: a received voice clip plays on tap; a received location opens the map at its point. */
	@Test
	public void playReceivedMedia() throws Exception {
		Activity a = chat();
		// The upload goes straight into the server's store; its reply names the file under uuid or
		// uuids, so both keys are tried.
		JSONObject up = upload("v.amr", "#!AMR\n0123".getBytes());
		String uuid = up.has("uuid") ? up.getString("uuid") : up.getString("uuids");
		// A voice of 3 seconds, then a location as lng|lat, so the rows become 你好, voice and
		// location at indexes 0, 1 and 2.
		say(peer, me, 1, uuid + "|3");
		say(peer, me, 3, "121.4737|31.2304");
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The clip's row is written before its download ends and sets the file path.
		AppRun.until(a, x -> list.getAdapter().getCount() == 3 && history(peer.uid).get(1).getVoiceFilePath() != null, 15000);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(new File(history(peer.uid).get(1).getVoiceFilePath()).exists());
		AppRun.settle(a, 300);
		// Row 2's bubble must start MarkerActivity with lat 31.2304, the second field of its
		// content.
		bubble(list, 2).performClick();
		Intent map = shadowOf(a).getNextStartedActivity();
		assertEquals(cn.tornenia.view.homeview.overlay.MarkerActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(31.2304, map.getDoubleExtra("lat", 0), 1e-6);
		String clip = history(peer.uid).get(1).getVoiceFilePath();
		// ShadowMediaPlayer needs media info for this path before it can play; here a 3000 ms
		// duration with no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		bubble(list, 1).performClick();
		// The tap must move the voice row's stored status to 2.
		AppRun.until(a, x -> history(peer.uid).get(1).getStatus() == 2, 3000);
		assertEquals(2, history(peer.uid).get(1).getStatus());
	}

	// ---- helpers

	/** Two users; the second one (a Peer) has written "你好" to the first, who logs in on the main screen. */
	private Activity main() throws Exception {
		String mine = AppRun.newMobile(), other = AppRun.newMobile();
		me = AppRun.user(mine, "secret1", "小明");
		AppRun.user(other, "secret2", "阿杰");
		Activity a = AppRun.login(mine, "secret1");
		assertEquals(MainActivity.class, a.getClass());
		peer = new Peer(AppRun.server(), other, "secret2");
		return a;
	}

	/** The chat with the peer, opened from its row on the recent tab after the peer's first message. */
	private Activity chat() throws Exception {
		// main() logs in; the Peer's 你好 then makes the row that is tapped, so each chat test
		// starts with one history row.
		Activity a = main();
		say(peer, me, "你好");
		a = AppRun.until(AppRun.click(a, R.id.tab_recent, 0), x -> AppRun.texts(x.findViewById(R.id.msg_list)).contains("你好"), 5000);
		return AppRun.until(tap((ListView) a.findViewById(R.id.msg_list), 0), ChatActivity.class, 3000);
	}

	private void say(Peer p, long to, String text) throws Exception {
		say(p, to, 0, text);
	}

	/**
	 * Sends a message from p with code 10211. A to of 0 means me, and the username depends on
	 * whether p is the peer field: 阿杰, else 阿花. seq and time are seconds, ltime milliseconds; now
	 * 12345678 gives 12345, 12345 and 12345678.
	 */
	private void say(Peer p, long to, int type, String content) throws Exception {
		long now = System.currentTimeMillis();
		p.send(10211, new JSONObject().put("tuserid", to == 0 ? me : to).put("content", content).put("username", p == peer ? "阿杰" : "阿花")
				.put("shead", "").put("sex", 1).put("type", type).put("src", 0).put("friend", 0).put("saysth", 0)
				.put("seq", now / 1000).put("time", now / 1000).put("ltime", now));
	}

	private static Activity tap(ListView list, int row) {
		// getChildAt counts visible children, so row matches the adapter position only while the
		// list is at its top. The list's context is returned so until can wait for the next
		// screen.
		list.performItemClick(list.getChildAt(row), row, 0);
		return (Activity) list.getContext();
	}

	private static Activity tools(Activity chat) throws Exception {
		// With the input empty this button opens the tool grid; the 700 ms settle lets it show, as
		// tool() asserts.
		return AppRun.click(chat, R.id.btn_add_menu, 700);
	}

	private static Activity tool(Activity chat, int pos) {
		GridView g = (GridView) chat.findViewById(R.id.add_chat_tool);
		assertEquals(View.VISIBLE, g.getVisibility());
		// Positions used by the tests: 0 opens the album, 3 the location preview.
		g.performItemClick(null, pos, 0);
		return chat;
	}

	/** Hands the finished screen's result back to the chat that started it. */
	private static void result(Activity caller, Activity done) throws Exception {
		assertTrue(done.isFinishing());
		// Passes the finished screen's result code and intent to the caller, then settles 300 ms
		// so the caller acts on it.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppRun.settle(caller, 300);
	}

	private static void touch(View v, int action) {
		// One event at (5, 5), inside the view, with zero times and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
	}

	private static MediaRecorder recorder(Activity chat) throws Exception {
		// Reads the chat's voiceRecord, then its MediaRecorder; if voiceRecord is null, Field.get
		// throws NullPointerException.
		Field f = ChatActivity.class.getDeclaredField("voiceRecord");
		f.setAccessible(true);
		Field r = VoiceMsgRecord.class.getDeclaredField("mMediaRecorder");
		r.setAccessible(true);
		return (MediaRecorder) r.get(f.get(chat));
	}

	/** The stand-in server's store, whose members its own package keeps. */
	private static Object store() throws Exception {
		Field f = StandInServer.class.getDeclaredField("store");
		f.setAccessible(true);
		return f.get(AppRun.server());
	}

	@SuppressWarnings("unchecked")
	private static java.util.Map<Long, Object> users() throws Exception {
		// Map from user id to the server's user entry; messageMenuAndResend removes one and
		// restores it.
		Field f = store().getClass().getDeclaredField("users");
		f.setAccessible(true);
		return (java.util.Map<Long, Object>) f.get(store());
	}

	private static byte[] download(String name) throws Exception {
		// Returns the bytes stored under name through the store's private download method.
		java.lang.reflect.Method m = store().getClass().getDeclaredMethod("download", String.class);
		m.setAccessible(true);
		return (byte[]) m.invoke(store(), name);
	}

	private static JSONObject upload(String name, byte[] data) throws Exception {
		// The store's upload takes parallel arrays of names and data; a single file is passed.
		java.lang.reflect.Method m = store().getClass().getDeclaredMethod("upload", String[].class, byte[][].class);
		m.setAccessible(true);
		return (JSONObject) m.invoke(store(), new String[] { name }, new byte[][] { data });
	}

	/** The long-press menu of a chat row. */
	private static ContextMenuBuilder menu(Activity a) throws Exception {
		// Settles first so the adapter shows the last row's current status; the menu then comes
		// from that row's bubble.
		AppRun.settle(a, 100);
		ContextMenuBuilder menu = new ContextMenuBuilder(a);
		ListView list = (ListView) a.findViewById(R.id.listview);
		bubble(list, list.getAdapter().getCount() - 1).createContextMenu(menu);
		return menu;
	}

	/** The content view of a chat row: the one that carries its message. */
	private static View bubble(ListView list, int row) {
		// Builds a fresh row view with no convert view, so any position can be reached even when
		// it is off screen.
		View v = tagged(list.getAdapter().getView(row, null, list));
		assertNotNull("row " + row, v);
		return v;
	}

	private static View tagged(View v) {
		// Depth-first search for the first view tagged with a ChatEntity; the avatar may carry the
		// same tag, so it is skipped.
		if (v.getTag() instanceof ChatEntity && v.getId() != R.id.iv_user_image) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = tagged(((ViewGroup) v).getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/**
	 * Collects every match depth-first; a matching view's own children are not searched.
	 */
	private static <T extends View> void all(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), type, found);
			}
		}
	}

	/**
	 * Returns the first match in depth-first order, or null when none exists.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private List<ChatEntity> history(long uid) {
		UserMessageAdapter db = new UserMessageAdapter(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		// Up to 50 rows before the largest time, which covers the short history each test builds.
		List<ChatEntity> l = db.queryMessageBefore(uid, Long.MAX_VALUE, 50);
		db.close();
		return l;
	}

	private ChatEntity last() {
		List<ChatEntity> l = history(peer.uid);
		// The final element is taken as the newest row; an empty history makes get(-1) throw
		// IndexOutOfBoundsException.
		return l.get(l.size() - 1);
	}

	private static int unread() {
		// Total unread over all sessions, read through a fresh adapter that is closed again.
		LatestMessageAdapter db = new LatestMessageAdapter(org.robolectric.RuntimeEnvironment.getApplication());
		db.open();
		int n = db.getTotalUnread();
		db.close();
		return n;
	}
}
