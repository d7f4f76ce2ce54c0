/*
 * Tests the settings sub-menus: notification switches, quiet hours, clearing chats, privacy, and
 * the about and feedback screens. State is checked on the test server by reading its private
 * "store" through the field helper, in the app's stored preferences, and in the recent-chat
 * database. The notifications helper empties the local notification copy before opening the
 * screen, so waiting for that copy to become non-empty shows the server's config has arrived.
 * Results that a child screen would hand back are passed to the parent by hand with back(). The
 * quiet-hours test moves a wheel with synthetic touch events from drag().
 */
package cn.tornenia.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.BlockUserListActivity;
import cn.tornenia.view.myview.PasswordResetActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** N1, N2: from the settings hub, the switches start from the server's config; a change is sent on leaving and kept for the notifications. */
	@Test
	public void messageNotificationSettings() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity set = settings(mobile);
		Activity n = notifications(set);
		// Turns the content and voice switches off; the test expects nothing to be sent until the
		// screen is left with the back button.
		n.findViewById(R.id.btn_show_content_notify).performClick();
		n.findViewById(R.id.btn_show_voice_notify).performClick();
		n.findViewById(R.id.view_head_back).performClick();
		AppRun.until(n, x -> x.isFinishing(), 3000);
		JSONObject c = config(mobile);
		// Only the two switched values drop to 0; vibrate stays at 1, and the local copy shows the
		// same change for content.
		assertEquals(0, c.getInt("show"));
		assertEquals(0, c.getInt("sound"));
		assertEquals(1, c.getInt("vibrate"));
		JSONObject local = new JSONObject(SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, ""));
		assertEquals(false, local.getBoolean("show_msg"));
		assertEquals(true, local.getBoolean("open_recive_msg"));

		Activity again = notifications(set);
		// Turning receiving off must disable the vibrate switch and hide the quiet-hours row, and
		// leaving then sends open as 0.
		again.findViewById(R.id.btn_recieve_newmsg_notify).performClick();
		assertTrue(!again.findViewById(R.id.btn_show_viber_notify).isEnabled());
		assertEquals(View.GONE, again.findViewById(R.id.linear_excuse_time).getVisibility());
		again.findViewById(R.id.view_head_back).performClick();
		AppRun.until(again, x -> x.isFinishing(), 3000);
		assertEquals(0, config(mobile).getInt("open"));
	}

	/** N3: the friend-invite and dynamic toggles are sent at once and handed back to the notification screen. */
	@Test
	public void inviteAndDynamicToggles() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity n = notifications(settings(mobile));
		n.findViewById(R.id.item_function_notify).performClick();
		Activity f = AppRun.until(n, SubMenuFunctionNotifyActivity.class, 2000);
		// Switches the friend-invite toggle off and leaves the screen through the header banner;
		// dynamic must stay at 1.
		f.findViewById(R.id.btn_add_friend_notify).performClick();
		f.findViewById(R.id.greet_head_banner).performClick();
		AppRun.until(f, x -> x.isFinishing(), 3000);
		assertEquals(0, config(mobile).getInt("invite"));
		assertEquals(1, config(mobile).getInt("dynamic"));
		// Handing the child's result back before leaving the parent checks that the parent does
		// not send the old invite value again, as the check of invite below shows.
		back(n, f);
		n.findViewById(R.id.view_head_back).performClick();
		AppRun.until(n, x -> x.isFinishing(), 3000);
		assertEquals(0, config(mobile).getInt("invite"));
	}

	/** N4: quiet hours are switched on and set on two wheels; the period goes to the server and back to the notification screen. */
	@Test
	public void doNotDisturbHours() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity n = notifications(settings(mobile));
		n.findViewById(R.id.item_excuse_time).performClick();
		Activity e = AppRun.until(n, SubMenuExcuseActivity.class, 2000);
		// Quiet hours start switched off, so the time picker is hidden until the switch is
		// pressed.
		assertEquals(View.GONE, e.findViewById(R.id.time_set_rl).getVisibility());
		e.findViewById(R.id.btn_excuse_notify).performClick();
		e = AppRun.settle(e, 200);
		// Drags the end-hour wheel up 150 px; the start wheel is left alone, so the period must
		// read "0-" followed by an hour from 1 to 99.
		drag(e.findViewById(R.id.time_to), -150);
		e = AppRun.settle(e, 1000);
		e.findViewById(R.id.view_head_back).performClick();
		AppRun.until(e, x -> x.isFinishing(), 3000);
		String period = config(mobile).getString("period");
		assertTrue(period, period.matches("0-[1-9][0-9]?"));
		back(n, e);
		// For a period of "0-7" this gives "7", which the parent must show as "0:00-7:00".
		String h = period.substring(2);
		assertTrue(AppRun.texts(n.getWindow().getDecorView()).contains("0:00-" + h + ":00"));

		// with no settings stored yet, the back key still leaves the quiet-hours screen
		SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
		// With the stored settings emptied, the quiet-hours screen is opened again to check that
		// the back key still finishes it.
		n.findViewById(R.id.item_excuse_time).performClick();
		Activity first = AppRun.until(n, SubMenuExcuseActivity.class, 2000);
		// A full down and up pair is sent, because the back key acts on the key-up.
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(first.isFinishing());
	}

	/** N5: clearing the chat history from the general settings empties the recent-chat list. */
	@Test
	public void clearChatHistory() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		AppRun.user(other, "secret1", "阿杰");
		Activity main = AppRun.login(mobile, "secret1");
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			long now = System.currentTimeMillis();
			// The other user sends a chat message to this user; time is in seconds, while ltime
			// keeps milliseconds.
			peer.send(10211, new JSONObject().put("tuserid", uid).put("content", "今晚见").put("username", "阿杰").put("shead", "")
					.put("sex", 1).put("type", 0).put("src", 0).put("friend", 0).put("saysth", "").put("seq", 7)
					.put("time", now / 1000).put("ltime", now));
			// Polls the recent-chat database until the message is stored, while the peer
			// connection is still open.
			main = AppRun.until(main, x -> latest(x).size() > 0, 3000);
		}
		assertEquals(1, latest(main).size());
		main = AppRun.meTab(main);
		main.findViewById(R.id.bt_setting).performClick();
		Activity set = AppRun.until(main, SettingActivity.class, 2000);
		set.findViewById(R.id.bt_setting_common).performClick();
		Activity g = AppRun.until(set, SubMenuGeneralActivity.class, 2000);
		g.findViewById(R.id.item_clear_message).performClick();
		// Lets the confirmation dialog show before its positive button is pressed.
		g = AppRun.settle(g, 100);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(g.getString(R.string.lb_msg_clear_success), AppRun.lastToast());
		// Read straight from the database, the recent-chat list must now be empty.
		assertEquals(0, latest(g).size());
	}

	/** N6: the privacy menu leads to the block list and the password change. */
	@Test
	public void privacyMenu() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		long blocked = AppRun.user(other, "secret1", "阿杰");
		try (Peer peer = new Peer(AppRun.server(), mobile, "secret1")) {
			// The block is made over the socket before login, so the block list has to come from
			// the server.
			peer.send(10209, new JSONObject().put("tuserid", blocked));
		}
		Activity set = settings(mobile);
		set.findViewById(R.id.bt_setting_privacy).performClick();
		Activity p = AppRun.until(set, SubMenuPrivacyActivity.class, 2000);
		p.findViewById(R.id.item_blocklist).performClick();
		Activity b = AppRun.until(p, BlockUserListActivity.class, 2000);
		b = AppRun.until(b, x -> AppRun.texts(x.getWindow().getDecorView()).contains("阿杰"), 3000);
		assertTrue(AppRun.texts(b.getWindow().getDecorView()).contains("阿杰"));
		// The privacy menu also has a change-password row, which must open PasswordResetActivity.
		p.findViewById(R.id.item_changepassword).performClick();
		assertEquals(PasswordResetActivity.class, AppRun.settle(p, 300).getClass());
	}

	/** N7: about shows the version and hotline; the version check answers; 好评 opens the store page; feedback is refused empty and then stored. */
	@Test
	public void aboutVersionAndFeedback() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity set = settings(mobile);
		set.findViewById(R.id.bt_setting_about).performClick();
		Activity ab = AppRun.until(set, SubMenuAboutActivity.class, 2000);
		String shown = AppRun.texts(ab.getWindow().getDecorView());
		assertTrue(shown, shown.contains("夜色 v") && shown.contains("客服热线：400-800-1234"));
		ab.findViewById(R.id.item_check_version).performClick();
		String title = ab.getString(R.string.lb_check_version);
		// The version check answers later; the test waits until the latest dialog carries the
		// check title, then reads its message.
		ab = AppRun.until(ab, x -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 3000);
		assertEquals(ab.getString(R.string.lb_new_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ab.findViewById(R.id.item_about).performClick();
		assertEquals(AboutYeseActivity.class, AppRun.settle(ab, 300).getClass());
		ab.findViewById(R.id.item_rate).performClick();
		// The rate row starts an ACTION_VIEW intent for this package's store page instead of a
		// screen inside the app.
		Intent rate = shadowOf(ab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=" + ab.getPackageName(), rate.getDataString());
		ab.findViewById(R.id.item_feedback).performClick();
		Activity adv = AppRun.until(ab, AdviceActivity.class, 2000);
		// Sending empty feedback is refused with a toast, and the screen stays open.
		adv.findViewById(R.id.bt_context_menu).performClick();
		assertEquals(adv.getString(R.string.lb_feedback_empty), AppRun.lastToast());
		AppRun.type(adv, R.id.edt_feedback, "希望多些派对");
		adv.findViewById(R.id.bt_context_menu).performClick();
		AppRun.until(adv, x -> x.isFinishing(), 3000);
		// The server keeps feedback in a private list; its text must hold the user id and content
		// next to each other in one JSON entry.
		List<?> feedback = (List<?>) field(field(AppRun.server(), "store"), "feedback");
		assertTrue(String.valueOf(feedback), feedback.toString().contains("\"userid\":" + uid + ",\"content\":\"希望多些派对\""));
	}

	/** N7: a version reply that comes after the about screen was closed shows no dialog on the closed screen. */
	@Test
	public void versionReplyAfterAboutClosed() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity set = settings(mobile);
		set.findViewById(R.id.bt_setting_about).performClick();
		Activity ab = AppRun.until(set, SubMenuAboutActivity.class, 2000);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ab.findViewById(R.id.item_check_version).performClick();
		// Closes the about screen before the version reply can arrive.
		ab.findViewById(R.id.greet_head_banner).performClick();
		// Waits 2000 ms so the reply comes in; the latest dialog must still be the one seen before
		// the click.
		AppRun.settle(ab, 2000);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, opens the me tab and its settings. */
	private static Activity settings(String mobile) throws Exception {
		Activity main = AppRun.meTab(AppRun.login(mobile, "secret1"));
		main.findViewById(R.id.bt_setting).performClick();
		return AppRun.until(main, SettingActivity.class, 2000);
	}

	/** Opens the message notification settings and waits until the server's config has reached it (and the local copy). */
	private static Activity notifications(Activity set) throws Exception {
		// The local copy is emptied first; otherwise a copy from an earlier visit would end the
		// wait below at once.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "");
		set.findViewById(R.id.bt_setting_msg).performClick();
		Activity n = AppRun.until(set, SubMenuMsgNotificationActivity.class, 2000);
		return AppRun.until(n, x -> !SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "").isEmpty(), 3000);
	}

	/** The notification config the server holds for this user. */
	private static JSONObject config(String mobile) throws Exception {
		// Searches the server's user map by mobile and returns that user's notify object.
		for (Object u : ((java.util.Map<?, ?>) field(field(AppRun.server(), "store"), "users")).values()) {
			if (mobile.equals(field(u, "mobile"))) {
				return (JSONObject) field(u, "notify");
			}
		}
		// Gives null when no stored user has this mobile.
		return null;
	}

	/**
	 * Opens the recent-chat database for each call and closes it in finally, even if the query
	 * throws.
	 */
	private static List<?> latest(Activity a) {
		LatestMessageAdapter db = new LatestMessageAdapter(a);
		db.open();
		try {
			return db.queryLatestMessages();
		} finally {
			db.close();
		}
	}

	private static void back(Activity parent, Activity child) {
		// Delivers the child's result code and intent to the parent as if the child had returned
		// through startActivityForResult, since the test moves between screens by hand.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * Sends a DOWN at the view's centre, ten MOVEs 10 ms apart that each add a tenth of dy, and an
	 * UP at 120 ms; for dy = -150 the moves reach -15, -30 and so on up to -150.
	 */
	private static void drag(View w, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, not its superclasses, so
		// the field must be declared there.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
