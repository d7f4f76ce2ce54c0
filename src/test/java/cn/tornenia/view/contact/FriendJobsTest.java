/*
 * Covers the buddy-related screens under Robolectric: the friend list and its search, finding
 * users by id and greeting them, incoming invites, removal, blocking and unblocking, and
 * following, fans and reports. Each test creates fresh users through AppRun and sets up server
 * state with Peer requests. It then drives the screens and checks both the pushes a Peer receives
 * and the local database, read through UserInfoAdapter and BuddyInventReqAdapter. Waits go through
 * AppRun.until with predicates; shown and shows catch reflection errors, so a list that is still
 * loading does not break a wait.
 */
package cn.tornenia.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.BuddyInventReqAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.AddBuddyActivity;
import cn.tornenia.view.common.BuddyInventMsgActivity;
import cn.tornenia.view.common.GreetActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.BlockUserListActivity;
import cn.tornenia.view.myview.MeFansActivity;
import cn.tornenia.view.myview.UserSpaceActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	/**
	 * Login password of every user these tests create.
	 */
	private static final String PW = "pw1234";

	/** C1, C2: the buddy tab lists the friends the server holds, a row with name and age; the search finds them by name. */
	@Test
	public void friendListAndSearch() throws Exception {
		String ma = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		// Each call registers a new user and makes it a friend of the app user on the server.
		befriend(ma, a, "李四");
		befriend(ma, a, "王五");
		Activity m = buddyTab(AppRun.login(ma, PW));
		ListView lv = (ListView) m.findViewById(R.id.buddy_friend_list_view);
		List<String> names = names(lv.getAdapter());
		// Fixed rows such as 新的朋友 sit in the same adapter as the friends.
		assertTrue(names.toString(), names.contains("新的朋友") && names.contains("李四") && names.contains("王五"));
		// a friend's row shows the name and the age label, 新的朋友 its name only: no stray words
		String row = AppRun.texts(lv.getAdapter().getView(names.indexOf("李四"), null, lv));
		// A friend's row yields its name line and a numeric age line, nothing more.
		assertTrue(row, row.matches("李四\n\\d+\n"));
		assertEquals("新的朋友\n", AppRun.texts(lv.getAdapter().getView(names.indexOf("新的朋友"), null, lv)));

		m.findViewById(R.id.buddy_search).performClick();
		m = AppRun.settle(m, 500);
		assertEquals(View.VISIBLE, m.findViewById(R.id.search_buddy).getVisibility());
		AppRun.type(m, R.id.buddy_search_edittext, "王");
		ListView found = (ListView) m.findViewById(R.id.buddy_search_list);
		assertEquals("[王五]", names(found.getAdapter()).toString());
		// A name that matches no friend shows the no-result view.
		AppRun.type(m, R.id.buddy_search_edittext, "赵");
		assertEquals(View.VISIBLE, m.findViewById(R.id.buddy_search_no_result).getVisibility());
		m = AppRun.click(m, R.id.buddy_cancel_search_btn, 500);
		assertEquals(View.VISIBLE, m.findViewById(R.id.buddy_view_ll).getVisibility());

		// Positions come from names read before the search, which still hold once the full list is
		// back.
		lv.performItemClick(null, names.indexOf("李四"), 0);
		Activity chat = AppRun.until(m, ChatActivity.class, 3000);
		assertEquals(ChatActivity.class, chat.getClass());
	}

	/** C3, C4, C5: find a user by id (empty and unknown ids refused), see the space, greet; the accept makes a friend, the removal pushed back unmakes it. */
	@Test
	public void findByIdAndGreet() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			Activity m = buddyTab(AppRun.login(ma, PW));
			Activity add = AppRun.until(AppRun.click(m, R.id.view_head_more, 0), AddBuddyActivity.class, 2000);
			add = AppRun.click(add, R.id.bt_search, 500);
			assertEquals(add.getString(R.string.errmsg_addBuddy), toast(add, R.string.errmsg_addBuddy));
			AppRun.type(add, R.id.edt_buddy_num, "99999999");
			add = AppRun.click(add, R.id.bt_search, 1500);
			assertEquals(add.getString(R.string.errmsg_101011), toast(add, R.string.errmsg_101011));
			Activity space = search(add, b);
			assertTrue(AppRun.texts(space.getWindow().getDecorView()).contains("李四"));

			Activity greet = AppRun.until(AppRun.click(space, R.id.btn_addFriend, 0), GreetActivity.class, 2000);
			AppRun.type(greet, R.id.edt_content, "你好，认识一下");
			AppRun.click(greet, R.id.bt_greet, 1500);
			assertEquals(greet.getString(R.string.msg_invent_sended), toast(greet, R.string.msg_invent_sended));
			// The invited peer gets a push with the greeting text and the inviter's id.
			JSONObject push = pb.await(10204, 0);
			assertEquals("你好，认识一下", push.getString("content"));
			assertEquals(a, push.getLong("userid"));

			// The peer's accept makes the friendship appear in the local database, and its removal
			// request takes it out again; both are read through isFriend.
			pb.send(10205, new JSONObject().put("tuserid", a).put("type", 1));
			AppRun.until(greet, x -> isFriend(x, b), 3000);
			assertTrue(isFriend(greet, b));
			pb.send(10207, new JSONObject().put("tuserid", a));
			AppRun.until(greet, x -> !isFriend(x, b), 3000);
			assertFalse(isFriend(greet, b));
		}
	}

	/** C6: invites pushed to the online user show under 新的朋友; agree makes a friend and greets, delete and clear drop them. */
	@Test
	public void incomingInvites() throws Exception {
		String ma = AppRun.newMobile(), mc = AppRun.newMobile(), md = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long c = AppRun.user(mc, PW, "王五");
		AppRun.user(md, PW, "赵六");
		try (Peer pc = new Peer(AppRun.server(), mc, PW); Peer pd = new Peer(AppRun.server(), md, PW)) {
			Activity m = buddyTab(AppRun.login(ma, PW));
			pc.send(10203, new JSONObject().put("tuserid", a).put("content", "我是王五"));
			pd.send(10203, new JSONObject().put("tuserid", a).put("content", "我是赵六"));
			// Waits until the local invite table counts both pushed invites as unread.
			m = AppRun.until(m, x -> invites(x) == 2, 3000);
			ListView lv = (ListView) m.findViewById(R.id.buddy_friend_list_view);
			// Row 0 of the friend list is the invite entry, which opens the invite screen.
			lv.performItemClick(null, 0, 0);
			Activity inv = AppRun.until(m, BuddyInventMsgActivity.class, 2000);
			ListView list = (ListView) inv.findViewById(R.id.buddy_invent_msg_list);
			assertEquals(2, list.getAdapter().getCount());
			// The invite order is not fixed, so the row holding 王五 is found by its text.
			int row = AppRun.texts(list.getAdapter().getView(0, null, list)).contains("王五") ? 0 : 1;
			list.getAdapter().getView(row, null, list).findViewById(R.id.btn_agree).performClick();
			inv = AppRun.settle(inv, 1500);
			// Agreeing sends the peer an accept push naming the app user, followed by a chat
			// message with the add-friend success text.
			assertEquals(a, pc.await(10206, 0).getLong("userid"));
			assertEquals(inv.getString(R.string.lb_chat_addfriend_success), pc.await(10212, 0).getString("content"));
			assertTrue(isFriend(inv, c));
			assertEquals(View.VISIBLE, list.getAdapter().getView(row, null, list).findViewById(R.id.agreedTV).getVisibility());

			View other = list.getAdapter().getView(1 - row, null, list);
			// Long-pressing the other invite and picking menu item 0 deletes it, leaving one row;
			// clear with its confirm then empties the list.
			list.getOnItemLongClickListener().onItemLongClick(list, other, 1 - row, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			assertEquals(1, list.getAdapter().getCount());
			inv.findViewById(R.id.bt_clear).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.settle(inv, 300);
			assertEquals(0, list.getAdapter().getCount());
		}
	}

	/** C7, C8: long-press removes a friend (the peer is told) or blocks one; the blacklist screen unblocks. */
	@Test
	public void removeBlockAndUnblock() throws Exception {
		String ma = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		String mb = befriend(ma, a, "李四");
		String mc = befriend(ma, a, "王五");
		try (Peer pb = new Peer(AppRun.server(), mb, PW); Peer pc = new Peer(AppRun.server(), mc, PW)) {
			Activity m = buddyTab(AppRun.login(ma, PW));
			ListView lv = (ListView) m.findViewById(R.id.buddy_friend_list_view);
			// Menu item 0 removes the friend; the wait covers both the list and the local
			// database.
			longPress(lv, "李四", 0);
			m = AppRun.until(m, x -> !shown(lv, "李四") && !isFriend(x, pb.uid), 3000);
			assertEquals(a, pb.await(10208, 0).getLong("userid"));
			assertFalse(names(lv.getAdapter()).contains("李四"));
			assertFalse(isFriend(m, pb.uid));

			// Menu item 1 blocks instead; afterwards the blocked user's chat message is refused
			// with doneCode 102114.
			longPress(lv, "王五", 1);
			m = AppRun.until(m, x -> !shown(lv, "王五"), 3000);
			assertEquals(m.getString(R.string.black_user_success), toast(m, R.string.black_user_success));
			assertFalse(names(lv.getAdapter()).contains("王五"));
			assertEquals(102114, pc.send(10211, new JSONObject().put("tuserid", a).put("content", "hi")).getInt("doneCode"));

			m = AppRun.meTab(m);
			// The settings screen is whatever opens over MainActivity.
			Activity set = AppRun.until(AppRun.click(m, R.id.bt_setting, 0), x -> !(x instanceof MainActivity), 2000);
			Activity block = AppRun.until(AppRun.click(set, R.id.item_blocklist, 0), BlockUserListActivity.class, 2000);
			block = AppRun.until(block, x -> shows(x, R.id.lv_block_list, "[王五]"), 3000);
			ListView bl = (ListView) block.findViewById(R.id.lv_block_list);
			assertEquals("[王五]", names(bl.getAdapter()).toString());
			// onContextItemSelected takes the row position from getMenuInfo, so the item supplies
			// position 0.
			RoboMenuItem item = new RoboMenuItem(0) {
				@Override
				public ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
				}
			};
			block.onContextItemSelected(item);
			block = AppRun.until(block, x -> bl.getAdapter().getCount() == 0, 3000);
			assertEquals(0, bl.getAdapter().getCount());
			// Once unblocked, the same message is accepted with doneCode 0.
			assertEquals(0, pc.send(10211, new JSONObject().put("tuserid", a).put("content", "hi")).getInt("doneCode"));
		}
	}

	/** C8: two blocked users unblocked one after the other, before the first reply: both leave the block list. */
	@Test
	public void unblockTwoInARow() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		long b = AppRun.user(AppRun.newMobile(), PW, "李四");
		long c = AppRun.user(AppRun.newMobile(), PW, "王五");
		try (Peer pa = new Peer(AppRun.server(), ma, PW)) {
			// Both users are blocked through the server before the app logs in.
			pa.send(10209, new JSONObject().put("tuserid", b));
			pa.send(10209, new JSONObject().put("tuserid", c));
		}
		Activity m = AppRun.meTab(AppRun.until(AppRun.login(ma, PW), MainActivity.class, 6000));
		Activity set = AppRun.until(AppRun.click(m, R.id.bt_setting, 0), x -> !(x instanceof MainActivity), 2000);
		Activity block = AppRun.until(AppRun.click(set, R.id.item_blocklist, 0), BlockUserListActivity.class, 2000);
		ListView bl = (ListView) block.findViewById(R.id.lv_block_list);
		block = AppRun.until(block, x -> bl.getAdapter().getCount() == 2, 3000);
		// Both unblocks are sent back to back without waiting for a reply; p is a final copy so
		// the anonymous class can capture each position.
		for (int pos = 0; pos < 2; pos++) {
			final int p = pos;
			block.onContextItemSelected(new RoboMenuItem(0) {
				@Override
				public ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, p, 0);
				}
			});
		}
		block = AppRun.until(block, x -> bl.getAdapter().getCount() == 0, 3000);
		assertEquals(0, bl.getAdapter().getCount());
	}

	/** C9, C10, C11: follow and unfollow from the space (the peer's fan count follows), the attention and fan lists, a report. */
	@Test
	public void followFansAndReport() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile(), mc = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		AppRun.user(mc, PW, "王五");
		try (Peer pb = new Peer(AppRun.server(), mb, PW); Peer pc = new Peer(AppRun.server(), mc, PW)) {
			// The third user follows the app user, so the app user's fan list holds 王五.
			pc.send(10222, new JSONObject().put("userid", pc.uid).put("tuserid", a).put("type", 1));
			Activity m = buddyTab(AppRun.login(ma, PW));
			Activity space = search(AppRun.until(AppRun.click(m, R.id.view_head_more, 0), AddBuddyActivity.class, 2000), b);
			space = AppRun.click(space, R.id.btn_attention, 1500);
			assertEquals(space.getString(R.string.attention_user_success), toast(space, R.string.attention_user_success));
			// After the follow, the followed peer gets a push with its fan count: 1.
			assertEquals(1, pb.await(10223, 0).getInt("nfans"));

			space = AppRun.click(space, R.id.bt_setting, 300);
			// In the space's action sheet, entry 2 opens the report sheet and entry 2 there sends
			// the report.
			pick(2);
			pick(2);
			space = AppRun.settle(space, 3000);
			assertEquals(space.getString(R.string.lb_report_success), toast(space, R.string.lb_report_success));

			// The buddy list of the main screen, still alive behind the space, leads to the
			// attention and fan pages.
			ListView lv = (ListView) m.findViewById(R.id.buddy_friend_list_view);
			List<String> rows = names(lv.getAdapter());
			lv.performItemClick(null, rows.indexOf("我的关注"), 0);
			Activity att = AppRun.until(AppRun.until(m, MeFansActivity.class, 2000), x -> shows(x, R.id.att_attention_list, "[李四]"), 3000);
			assertEquals("[李四]", names(((ListView) att.findViewById(R.id.att_attention_list)).getAdapter()).toString());
			lv.performItemClick(null, rows.indexOf("我的粉丝"), 0);
			// A second MeFansActivity is told apart from the first by identity.
			Activity fans = AppRun.until(AppRun.until(m, x -> x instanceof MeFansActivity && x != att, 2000), x -> shows(x, R.id.att_fan_list, "[王五]"), 3000);
			assertEquals("[王五]", names(((ListView) fans.findViewById(R.id.att_fan_list)).getAdapter()).toString());
			// another user's attention page still shows when the fans tab is picked before it comes back
			pb.send(10222, new JSONObject().put("userid", pb.uid).put("tuserid", pc.uid).put("type", 1));
			Activity batt = AppRun.until(AppRun.click(space, R.id.lbv_attention, 0), x -> x instanceof MeFansActivity && x != att && x != fans, 2000);
			batt.findViewById(R.id.rb_fans).performClick();
			AppRun.click(AppRun.settle(batt, 1500), R.id.rb_attention, 0);
			assertEquals("[王五]", names(((ListView) batt.findViewById(R.id.att_attention_list)).getAdapter()).toString());

			space = AppRun.click(space, R.id.bt_setting, 300);
			// Entry 3 of the action sheet unfollows, and the peer's pushed fan count drops back to
			// 0.
			pick(3);
			space = AppRun.settle(space, 1500);
			assertEquals(space.getString(R.string.cancel_attention_success), toast(space, R.string.cancel_attention_success));
			assertEquals(0, pb.await(10223, 0).getInt("nfans"));
		}
	}

	/** C10: a fan who follows and then unfollows leaves one new fan on the badge, not two. */
	@Test
	public void unfollowAddsNoNewFan() throws Exception {
		String ma = AppRun.newMobile(), mc = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		AppRun.user(mc, PW, "王五");
		Activity m = buddyTab(AppRun.login(ma, PW));
		// Both preference keys end with the user id, so each user keeps its own counts.
		String fans = Constants.PREFERENCES_LOCAL_FANS_COUNT + a, badge = Constants.PREFERENCES_NEW_FANS_COUNT + a;
		try (Peer pc = new Peer(AppRun.server(), mc, PW)) {
			pc.send(10222, new JSONObject().put("tuserid", a).put("type", 1));
			m = AppRun.until(m, x -> SharedPreferencesUtility.getInt(fans, 0) == 1, 3000);
			pc.send(10222, new JSONObject().put("tuserid", a).put("type", 0));
			// Default 1 keeps a missing key from ending the wait early; the extra second lets any
			// late badge update land before the check.
			m = AppRun.settle(AppRun.until(m, x -> SharedPreferencesUtility.getInt(fans, 1) == 0, 3000), 1000);
		}
		// Follow then unfollow leave the new-fan badge at 1.
		assertEquals(1, SharedPreferencesUtility.getInt(badge, 0));
	}

	/** Registers a friend of a (through the invite and its acceptance on the server) and returns its mobile. */
	private static String befriend(String ma, long a, String name) throws Exception {
		// A fresh user is invited by the new friend and accepted by the app user; the mobile is
		// returned so tests can log the friend in as a Peer.
		String mb = AppRun.newMobile();
		long b = AppRun.user(mb, PW, name);
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			pb.send(10203, new JSONObject().put("tuserid", a).put("content", "hi"));
			pa.send(10205, new JSONObject().put("tuserid", b).put("type", 1));
		}
		return mb;
	}

	private static Activity buddyTab(Activity m) throws Exception {
		// Login may pass through other screens first, so the wait allows six seconds for
		// MainActivity.
		m = AppRun.until(m, MainActivity.class, 6000);
		assertEquals(MainActivity.class, m.getClass());
		m.findViewById(R.id.tab_buddy).performClick();
		return AppRun.settle(m, 1500);
	}

	/** Types the id on the find screen and opens the space it finds. */
	private static Activity search(Activity add, long id) throws Exception {
		AppRun.type(add, R.id.edt_buddy_num, "" + id);
		Activity space = AppRun.until(AppRun.click(add, R.id.bt_search, 0), UserSpaceActivity.class, 3000);
		// The space loads its data after it opens, so the wait lasts until it shows the id.
		return AppRun.until(space, x -> AppRun.texts(x.getWindow().getDecorView()).contains("ID:" + id), 3000);
	}

	/** Waits (up to four seconds) for this toast and returns the last one shown. */
	private static String toast(Activity a, int text) throws Exception {
		AppRun.until(a, x -> x.getString(text).equals(AppRun.lastToast()), 4000);
		// Returns the last toast even when the wait runs out, so a failing assert shows what was
		// actually shown.
		return AppRun.lastToast();
	}

	private static void longPress(ListView lv, String name, int menuItem) throws Exception {
		int pos = names(lv.getAdapter()).indexOf(name);
		View row = lv.getAdapter().getView(pos, null, lv);
		// The long-click listener is called directly with the row built by the adapter; the menu
		// item is then picked in the alert it opens.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuItem);
	}

	/** Picks the entry of the latest action sheet (its row 0 is the title). */
	private static void pick(int row) {
		// Entries are counted as rows of the sheet's content_list, so index 1 is the first real
		// entry.
		ListView l = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
		l.performItemClick(null, row, 0);
	}

	private static int invites(Activity a) {
		BuddyInventReqAdapter db = new BuddyInventReqAdapter(a);
		db.open();
		try {
			// The total of unread invite rows in the local table; the adapter is closed in
			// finally.
			return db.getTotalUnreads();
		} finally {
			db.close();
		}
	}

	private static boolean shown(ListView lv, String name) {
		try {
			return names(lv.getAdapter()).contains(name);
		} catch (Exception e) {
			// An error while reading counts as still shown, so a wait for the name to vanish goes
			// on.
			return true;
		}
	}

	private static boolean shows(Activity a, int list, String names) {
		try {
			return names.equals(names(((ListView) a.findViewById(list)).getAdapter()).toString());
		} catch (Exception e) {
			// An error counts as not yet showing, so a wait for the list goes on.
			return false;
		}
	}

	private static List<String> names(ListAdapter ad) throws Exception {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < ad.getCount(); i++) {
			Object o = ad.getItem(i);
			// Items are read through getUsername by reflection, so an item type without that
			// method throws.
			l.add((String) o.getClass().getMethod("getUsername").invoke(o));
		}
		return l;
	}

	private static boolean isFriend(Activity a, long uid) {
		UserInfoAdapter db = new UserInfoAdapter(a);
		db.open();
		try {
			// The friendship is looked up for the logged-in user from SysInfo.getUserid().
			return db.isFriend(uid, SysInfo.getUserid());
		} finally {
			db.close();
		}
	}
}
