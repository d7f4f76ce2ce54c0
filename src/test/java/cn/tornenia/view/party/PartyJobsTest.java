/*
 * Robolectric tests drive the party screens with the device fixed in Beijing: city list, detail,
 * free and paid sign-up, refund, members, chat, invitations, sharing, the home list, my parties
 * and coupons. Peer sockets act as second users. The server's in-memory store is read, and twice
 * changed, by reflection to check or set state the screens cannot show. partyList logs in and
 * opens the list, detail opens a party and waits for its server detail, and signedUpDetail also
 * signs up through the phone dialog. Tests that edit the store put the old values back in finally.
 */
package cn.tornenia.view.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.tornenia.AppRun;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.group.GroupCityActivity;
import cn.tornenia.view.group.GroupDetailActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {

	/**
	 * The value amap.location held before this test; System.setProperty returns it.
	 */
	private String location;

	@Before
	public void locateInBeijing() {
		// 定位设备的位置：北京（城市代码 010）
		location = System.setProperty("amap.location", "39.9299,116.4470,北京市,010,朝阳区,北京市,北京市朝阳区");
	}

	@After
	public void restoreLocation() {
		// null means the property was unset before. It is cleared rather than set, since
		// System.setProperty rejects a null value.
		if (location == null)
			System.clearProperty("amap.location");
		else
			System.setProperty("amap.location", location);
	}

	/** G2: the party list of the located city; another city picked on the city screen lists its parties. */
	@Test
	public void partiesByCity() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		// 按列表项判断：横幅图片加载后占满屏宽，第二行可能排不进屏幕
		ListView l = (ListView) list.findViewById(R.id.group_list);
		// The Beijing parties must be listed and the Shanghai one absent. itemOf gives -1 for a
		// missing name, so "< 0" means not listed.
		assertTrue(text(list), text(list).contains("北京市") && itemOf(l, "复古之夜") > 0 && itemOf(l, "电音派对") > 0 && itemOf(l, "红酒品鉴") < 0);
		Activity city = AppRun.until(AppRun.click(list, R.id.view_head_right, 0), GroupCityActivity.class, 6000);
		ListView cities = (ListView) city.findViewById(R.id.group_city_list);
		// Taps the name view inside the row the adapter builds for the Shanghai entry.
		row(cities, itemOf(cities, "上海")).findViewById(R.id.group_city_name).performClick();
		back(list, city);
		// After the city screen's result is passed back, the list reloads; this waits up to 15 s
		// for the Shanghai party.
		AppRun.until(list, a -> itemOf(l, "红酒品鉴") > 0, 15000);
		assertTrue(itemOf(l, "红酒品鉴") > 0);
		assertEquals(-1, itemOf(l, "复古之夜"));
	}

	/** G3, G4, H15: a row opens the party's detail; a free party signs up on the phone dialog, the party chat hears of it and the post carries the cover. */
	@Test
	public void freeSignUp() throws Exception {
		String mobile = AppRun.newMobile();
		// The user is registered here with secret1, the password partyList(mobile, false) logs in
		// with.
		long me = AppRun.user(mobile, "secret1", "小明");
		Activity list = partyList(mobile, false);
		// The peer signs up before the detail opens, so the count n read from the store already
		// includes it.
		try (Peer peer = signedPeer(party(list, "复古之夜"))) {
			Activity d = detail(list, "复古之夜");
			// n counts the party's orders whose status is 1.
			int n = partyNum(party(list, "复古之夜"));
			assertTrue(text(d), text(d).contains("蓝调酒吧") && text(d).contains("已报名" + n + "人"));
			d.findViewById(R.id.party_detail_signup).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Signing up must raise the shown count from n to n + 1.
			d = AppRun.until(d, a -> text(a).contains("已报名" + (n + 1) + "人"), 15000);
			assertEquals("报名成功", AppRun.lastToast());
			assertTrue(text(d).contains("取消报名"));
			// The peer, as a member, receives the chat message that announces the sign-up.
			JSONObject chat = peer.await(10615, 0);
			assertNotNull(chat);
			assertTrue(chat.toString(), chat.getString("content").contains("派对见"));
			// The post appears on the server asynchronously, so this polls for it.
			AppRun.until(d, a -> post(me) != null, 15000);
			// 动态的图片是派对封面（其尺寸），不是下载失败时的空白图
			java.awt.image.BufferedImage cover = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
					(byte[]) ((Map<?, ?>) field(field(AppRun.server(), "store"), "files")).get(partyJson(party(list, "复古之夜")).getString("cover"))));
			// ressize must be "height|width" of the cover image, read from the bytes the store's
			// files map holds under the party's cover key.
			assertEquals(cover.getHeight() + "|" + cover.getWidth(), post(me).getString("ressize"));
		}
	}

	/** G4 rules: a party past its close time answers 106051 (已过期); a members-only party first leads to its group. */
	@Test
	public void signUpRefusals() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		JSONObject p = partyJson(party(list, "复古之夜"));
		long close = p.getLong("closetime");
		// Setting closetime to 1 puts the close time in the past; the real value is put back in
		// finally.
		p.put("closetime", 1);
		try {
			Activity d = detail(list, "复古之夜");
			d.findViewById(R.id.party_detail_signup).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRun.until(d, a -> "已过期".equals(AppRun.lastToast()), 15000);
			assertEquals("已过期", AppRun.lastToast());
			// Refused, the button still carries the sign-up text.
			assertTrue(text(d).contains("报名"));
		} finally {
			p.put("closetime", close);
		}
		JSONObject e = partyJson(party(list, "电音派对"));
		// opentype 0 makes the party members-only; finally sets it back to 1.
		e.put("opentype", 0);
		try {
			Activity d = detail(list, "电音派对");
			d.findViewById(R.id.party_detail_signup).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity g = AppRun.until(d, GroupDetailActivity.class, 6000);
			assertTrue(g instanceof GroupDetailActivity);
		} finally {
			e.put("opentype", 1);
		}
	}

	/** G5, G14: a paid party signs up on its own screen with a coupon; unpaid stays there, paid returns with the order. */
	@Test
	public void paidSignUpWithCoupon() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		Activity d = detail(list, "电音派对");
		Activity su = AppRun.until(AppRun.click(d, R.id.party_detail_signup, 0), PartySignUpActivity.class, 6000);
		// The paid party costs 100.00.
		assertTrue(text(su), text(su).contains("¥100.00"));
		// An empty phone number must be refused with the errmsg_attend_mobile_empty string.
		AppRun.type(su, R.id.party_signup_phone, "");
		su.findViewById(R.id.party_signup_commit).performClick();
		assertEquals(su.getString(R.string.errmsg_attend_mobile_empty), AppRun.lastToast());
		AppRun.type(su, R.id.party_signup_phone, "13812345678");

		Activity coupons = AppRun.until(AppRun.click(su, R.id.party_signup_coupon_parent, 0), PartyCouponActivity.class, 6000);
		// Waits for the 20.0 coupon to load; it is then picked as row 0.
		coupons = AppRun.until(coupons, a -> text(a).contains("20.0"), 15000);
		ListView cl = (ListView) coupons.findViewById(R.id.party_coupon_listview);
		cl.performItemClick(null, 0, 0);
		back(su, coupons);
		assertTrue(text(su).contains("新人券"));

		// With testPaid off the payment fails, and the sign-up screen must stay open.
		com.pay.sdk.PayFactory.testPaid = false;
		su.findViewById(R.id.party_signup_commit).performClick();
		su = AppRun.until(su, a -> "支付失败".equals(AppRun.lastToast()), 15000);
		assertFalse(su.isFinishing());
		// With testPaid on the payment succeeds, and the screen closes with the order id in its
		// result; finally turns the flag off again.
		com.pay.sdk.PayFactory.testPaid = true;
		try {
			su.findViewById(R.id.party_signup_commit).performClick();
			AppRun.until(su, a -> a.isFinishing(), 8000);
		} finally {
			com.pay.sdk.PayFactory.testPaid = false;
		}
		assertEquals("报名成功", AppRun.lastToast());
		long orderid = shadowOf(su).getResultIntent().getLongExtra("orderid", 0);
		assertTrue(orderid > 0);
		back(d, su);
		assertTrue(text(d).contains("取消报名"));
		// Only the order with the returned id is checked. Its payfee is in fen: 100.00 minus the
		// 20.00 coupon is 80.00, so 8000.
		for (JSONObject order : orders(party(list, "电音派对")).values())
			if (order.getLong("orderid") == orderid)
				assertEquals(8000, order.getLong("payfee"));
	}

	/** G6: a signed-up user asks a refund: "其他" needs a reason; with one the order is cancelled and sign-up opens again. */
	@Test
	public void cancelSignUp() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		Activity d = signedUpDetail(list, "复古之夜");
		Activity r = AppRun.until(AppRun.click(d, R.id.party_detail_signup, 0), PartyRefundActivity.class, 6000);
		ListView reasons = (ListView) r.findViewById(R.id.party_reason_listview);
		// Reason row 3 needs its own text, so committing without one is refused with a toast.
		reasons.performItemClick(null, 3, 0);
		r.findViewById(R.id.party_refund_commit).performClick();
		assertEquals("请填写退款原因", AppRun.lastToast());
		AppRun.type(r, R.id.party_reason_content, "临时加班");
		r.findViewById(R.id.party_refund_commit).performClick();
		AppRun.until(r, a -> a.isFinishing(), 15000);
		assertEquals(r.getString(R.string.cancle_success), AppRun.lastToast());
		// Once the refund result is passed back, the detail must offer sign-up again and no longer
		// offer cancellation.
		back(d, r);
		assertTrue(text(d).contains("报名") && !text(d).contains("取消报名"));
	}

	/** G7: the party's members list holds every signed-up user. */
	@Test
	public void partyMembers() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		// The peer plus this user make the two members the list must reach.
		try (Peer peer = signedPeer(party(list, "复古之夜"))) {
			Activity d = signedUpDetail(list, "复古之夜");
			Activity m = AppRun.until(AppRun.click(d, R.id.party_detail_user_parent, 0), PartyMemberActivity.class, 6000);
			// 成员名单未到时按性别筛选（全部）：不崩溃，名单到后照常显示
			m.findViewById(R.id.view_head_more).performClick();
			ListView sexes = (ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
			sexes.performItemClick(null, 3, 0);
			m = AppRun.until(m, a -> ((ListView) a.findViewById(R.id.group_member_list)).getCount() >= 2, 15000);
			assertTrue(((ListView) m.findViewById(R.id.group_member_list)).getCount() >= 2);
		}
	}

	/** G8, G9: text in the party chat reaches the other member, and deleting it removes its row; theirs shows here; a location waits for its fix idle, then goes out; the chat setting goes to the server. */
	@Test
	public void partyChatAndSetting() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		try (Peer peer = signedPeer(party(list, "复古之夜"))) {
			Activity d = signedUpDetail(list, "复古之夜");
			// Consumes the message this user's own sign-up sent, so the next await gets the typed
			// text.
			peer.await(10615, 0);
			Activity chat = AppRun.until(AppRun.click(d, R.id.party_detail_chat_parent, 0), PartyChatActivity.class, 6000);
			AppRun.type(chat, R.id.et_content, "大家好");
			// btn_add_menu is the button that sends the typed text here.
			chat.findViewById(R.id.btn_add_menu).performClick();
			JSONObject got = peer.await(10615, 0);
			assertNotNull(got);
			assertEquals("大家好", got.getString("content"));
			// 发出后随即点输入框：回执照样到达，消息标为已发送（4）
			Thread.sleep(500);
			chat.findViewById(R.id.et_content).performClick();
			AppRun.settle(chat, 100);
			ListView l = (ListView) chat.findViewById(R.id.group_chat_listview);
			int rows = l.getAdapter().getCount();
			// The newest row is the one just sent, and its status must be 4.
			assertEquals(4, ((cn.tornenia.entity.activity.ActivityChatEntity) chatRow(l.getAdapter().getView(rows - 1, null, l)).getTag()).getStatus());
			// Builds a context menu for the newest row and selects its item 0, which must delete
			// the message and drop the row count by one.
			com.android.internal.view.menu.ContextMenuBuilder menu = new com.android.internal.view.menu.ContextMenuBuilder(chat);
			chatRow(l.getAdapter().getView(rows - 1, null, l)).createContextMenu(menu);
			chat.onContextItemSelected(menu.findItem(0));
			assertEquals(rows - 1, l.getAdapter().getCount());
			long now = System.currentTimeMillis();
			// The peer pushes a message into the chat; time is in seconds and ltime in
			// milliseconds.
			peer.send(10614, new JSONObject().put("activityid", party(list, "复古之夜")).put("userid", peer.uid).put("username", "小红")
					.put("content", "你好呀").put("type", 0).put("time", now / 1000).put("ltime", now).put("sex", 2).put("shead", "")
					.put("birthday", ""));
			chat = AppRun.until(chat, a -> text(a).contains("你好呀"), 15000);
			assertTrue(text(chat).contains("你好呀"));
			AppRun.sendLocation(chat, PartyChatActivity.class);
			// A location is sent as longitude|latitude taken from the fix "39.9299,116.4470". As a
			// double, 116.4470 prints as 116.447.
			assertEquals("116.447|39.9299", peer.await(10615, 0).getString("content"));

			Activity set = AppRun.until(AppRun.click(chat, R.id.btn_groupchat_setting_iamgeview, 0), PartyChatSettingActivity.class, 6000);
			// Changing the chat setting must reach the server, which the success toast confirms.
			set.findViewById(R.id.party_chat_setting).performClick();
			AppRun.until(set, a -> "设置成功".equals(AppRun.lastToast()), 15000);
			assertEquals("设置成功", AppRun.lastToast());
		}
	}

	/** G8: a clip whose files are gone is not sent; its row is marked failed at once. */
	@Test
	public void partyChatClipGone() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		Activity d = signedUpDetail(list, "复古之夜");
		Activity chat = AppRun.until(AppRun.click(d, R.id.party_detail_chat_parent, 0), PartyChatActivity.class, 6000);
		// A simulated picker result that points at files that do not exist.
		shadowOf(chat).callOnActivityResult(1032, Activity.RESULT_OK,
				new android.content.Intent().putExtra("imagePath", "gone.jpg").putExtra("videoPath", "gone.mp4"));
		ListView l = (ListView) chat.findViewById(R.id.group_chat_listview);
		// Status 5 marks the row as failed; this polls up to 5 s before the assertion.
		AppRun.until(chat, a -> lastStatus(l) == 5, 5000);
		assertEquals(5, lastStatus(l));
	}

	/**
	 * Builds the last row and reads the status of the chat entity in its tag. This assumes chatRow
	 * finds a tagged view.
	 */
	private static int lastStatus(ListView l) {
		View row = chatRow(l.getAdapter().getView(l.getAdapter().getCount() - 1, null, l));
		return ((cn.tornenia.entity.activity.ActivityChatEntity) row.getTag()).getStatus();
	}

	/**
	 * Depth-first search for the first view whose tag is an ActivityChatEntity. The user image
	 * view is skipped even if it carries such a tag. Returns null when no view matches.
	 */
	private static View chatRow(View v) {
		if (v.getTag() instanceof cn.tornenia.entity.activity.ActivityChatEntity && v.getId() != R.id.iv_user_image) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View r = chatRow(((android.view.ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** G10: a friend invited from the party's invite board gets the invitation. */
	@Test
	public void inviteFriend() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小明");
		String pm = AppRun.newMobile();
		AppRun.user(pm, "secret2", "小红");
		try (Peer peer = new Peer(AppRun.server(), pm, "secret2")) {
			// The peer's request names this user before the party list opens; the friend list is
			// still polled for the peer below.
			peer.send(10205, new JSONObject().put("tuserid", me).put("type", 1).put("username", "小红").put("shead", ""));
			Activity list = partyList(mobile, false);
			Activity d = detail(list, "复古之夜");
			d.findViewById(R.id.party_detail_invite_friend_parent).performClick();
			// The invite board is a popup window, taken from the application's shadow.
			PopupWindow board = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			board.getContentView().findViewById(R.id.share_friend).performClick();
			Activity f = AppRun.until(d, cn.tornenia.view.common.ShareToFriendActivity.class, 6000);
			ListView friends = (ListView) f.findViewById(R.id.buddy_list);
			f = AppRun.until(f, a -> itemOf(friends, "小红") >= 0, 6000);
			int at = itemOf(friends, "小红");
			friends.performItemClick(row(friends, at), at, 0);
			// The invitation the peer receives must name the party.
			JSONObject invite = peer.await(10612, 0);
			assertNotNull(invite);
			assertEquals("复古之夜", invite.getString("activityname"));
		}
	}

	/** G12: sharing a party to WeChat reports the share to the server. */
	@Test
	public void shareParty() throws Exception {
		Activity list = partyList(AppRun.newMobile());
		long id = party(list, "电音派对");
		// The store's share counter before the share; it must grow by exactly one.
		int before = shares(id);
		Activity d = detail(list, "电音派对");
		d.findViewById(R.id.view_head_share).performClick();
		PopupWindow board = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		board.getContentView().findViewById(R.id.wechat).performClick();
		AppRun.until(d, a -> shares(id) > before, 6000);
		assertEquals(before + 1, shares(id));
	}

	/** G1: a pull on the home tab's party page lists the located city's parties; a row opens the party. */
	@Test
	public void homePartyList() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity main = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_yese, 300);
		main = AppRun.click(main, R.id.rd_dynamic, 300);
		// Finds the party page inside the home widget by its class.
		View page = find(main.findViewById(R.id.widget_layout_homeview), PartyListView.class);
		ListView l = (ListView) page.findViewById(R.id.group_list);
		// 下拉刷新：定位后按所在城市加载
		((cn.tornenia.view.component.PullToRefreshView) page.findViewById(R.id.pull_group_refresh)).setRefreshing();
		AppRun.until(main, a -> itemOf(l, "电音派对") > 0, 15000);
		assertTrue(itemOf(l, "复古之夜") > 0);
		assertEquals(-1, itemOf(l, "红酒品鉴"));
		l.performItemClick(null, itemOf(l, "电音派对"), 0);
		Activity d = AppRun.until(main, PartyDetailActivity.class, 6000);
		d = AppRun.until(d, a -> text(a).contains("星光夜店"), 15000);
		assertTrue(text(d), text(d).contains("星光夜店"));
	}

	/** G11: a party invitation from another user shows in the messages tab; its inbox opens the party. */
	@Test
	public void invitationInbox() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小明");
		String pm = AppRun.newMobile();
		AppRun.user(pm, "secret2", "小红");
		Activity main = AppRun.login(mobile, "secret1");
		try (Peer peer = new Peer(AppRun.server(), pm, "secret2")) {
			// Party 10007 is the same id myPartiesTicketAndCoupons signs up for.
			long id = 10007;
			JSONObject p = partyJson(id);
			// doneCode 0 means the server accepted the invitation.
			assertEquals(0, peer.send(10611, new JSONObject().put("tuserid", me).put("username", "小红").put("activityid", id)
					.put("activityname", p.getString("activityname")).put("blogo", "").put("theme", p.getString("theme"))
					.put("starttime", p.getLong("starttime")).put("shead", "").put("sex", 2).put("birthday", "")).getInt("doneCode"));
		}
		main = AppRun.click(main, R.id.tab_recent, 300);
		ListView msgs = (ListView) main.findViewById(R.id.msg_list);
		AppRun.until(main, a -> msgs.getCount() > 0, 15000);
		// Row 0 is the only message expected, the invitation.
		msgs.performItemClick(row(msgs, 0), 0, 0);
		Activity inbox = AppRun.until(main, PartyInviteActivity.class, 6000);
		ListView l = (ListView) inbox.findViewById(R.id.party_mine_listview);
		inbox = AppRun.until(inbox, a -> itemOf(l, "小红") >= 0, 15000);
		// The inbox row must show the party's name.
		assertTrue(AppRun.texts(row(l, 0)).contains("复古之夜"));
		l.performItemClick(row(l, 0), 0, 0);
		Activity d = AppRun.until(inbox, PartyDetailActivity.class, 6000);
		assertTrue(d instanceof PartyDetailActivity);
	}

	/** G13, G14: the me tab lists the user's parties, whose ticket shows the admission code; the account lists the coupons. */
	@Test
	public void myPartiesTicketAndCoupons() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		try (Peer self = new Peer(AppRun.server(), mobile, "secret1")) {
			// The user signs up over a socket before logging in, so the me tab has a party to
			// list.
			assertEquals(0, self.send(10605, new JSONObject().put("activityid", 10007).put("mobile", mobile)).getInt("doneCode"));
		}
		Activity main = AppRun.click(AppRun.login(mobile, "secret1"), R.id.tab_me, 500);
		ListView parties = (ListView) main.findViewById(R.id.userspace_myparty);
		AppRun.until(main, a -> parties.getCount() > 0, 15000);
		View item = row(parties, 0);
		item.findViewById(R.id.user_partyitem_ticket_rl).performClick();
		Activity qr = AppRun.until(main, QRCodeActivity.class, 6000);
		// The ticket extra is a URL. It must answer HTTP 200 and equal the ticket stored on the
		// order for this mobile.
		String ticket = qr.getIntent().getStringExtra("ticket");
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(ticket).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals(ticketOf(mobile), ticket);

		Activity account = AppRun.until(AppRun.click(main, R.id.btn_my_account, 0), cn.tornenia.view.myview.account.MeAccountActivity.class, 6000);
		ListView items = (ListView) account.findViewById(R.id.me_account_listview);
		// Row 1 of the account list opens the coupons.
		items.performItemClick(row(items, 1), 1, 0);
		Activity coupons = AppRun.until(account, PartyCouponActivity.class, 6000);
		coupons = AppRun.until(coupons, a -> text(a).contains("代金券"), 15000);
		// The coupon must be listed and the empty-list text absent.
		assertTrue(text(coupons), text(coupons).contains("￥20.0") && !text(coupons).contains("暂无优惠券"));
		Activity rules = AppRun.until(AppRun.click(coupons, R.id.view_head_right, 0), PartyCouponRulesActivity.class, 6000);
		assertTrue(rules instanceof PartyCouponRulesActivity);
	}

	// ---------------------------------------------------------------- helpers

	/** The first view of this class in the tree. */
	private static View find(View v, Class<?> type) {
		// Depth-first search; returns the first match, or null if none.
		if (type.isInstance(v))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (f != null)
					return f;
			}
		return null;
	}

	/**
	 * Returns null when no order of party 10007 carries this mobile.
	 */
	private static String ticketOf(String mobile) throws Exception {
		for (JSONObject o : orders(10007).values())
			if (mobile.equals(o.getString("mobile")))
				return o.getString("ticket");
		return null;
	}

	private static String text(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	/** Logs a new user in and opens the party list of the discovery tab. */
	private static Activity partyList(String mobile) throws Exception {
		// Registers the user with secret1 before opening the list.
		return partyList(mobile, true);
	}

	/**
	 * create is false when the caller has already registered the user with secret1.
	 */
	private static Activity partyList(String mobile, boolean create) throws Exception {
		if (create) {
			AppRun.user(mobile, "secret1", "小明");
		}
		Activity main = AppRun.login(mobile, "secret1");
		// The discovery tab holds the party entry.
		main.findViewById(R.id.tab_publish).performClick();
		Activity list = AppRun.until(AppRun.click(main, R.id.rl_party, 0), PartyActivity.class, 6000);
		// Waits up to 15 s for the list to hold more than one item.
		return AppRun.until(list, a -> ((ListView) a.findViewById(R.id.group_list)).getCount() > 1, 15000);
	}

	/** The list position of the row whose texts hold this text, or -1. */
	private static int itemOf(ListView l, String text) {
		// An ActivityInfo item matches only on an exact party name. Other items match when the
		// texts of their built row contain the text, with header positions skipped.
		for (int i = 0; i < l.getCount(); i++) {
			Object o = l.getItemAtPosition(i);
			if (o instanceof ActivityInfo ? text.equals(((ActivityInfo) o).getActivityname())
					: i >= l.getHeaderViewsCount() && AppRun.texts(row(l, i)).contains(text))
				return i;
		}
		return -1;
	}

	/** The row view the list's adapter makes for this position. */
	private static View row(ListView l, int position) {
		return l.getAdapter().getView(position, null, l);
	}

	/**
	 * Activity id of the named party's list item.
	 */
	private static long party(Activity list, String name) {
		ListView l = (ListView) list.findViewById(R.id.group_list);
		return ((ActivityInfo) l.getItemAtPosition(itemOf(l, name))).getActivityid();
	}

	/** Taps the party's row and waits for its detail from the server. */
	private static Activity detail(Activity list, String name) throws Exception {
		ListView l = (ListView) list.findViewById(R.id.group_list);
		l.performItemClick(null, itemOf(l, name), 0);
		// Waits for a detail screen other than the list itself.
		Activity d = AppRun.until(list, a -> a != list && a instanceof PartyDetailActivity, 6000);
		// The remaining-tickets text appears only once the server's detail has loaded.
		return AppRun.until(d, a -> text(a).contains("门票剩余"), 15000);
	}

	private static Activity signedUpDetail(Activity list, String name) throws Exception {
		Activity d = detail(list, name);
		d.findViewById(R.id.party_detail_signup).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Sign-up is done once the cancel option appears.
		return AppRun.until(d, a -> text(a).contains("取消报名"), 15000);
	}

	/** A second user, signed up for the party over its own socket. */
	private static Peer signedPeer(long activityid) throws Exception {
		String pm = AppRun.newMobile();
		AppRun.user(pm, "secret2", "小红");
		Peer peer = new Peer(AppRun.server(), pm, "secret2");
		assertEquals(0, peer.send(10605, new JSONObject().put("activityid", activityid).put("mobile", pm)).getInt("doneCode"));
		return peer;
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void back(Activity caller, Activity done) throws Exception {
		// Unlike a wait-first handoff, this does not wait; the caller must already know that done
		// has finished.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppRun.settle(caller, 300);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class's own fields, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Object storeParty(long id) throws Exception {
		Object store = field(AppRun.server(), "store");
		// Locks the store while the party entry is fetched from its parties map.
		synchronized (store) {
			return ((Map<?, ?>) field(store, "parties")).get(id);
		}
	}

	private static JSONObject partyJson(long id) throws Exception {
		// Returns the JSON object the store entry holds, so puts on it change what the server
		// answers; signUpRefusals relies on this.
		return (JSONObject) field(storeParty(id), "a");
	}

	@SuppressWarnings("unchecked")
	private static Map<Long, JSONObject> orders(long id) throws Exception {
		return (Map<Long, JSONObject>) field(storeParty(id), "orders");
	}

	/**
	 * Sign-up count: orders whose status is 1.
	 */
	private static int partyNum(long id) throws Exception {
		int n = 0;
		for (JSONObject o : orders(id).values())
			n += o.getInt("status") == 1 ? 1 : 0;
		return n;
	}

	/** The user's post with pictures that the server holds, or null. */
	private static JSONObject post(long uid) {
		// Returns the first post by uid whose resource is not empty. Reflection failures are
		// rethrown unchecked, so callers need no throws clause.
		try {
			Object store = field(AppRun.server(), "store");
			synchronized (store) {
				for (Object d : ((Map<?, ?>) field(store, "dyns")).values())
					if ((Long) field(d, "owner") == uid && !((JSONObject) field(d, "d")).optString("resource").isEmpty())
						return (JSONObject) field(d, "d");
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static int shares(long id) {
		try {
			// The share count as the store holds it, unboxed from Integer.
			return (Integer) field(storeParty(id), "shares");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
