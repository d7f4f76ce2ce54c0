/*
 * Drives the red-packet screens end to end under Robolectric against the server that
 * AppRun.server() returns. Each test registers fresh users and sets up server state through Peer
 * requests. It then clicks through the chat, send, password and pay-type screens and checks the
 * pushes and replies a Peer receives. paidPacket funds a user by creating an order and paying it
 * with PayFactory.testPaid switched on; each place that sets the flag clears it again in a finally
 * block, so later pay calls see the order unpaid. back hands a finished child screen's result to
 * its parent, so the screens are closed in the reverse of the order they opened.
 */
package cn.tornenia.view.common.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.commonlibrary.pwview.GridPasswordView;
import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.group.GroupChatActivity;
import cn.tornenia.view.latestmessage.ChatActivity;
import cn.tornenia.view.myview.account.MeAccountActivity;
import cn.tornenia.view.myview.account.TorneNiaRedPacketActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class RedPacketJobsTest {
	/**
	 * Login password of every user these tests create; the pay password 123456 is set separately
	 * through a Peer request.
	 */
	private static final String PW = "pw1234";

	/** I1, I3, I6: a third decimal digit is dropped; a packet of 1.10 (exactly 110 fen) paid from the balance with the pay password (a wrong one refused) goes into the private chat; the peer's grab comes back as a notice. */
	@Test
	public void sendInPrivateChat() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		// Both users become friends on the server before any screen opens, so the sender's buddy
		// tab already lists the receiver.
		befriend(ma, a, mb, b);
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The receiver funds a 500-fen packet and the sender takes it, giving the sender a
			// balance that covers the later 1.10 payment. The second request sends 123456 through
			// desCrypto as the pay password, and the password screen later accepts it.
			pa.send(10904, new JSONObject().put("packetid", paidPacket(pb, 500, 1, 0)).put("username", "张三"));
			pa.send(10126, new JSONObject().put("paypasswd", UserHelper.desCrypto("123456", UserHelper.finger)));
		}
		// The receiver stays connected while the app is logged in as the sender, so the chat push
		// can be awaited on it.
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			Activity chat = chatWith(AppRun.login(ma, PW), "李四");
			((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 0);
			// Item 2 of the chat tool grid opens the single-packet send screen.
			Activity send = AppRun.until(chat, RedPacketSendActivity.class, 2000);
			// 650 is above the 500 limit, so the send button stays disabled and the range tip is
			// shown.
			AppRun.type(send, R.id.redpacket_send_amount_et, "650");
			assertFalse(send.findViewById(R.id.redpacket_send_btn).isEnabled());
			assertEquals("单个红包金额须在0.01至500元之间", ((TextView) send.findViewById(R.id.redpacket_send_errortip)).getText().toString());
			AppRun.type(send, R.id.redpacket_send_amount_et, "1.23");
			EditText amount = (EditText) send.findViewById(R.id.redpacket_send_amount_et);
			// With 1.23 typed and the cursor at the end, inserting a third decimal digit is
			// undone: the text stays 1.23 and the cursor stays at 4.
			amount.setSelection(4);
			amount.getText().insert(4, "4");
			assertEquals("1.23", amount.getText().toString());
			assertEquals(4, amount.getSelectionStart());
			// 1.10 is the amount the peer's later query reports as 110 fen.
			AppRun.type(send, R.id.redpacket_send_amount_et, "1.10");
			AppRun.type(send, R.id.redpacket_send_message_et, "给你的");
			Activity pwd = AppRun.until(AppRun.click(send, R.id.redpacket_send_btn, 0), RedPacketPwdActivity.class, 2000);
			// The wrong password only brings the error toast; the screen stays open, so the right
			// password can be typed into the same grid.
			password(pwd, R.id.redpacket_pwdview, "654321");
			AppRun.until(pwd, x -> "支付密码错误".equals(AppRun.lastToast()), 3000);
			assertEquals("支付密码错误", AppRun.lastToast());
			password(pwd, R.id.redpacket_pwdview, "123456");
			// The password screen finishes first and then the send screen; each result goes to the
			// screen that started it.
			back(send, pwd);
			chat = back(chat, send);
			// Type 8 is the kind the packet message carries. The content is split on "|": field 0
			// is the packet id and field 2 is the message in UTF2Unicode form.
			JSONObject m = pb.await(10212, 0);
			assertEquals(8, m.getInt("type"));
			String[] c = m.getString("content").split("\\|");
			assertEquals("给你的", UserHelper.unicode2UTF(c[2]));
			// With a single share, the peer's one take gets all 110 fen.
			assertEquals(0, pb.send(10904, new JSONObject().put("packetid", Long.parseLong(c[0])).put("username", "李四")).getInt("doneCode"));
			assertEquals(110, pb.send(10906, new JSONObject().put("packetid", Long.parseLong(c[0])).put("page", 1).put("count", 10)).getLong("money"));
			// The notice reaches the sender's chat asynchronously, so the test waits up to three
			// seconds for its text.
			chat = AppRun.until(chat, x -> AppRun.texts(x.getWindow().getDecorView()).contains("李四领取了你的红包"), 3000);
			assertTrue(AppRun.texts(chat.getWindow().getDecorView()), AppRun.texts(chat.getWindow().getDecorView()).contains("李四领取了你的红包"));
		}
	}

	/** I3: other pay: the billing stand-in answers unpaid and the order stays open; paid (set by this test) it gives the packet. */
	@Test
	public void payThroughThirdParty() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		befriend(ma, a, mb, b);
		try (Peer pa = new Peer(AppRun.server(), ma, PW)) {
			// Only the pay password is set and the sender has no balance, so paying from the
			// balance must fail.
			pa.send(10126, new JSONObject().put("paypasswd", UserHelper.desCrypto("123456", UserHelper.finger)));
		}
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			Activity chat = chatWith(AppRun.login(ma, PW), "李四");
			((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 0);
			Activity send = AppRun.until(chat, RedPacketSendActivity.class, 2000);
			AppRun.type(send, R.id.redpacket_send_amount_et, "2");
			Activity pwd = AppRun.until(AppRun.click(send, R.id.redpacket_send_btn, 0), RedPacketPwdActivity.class, 2000);
			password(pwd, R.id.redpacket_pwdview, "123456");
			// With no balance, the right password ends in an alert whose positive button opens the
			// pay-type list.
			pwd = AppRun.until(pwd, x -> "余额不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000);
			assertEquals("余额不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity type = AppRun.until(pwd, RedPacketPaytypeActivity.class, 2000);
			ListView rows = (ListView) type.findViewById(R.id.redpacket_paytype_list);
			// Row 1 with the flag still off: the pay call answers unpaid, so the order stays open
			// and the pay-type screen does not finish.
			rows.performItemClick(null, 1, 0);
			type = AppRun.settle(type, 4000);
			assertFalse(type.isFinishing());
			// Switched on only for the retry and cleared in finally, so no later pay call inherits
			// a paid answer.
			PayFactory.testPaid = true;
			try {
				rows.performItemClick(null, 1, 0);
				AppRun.until(type, x -> x.isFinishing(), 5000);
			} finally {
				PayFactory.testPaid = false;
			}
			// The three screens close in reverse order of opening.
			back(pwd, type);
			back(send, pwd);
			back(chat, send);
			JSONObject m = pb.await(10212, 0);
			assertEquals(8, m.getInt("type"));
			long packetid = Long.parseLong(m.getString("content").split("\\|")[0]);
			// The amount "2" was typed, so the packet holds 200 fen.
			assertEquals(200, pb.send(10906, new JSONObject().put("packetid", packetid).put("page", 1).put("count", 10)).getJSONObject("info").getLong("amount"));
		}
	}

	/**
	 * I8: the pay app was left with the order paid but its answer never came back (the callback clears the pending
	 * order the screen kept; the test puts it back as the screen wrote it). The next reconnect asks for the result and
	 * sends the packet into the chat.
	 */
	@Test
	public void finishInterruptedThirdPartyPay() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		befriend(ma, a, mb, b);
		try (Peer pa = new Peer(AppRun.server(), ma, PW)) {
			pa.send(10126, new JSONObject().put("paypasswd", UserHelper.desCrypto("123456", UserHelper.finger)));
		}
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			Activity chat = chatWith(AppRun.login(ma, PW), "李四");
			((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 0);
			Activity send = AppRun.until(chat, RedPacketSendActivity.class, 2000);
			AppRun.type(send, R.id.redpacket_send_amount_et, "3");
			AppRun.type(send, R.id.redpacket_send_message_et, "补发");
			Activity pwd = AppRun.until(AppRun.click(send, R.id.redpacket_send_btn, 0), RedPacketPwdActivity.class, 2000);
			password(pwd, R.id.redpacket_pwdview, "123456");
			pwd = AppRun.until(pwd, x -> "余额不足".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Activity type = AppRun.until(pwd, RedPacketPaytypeActivity.class, 2000);
			// A one-element array, because the lambda can only write to an effectively final
			// holder.
			final String[] pending = new String[1];
			// The app writes the pending order under this key and clears it once the pay callback
			// returns. The listener keeps the last non-empty value, which is the only way the test
			// can still read it afterwards.
			SharedPreferences.OnSharedPreferenceChangeListener keep = (sp, key) -> {
				if (Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG.equals(key) && !sp.getString(key, "").isEmpty())
					pending[0] = sp.getString(key, "");
			};
			type.getSharedPreferences(Constants.PREFERENCES_FILENAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(keep);
			// This time row 2 is picked, and the test waits only until the key has held a value.
			PayFactory.testPaid = true;
			try {
				((ListView) type.findViewById(R.id.redpacket_paytype_list)).performItemClick(null, 2, 0);
				AppRun.until(type, x -> pending[0] != null, 3000);
			} finally {
				PayFactory.testPaid = false;
			}
			// The password and send screens are closed without handing on their results, so the
			// pending order is left unfinished in the app.
			AppRun.settle(type, 3000);
			pwd.finish();
			send.finish();
			// The kept value starts with the receiver's id and the message among its "|"-separated
			// fields.
			assertTrue(pending[0], pending[0].startsWith("1|" + b + "|1|补发|"));
			// Written back as the screen wrote it, since the callback cleared it.
			SharedPreferencesUtility.putString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, pending[0]);

			// First a broadcast that the network is lost, then one that wifi is connected; this
			// reconnect is what makes the app query the pending order.
			chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
			AppRun.settle(chat, 500);
			NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.CONNECTED);
			chat.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
			// The app clears the key once it has sent the packet; the wait allows up to 15 seconds
			// for the query and send.
			AppRun.until(chat, x -> SharedPreferencesUtility.getString(Constants.PREFERENCES_REDPACKET_THIRDPAY_FLAG, "").isEmpty(), 15000);
			JSONObject m = pb.await(10212, 0);
			assertEquals(8, m.getInt("type"));
			assertEquals("补发", UserHelper.unicode2UTF(m.getString("content").split("\\|")[2]));
		}
	}

	/** I2: a lucky packet for three, paid from the balance, goes to the group's members; each grab takes a share until it is empty. */
	@Test
	public void sendGroupPacket() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		AppRun.user(mb, PW, "李四");
		// 0 means no group has been found yet; the loop stops at the first match.
		long groupid = 0;
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The sender gets a 1000-fen balance the same way as in the private test.
			pa.send(10904, new JSONObject().put("packetid", paidPacket(pb, 1000, 1, 0)).put("username", "张三"));
			pa.send(10126, new JSONObject().put("paypasswd", UserHelper.desCrypto("123456", UserHelper.finger)));
			// For each of the receiver's groups, both users post a message and the receiver sends
			// a 10507 request naming the sender. The first group where that request answers
			// doneCode 0 is kept.
			JSONArray groups = pb.send(10502, new JSONObject().put("page", 1).put("count", 50)).getJSONArray("list");
			for (int i = 0; i < groups.length() && groupid == 0; i++) {
				long g = groups.getJSONObject(i).getLong("groupid");
				pb.send(10505, new JSONObject().put("groupid", g).put("content", "hi"));
				pa.send(10505, new JSONObject().put("groupid", g).put("content", "hi"));
				if (pb.send(10507, new JSONObject().put("groupid", g).put("tuserid", pa.uid).put("type", 1)).getInt("doneCode") == 0)
					groupid = g;
			}
		}
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The first row of the user's groups is opened; the later check on groupid confirms it
			// is the group found above.
			Activity m = AppRun.meTab(AppRun.login(ma, PW));
			ListView mine = (ListView) m.findViewById(R.id.userspace_mygroup);
			View row = mine.getAdapter().getView(0, null, mine);
			row.performClick();
			Activity chat = AppRun.settle(AppRun.until(m, GroupChatActivity.class, 3000), 1000);
			((GridView) chat.findViewById(R.id.add_chat_tool)).performItemClick(null, 2, 0);
			Activity send = AppRun.until(chat, RedPacketSendGroupActivity.class, 2000);
			// Three shares of 0.6 in all: the query later reports 60 fen, num 3 and numtakes 1
			// after one take.
			AppRun.type(send, R.id.redpacket_sendgroup_count_et, "3");
			AppRun.type(send, R.id.redpacket_sendgroup_amount_et, "0.6");
			AppRun.type(send, R.id.redpacket_sendgroup_message_et, "抢吧");
			Activity pwd = AppRun.until(AppRun.click(send, R.id.redpacket_sendgroup_btn, 0), RedPacketPwdActivity.class, 2000);
			password(pwd, R.id.redpacket_pwdview, "123456");
			back(send, pwd);
			back(chat, send);
			JSONObject msg = pb.await(10517, 0);
			assertEquals(8, msg.getInt("type"));
			assertEquals(groupid, msg.getLong("groupid"));
			long packetid = Long.parseLong(msg.getString("content").split("\\|")[0]);
			assertEquals(0, pb.send(10904, new JSONObject().put("packetid", packetid).put("username", "李四")).getInt("doneCode"));
			JSONObject info = pb.send(10906, new JSONObject().put("packetid", packetid).put("page", 1).put("count", 10)).getJSONObject("info");
			assertEquals(60, info.getLong("amount"));
			assertEquals(3, info.getInt("num"));
			assertEquals(1, info.getInt("numtakes"));
			// The group packet reports targettype 2, where the private packet in grabOpenAndThank
			// reports 1.
			assertEquals(2, info.getInt("targettype"));
		}
	}

	/** I4, I5: a packet in the chat opens, the share shows on the detail, the peer is told; the thanks reach the server. */
	@Test
	public void grabOpenAndThank() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		befriend(ma, a, mb, b);
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			Activity m = AppRun.login(ma, PW);
			// The receiver funds a 288-fen packet; paidPacket gives it the greeting that the open
			// screen must show.
			long packetid = paidPacket(pb, 288, 1, 0);
			long now = System.currentTimeMillis();
			// The peer puts the packet into the chat itself as a type 8 message, with content
			// id|1|message and time in seconds, ltime in milliseconds.
			pb.send(10211, new JSONObject().put("tuserid", a).put("content", packetid + "|1|" + UserHelper.UTF2Unicode("大吉大利")).put("username", "李四")
					.put("shead", "").put("sex", 1).put("type", 8).put("src", 0).put("friend", 1).put("saysth", "").put("seq", 9)
					.put("time", now / 1000).put("ltime", now));
			AppRun.settle(m, 1500);
			Activity chat = chatWith(m, "李四");
			// The clickable bubble is two parents above the content view.
			View bubble = (View) chat.findViewById(R.id.redpacket_content).getParent().getParent();
			bubble.performClick();
			Activity open = AppRun.until(chat, RedPacketActivity.class, 3000);
			assertTrue(AppRun.texts(open.getWindow().getDecorView()).contains("恭喜发财"));
			open.findViewById(R.id.redpacket_send_head_open).performClick();
			// 288 fen shows as 2.88 on the detail screen.
			final Activity detail = AppRun.settle(AppRun.until(open, RedPacketDetailActivity.class, 5000), 1500);
			assertTrue(AppRun.texts(detail.getWindow().getDecorView()), AppRun.texts(detail.getWindow().getDecorView()).contains("2.88"));
			assertTrue(AppRun.texts(detail.getWindow().getDecorView()).contains("李四的红包"));
			// The packet's owner is told who took it (the app user) and gets targettype 1, as for
			// a private packet.
			JSONObject took = pb.await(10905, 0);
			assertEquals(a, took.getLong("userid"));
			assertEquals(1, took.getInt("targettype"));

			// Tapping the message area opens the reply box; the reply is then read back from the
			// server's taker list.
			detail.findViewById(R.id.redpacket_detail_message).performClick();
			AppRun.type(detail, R.id.user_reply, "谢谢老板");
			AppRun.click(detail, R.id.btn_send_reply, 1500);
			JSONObject list = pb.send(10906, new JSONObject().put("packetid", packetid).put("page", 1).put("count", 10));
			assertEquals("谢谢老板", UserHelper.unicode2UTF(list.getJSONArray("list").getJSONObject(0).getString("content")));

			chat = AppRun.settle(chat, 500);
			// Clicking the bubble again after the packet was opened leads to a new detail screen,
			// not to the open screen.
			bubble.performClick();
			Activity again = AppRun.until(chat, x -> x instanceof RedPacketDetailActivity && x != detail, 3000);
			assertEquals(RedPacketDetailActivity.class, again.getClass());
		}
	}

	/** I4: a packet with 21 takers, mine without thanks yet: the detail shows the others of the first 20, a pull on its footer the last one. */
	@Test
	public void detailLoadsMoreTakers() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		long a = AppRun.user(ma, PW, "张三");
		long b = AppRun.user(mb, PW, "李四");
		befriend(ma, a, mb, b);
		try (Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// 2100 fen split over 21 shares, type 1.
			long packetid = paidPacket(pb, 2100, 21, 1);
			for (int i = 0; i < 21; i++) {
				// At i = 0 the viewing user takes a share, so it is among the 21 takers; the other
				// 20 takers are fresh users.
				String m = i == 0 ? ma : AppRun.newMobile();
				if (i > 0)
					AppRun.user(m, PW, "路人" + i);
				try (Peer p = new Peer(AppRun.server(), m, PW)) {
					p.send(10904, new JSONObject().put("packetid", packetid).put("username", "路人" + i));
				}
			}
			Activity m = AppRun.login(ma, PW);
			long now = System.currentTimeMillis();
			pb.send(10211, new JSONObject().put("tuserid", a).put("content", packetid + "|1|" + UserHelper.UTF2Unicode("手气")).put("username", "李四")
					.put("shead", "").put("sex", 1).put("type", 8).put("src", 0).put("friend", 1).put("saysth", "").put("seq", 9)
					.put("time", now / 1000).put("ltime", now));
			AppRun.settle(m, 1500);
			Activity chat = chatWith(m, "李四");
			((View) chat.findViewById(R.id.redpacket_content).getParent().getParent()).performClick();
			Activity detail = AppRun.settle(AppRun.until(chat, RedPacketDetailActivity.class, 5000), 1500);
			ListView list = (ListView) detail.findViewById(R.id.redpacket_detail_message_list);
			// 21 rows = header + the 19 other takers of the first page of 20 + footer.
			assertEquals(21, list.getCount());
			// the pull-up on the footer, as the view's gesture ends it
			View pull = detail.findViewById(R.id.redpacket_detail_pull);
			// Reads a private field and calls a private method by name, so renaming either in the
			// pull view breaks this test.
			java.lang.reflect.Field hidden = pull.getClass().getDeclaredField("hideFooter");
			hidden.setAccessible(true);
			assertFalse("footer hidden", hidden.getBoolean(pull));
			java.lang.reflect.Method up = pull.getClass().getDeclaredMethod("footerRefreshing");
			up.setAccessible(true);
			up.invoke(pull);
			// The next page adds the 21st taker: 22 rows.
			AppRun.until(detail, x -> list.getCount() == 22, 3000);
			assertEquals("header, 20 other takers, footer", 22, list.getCount());
		}
	}

	/** I7: the received and sent lists of the year, from the account screen; a sent packet nobody opened is still ongoing. */
	@Test
	public void history() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		AppRun.user(mb, PW, "李四");
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The sender takes two packets the receiver funded, 300 + 120 = 420 fen, shown as 4.20
			// and counted as 2. The one 50-fen packet the sender funds is never taken, so it shows
			// 0.50, 0/1 and ongoing.
			pa.send(10904, new JSONObject().put("packetid", paidPacket(pb, 300, 1, 0)).put("username", "张三"));
			pa.send(10904, new JSONObject().put("packetid", paidPacket(pb, 120, 1, 0)).put("username", "张三"));
			paidPacket(pa, 50, 1, 0);
		}
		Activity m = AppRun.meTab(AppRun.login(ma, PW));
		Activity acc = AppRun.until(AppRun.click(m, R.id.btn_my_account, 0), MeAccountActivity.class, 3000);
		((ListView) acc.findViewById(R.id.me_account_listview)).performItemClick(null, 2, 0);
		// Row 2 of the account list opens the packet overview with its received and sent entries.
		Activity mine = AppRun.until(acc, TorneNiaRedPacketActivity.class, 3000);
		Activity got = AppRun.settle(AppRun.until(AppRun.click(mine, R.id.tornenia_redpacket_receive, 0), RedPacketHistoryActivity.class, 3000), 1500);
		ListView gl = (ListView) got.findViewById(R.id.redpacket_history_listview);
		String shown = AppRun.texts(gl);
		assertTrue(shown, shown.contains("4.20") && shown.contains("李四"));
		assertTrue(shown, shown.contains("张三收到的红包\n") && shown.contains("收到红包2\n"));
		// The sent list is a second history screen; it is told apart from the first one by
		// identity.
		Activity sent = AppRun.settle(AppRun.until(AppRun.click(mine, R.id.tornenia_redpacket_send, 0), x -> x instanceof RedPacketHistoryActivity && x != got, 3000), 1500);
		shown = AppRun.texts((ListView) sent.findViewById(R.id.redpacket_history_listview));
		assertTrue(shown, shown.contains("0.50") && shown.contains("发出红包1\n") && shown.contains("0/1个\n") && shown.contains("进行中"));
	}

	/** Types the digits into a password grid. */
	private static void password(Activity a, int id, String digits) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		// AppRun.type addresses views by id, so the grid's first child gets a generated id if it
		// has none.
		AppRun.type(a, g.getChildAt(0).getId() == View.NO_ID ? setId(g.getChildAt(0)) : g.getChildAt(0).getId(), digits);
	}

	private static int setId(View v) {
		v.setId(View.generateViewId());
		return v.getId();
	}

	/** Waits until the child screen finishes and hands its result to the screen that started it. */
	private static Activity back(Activity parent, Activity child) throws Exception {
		// The child finishes asynchronously, so the test waits up to five seconds before checking
		// it.
		AppRun.until(child, x -> x.isFinishing(), 5000);
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// Robolectric does not pass the result on by itself. The child's intent, result code and
		// result intent are handed to the parent through its shadow, and then the parent is left
		// to settle.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return AppRun.settle(parent, 500);
	}

	/** A packet the peer paid for through third-party pay (set paid by this test); returns its id. */
	private static long paidPacket(Peer from, long fen, int num, int type) throws Exception {
		// Orders with paytype 2 and the given fen, share count and type; the content becomes the
		// packet's greeting.
		JSONObject order = from.send(10901, new JSONObject().put("amount", fen).put("num", num).put("type", type).put("paytype", 2)
				.put("content", "恭喜发财"));
		PayParameter p = new PayParameter();
		p.setOut_trade_no(order.getString("tradeno"));
		PayFactory.testPaid = true;
		try {
			// Channel 2 with a null context and listeners that do nothing; with the flag on, the
			// pay call marks the order paid.
			PayFactory.createPayAPI(null, 2, new PayResultListener() {
				public void success() {
				}

				public void fail() {
				}

				public void cancle() {
				}
			}).pay(p);
		} finally {
			PayFactory.testPaid = false;
		}
		// The packet id is fetched by the order id once the order counts as paid.
		return from.send(10902, new JSONObject().put("orderid", order.getLong("orderid"))).getLong("packetid");
	}

	private static void befriend(String ma, long a, String mb, long b) throws Exception {
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The second user invites the first and the first accepts with type 1, which makes
			// them friends on the server.
			pb.send(10203, new JSONObject().put("tuserid", a).put("content", "hi"));
			pa.send(10205, new JSONObject().put("tuserid", b).put("type", 1));
		}
	}

	/** Opens the private chat with this friend from the buddy tab. */
	private static Activity chatWith(Activity m, String name) throws Exception {
		m = AppRun.until(m, MainActivity.class, 6000);
		m = AppRun.click(m, R.id.tab_buddy, 1500);
		ListView lv = (ListView) m.findViewById(R.id.buddy_friend_list_view);
		// The name must be in the list; indexOf gives -1 otherwise.
		lv.performItemClick(null, names(lv.getAdapter()).indexOf(name), 0);
		return AppRun.settle(AppRun.until(m, ChatActivity.class, 3000), 500);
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
}
