/*
 * Robolectric tests drive the wallet and pay-password screens against the test server, with Peer
 * sockets setting up and checking server-side state. The first test funds one user through a
 * packet that a second user creates and pays. It then walks the wallet through its coupon row,
 * Alipay binding and a full withdrawal, and reads the account back over a new socket. The second
 * test sets, mistypes and changes the pay password, then checks the final password on the server.
 * Helpers open the account screen, type into the password grid and hand a finished child screen's
 * result to its parent by hand.
 */
package cn.tornenia.view.myview.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pay.sdk.PayFactory;
import com.pay.sdk.common.PayResultListener;
import com.pay.sdk.common.entity.PayParameter;

import cn.tornenia.AppRun;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.party.R;
import cn.tornenia.view.myview.SetRefundAccountActivity;
import cn.tornenia.view.party.PartyCouponActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
	/**
	 * Login password shared by every user these tests create.
	 */
	private static final String PW = "pw1234";

	/** J1, J2, J3: the wallet shows the grabbed balance and its coupon row opens the coupons; withdrawing first asks for the Alipay account (name required), then pays out to zero. */
	@Test
	public void walletWithdrawToAlipay() throws Exception {
		String ma = AppRun.newMobile(), mb = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		AppRun.user(mb, PW, "李四");
		try (Peer pa = new Peer(AppRun.server(), ma, PW); Peer pb = new Peer(AppRun.server(), mb, PW)) {
			// The packet holds 1234 fen, so the wallet must show 1234 / 100 = 12.34. Both sockets
			// close at the end of the try block, before the UI login below.
			pa.send(10904, new JSONObject().put("packetid", paidPacket(pb, 1234)).put("username", "张三"));
		}
		Activity acc = account(ma);
		((ListView) acc.findViewById(R.id.me_account_listview)).performItemClick(null, 0, 0);
		Activity w = AppRun.until(acc, MeWalletActivity.class, 3000);
		// The balance loads asynchronously, so this polls for up to 3 s. The assertion's message
		// then dumps every text on screen if the balance never showed.
		w = AppRun.until(w, x -> AppRun.texts(x.getWindow().getDecorView()).contains("12.34"), 3000);
		assertTrue(AppRun.texts(w.getWindow().getDecorView()), AppRun.texts(w.getWindow().getDecorView()).contains("12.34"));
		// The 300 ms settle gives the coupon list time to fill before its texts are read.
		Activity c = AppRun.settle(AppRun.until(AppRun.click(w, R.id.user_has_coupon_parent, 0), PartyCouponActivity.class, 3000), 300);
		assertTrue(AppRun.texts(c.getWindow().getDecorView()), AppRun.texts(c.findViewById(R.id.party_coupon_listview)).contains("代金券"));
		// Finishing the coupon screen leaves the wallet as the screen the next steps drive.
		c.finish();

		Activity bind = AppRun.until(AppRun.click(w, R.id.user_enchashment, 0), SetRefundAccountActivity.class, 3000);
		AppRun.type(bind, R.id.alipay_account, "zhang@example.com");
		// Only the account is filled at this point, so the click must be refused with the toast
		// asking for a name.
		AppRun.click(bind, R.id.bind_alipay_account, 300);
		assertEquals("请填写姓名", AppRun.lastToast());
		AppRun.type(bind, R.id.alipay_account_name, "张三");
		AppRun.click(bind, R.id.bind_alipay_account, 0);
		// Waits for the bind screen to close and passes its result back, so the wallet can show
		// the bound account.
		w = back(w, bind);
		assertTrue(AppRun.texts(w.getWindow().getDecorView()).contains("zhang@example.com"));
		// The bound name is shown masked: the two-character name is expected as an asterisk plus
		// its last character.
		assertTrue(AppRun.texts(w.getWindow().getDecorView()).contains("*三"));

		w = AppRun.click(w, R.id.user_enchashment, 300);
		// Confirming the dialog withdraws the whole balance.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// String.valueOf turns a missing toast into the text "null", so the predicate is false
		// rather than throwing.
		w = AppRun.until(w, x -> String.valueOf(AppRun.lastToast()).startsWith("提现成功"), 3000);
		assertTrue(AppRun.texts(w.getWindow().getDecorView()).contains("0.00"));
		try (Peer pa = new Peer(AppRun.server(), ma, PW)) {
			// A fresh socket checks the server's own record of the account, not just the screen.
			JSONObject acct = pa.send(10123, new JSONObject().put("tuserid", "" + pa.uid));
			// The whole 1234 fen was withdrawn.
			assertEquals(0, acct.getLong("balance"));
			assertEquals("zhang@example.com", acct.getString("alipayaccount"));
		}
	}

	/** J4, J5: without a pay password the manager sends the user to set one (two entries must match); then the change checks the old one first. */
	@Test
	public void setAndChangePayPassword() throws Exception {
		String ma = AppRun.newMobile();
		AppRun.user(ma, PW, "张三");
		Activity acc = account(ma);
		((ListView) acc.findViewById(R.id.me_account_listview)).performItemClick(null, 3, 0);
		Activity mgr = AppRun.settle(AppRun.until(acc, PwdManagerActivity.class, 3000), 300);
		// With no pay password yet, the manager hides its list and shows a dialog; its positive
		// button opens the set screen.
		assertEquals(View.GONE, mgr.findViewById(R.id.me_account_listview).getVisibility());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity set = AppRun.until(mgr, PwdModifyActivity.class, 3000);
		// Each password() call is one entry in the grid. The screen takes a first entry and then a
		// confirmation: 111111 against 222222 is refused with a toast, and the pair after it
		// matches.
		password(set, "111111");
		set = AppRun.settle(set, 300);
		password(set, "222222");
		set = AppRun.settle(set, 300);
		assertEquals("两次密码不一致，请重新设置", AppRun.lastToast());
		password(set, "111111");
		set = AppRun.settle(set, 300);
		password(set, "111111");
		set = AppRun.until(set, x -> "支付密码设置成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The manager's list only becomes visible once the set screen's result is delivered.
		mgr = back(mgr, set);
		assertEquals(View.VISIBLE, mgr.findViewById(R.id.me_account_listview).getVisibility());

		Activity change = AppRun.until(AppRun.click(mgr, R.id.me_pay_pwd_modify, 0), PwdModifyActivity.class, 3000);
		// A change first asks for the old password: the wrong one raises an error dialog, which is
		// dismissed before the right one is typed.
		password(change, "999999");
		change = AppRun.until(change, x -> "支付密码错误".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		password(change, "111111");
		// The longer 1500 ms settle lets the old-password check return before the new entries are
		// typed.
		change = AppRun.settle(change, 1500);
		password(change, "333333");
		change = AppRun.settle(change, 300);
		password(change, "333333");
		change = AppRun.until(change, x -> "支付密码设置成功".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 3000);

		Activity forget = AppRun.until(AppRun.click(mgr, R.id.me_pay_pwd_forget, 0), PwdForgetActivity.class, 3000);
		// The forget screen's back button finishes it.
		AppRun.click(forget, R.id.view_head_back, 100);
		assertTrue(forget.isFinishing());
		try (Peer pa = new Peer(AppRun.server(), ma, PW)) {
			// doneCode 0 shows the server accepts the final password, sent encrypted with
			// UserHelper.desCrypto and UserHelper.finger.
			assertEquals(0, pa.send(10127, new JSONObject().put("paypasswd", UserHelper.desCrypto("333333", UserHelper.finger))).getInt("doneCode"));
		}
	}

	/**
	 * Logs in, switches to the me tab, taps the account button and waits up to 3 s for
	 * MeAccountActivity.
	 */
	private static Activity account(String mobile) throws Exception {
		Activity m = AppRun.meTab(AppRun.login(mobile, PW));
		return AppRun.until(AppRun.click(m, R.id.btn_my_account, 0), MeAccountActivity.class, 3000);
	}

	/** Types the digits into the pay-password grid (its input field comes first). */
	private static void password(Activity a, String digits) {
		// The grid's first child is its input field.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.me_pay_pwd_view);
		View in = g.getChildAt(0);
		// AppRun.type finds its field by id, so a child without an id is given a generated one
		// first.
		if (in.getId() == View.NO_ID) {
			in.setId(View.generateViewId());
		}
		AppRun.type(a, in.getId(), digits);
	}

	/** Waits until the child screen finishes and hands its result to the screen that started it. */
	private static Activity back(Activity parent, Activity child) throws Exception {
		// Waits up to 5 s; the assertion after it names the screen if it is still open.
		AppRun.until(child, x -> x.isFinishing(), 5000);
		assertTrue(child.getClass().getSimpleName() + " still open", child.isFinishing());
		// The result goes through the parent's shadow by hand, using the child's intent, result
		// code and result intent.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return AppRun.settle(parent, 500);
	}

	/** A packet the peer paid for through third-party pay (set paid by this test); returns its id. */
	private static long paidPacket(Peer from, long fen) throws Exception {
		// Creates an order for fen as a single packet with paytype 2, the same type passed to
		// createPayAPI below.
		JSONObject order = from.send(10901, new JSONObject().put("amount", fen).put("num", 1).put("type", 0).put("paytype", 2)
				.put("content", "恭喜发财"));
		PayParameter p = new PayParameter();
		p.setOut_trade_no(order.getString("tradeno"));
		// testPaid is set only around this one payment and reset in finally, so payments in later
		// tests start unpaid.
		PayFactory.testPaid = true;
		try {
			// The listener ignores the outcome; the server is asked for the packet afterwards
			// instead.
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
		// The second request, keyed by the order's orderid, returns the packetid that the caller
		// passes on.
		return from.send(10902, new JSONObject().put("orderid", order.getLong("orderid"))).getLong("packetid");
	}
}
