/*
 * Runs the account jobs under settings through the running app against the test server. Each test
 * creates users with fresh mobiles, logs in, and opens SettingActivity through the settings
 * helper. It then types, clicks and waits with AppRun until the expected screen, toast or finished
 * activity shows up. Results are checked in the UI, in app state held by SysInfo and stored
 * preferences, and for a rebind also on the server through a Peer connection. The bind helper must
 * wait for the server to record a captcha for the number before it can type that captcha and
 * confirm.
 */
package cn.tornenia.view.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.tornenia.AppRun;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.myview.PasswordResetActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import cn.tornenia.view.myview.account.BindMobileAlreadyActivity;
import cn.tornenia.view.myview.account.BindingMobileActivity;
import server.Peer;
import server.ServerAccess;
import server.StandInServer;

/** Account jobs reached from the settings of the me tab: change password, bind a mobile, log out. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountJobsTest {

	/** A8: the login password is changed with the old one; a wrong old password and an all-digit new one are refused. */
	@Test
	public void changePassword() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "oldpw1", "小刚");
		Activity a = AppRun.until(AppRun.click(settings(mobile, "oldpw1"), R.id.item_changepassword, 300), PasswordResetActivity.class, 3000);
		AppRun.type(a, R.id.et_old_pwd, "oldpw1");
		// An all-digit new password is refused before any reply is awaited, so the toast is read
		// straight after the click.
		AppRun.type(a, R.id.et_new_pwd, "123456");
		AppRun.type(a, R.id.et_confirm_pwd, "123456");
		AppRun.click(a, R.id.bt_save, 300);
		assertEquals(a.getString(R.string.errmsg_error_input_digit), AppRun.lastToast());
		AppRun.type(a, R.id.et_old_pwd, "wrong12");
		AppRun.type(a, R.id.et_new_pwd, "newpw2");
		AppRun.type(a, R.id.et_confirm_pwd, "newpw2");
		String refused = a.getString(R.string.errmsg_101091);
		// A wrong old password is refused by the server, so the answer comes later; the last toast
		// is polled for up to 5000 ms.
		AppRun.until(AppRun.click(a, R.id.bt_save, 300), x -> refused.equals(AppRun.lastToast()), 5000);
		assertEquals(refused, AppRun.lastToast());
		// Only the old password is retyped; the new and confirm fields still hold the values typed
		// for the refused try.
		AppRun.type(a, R.id.et_old_pwd, "oldpw1");
		Activity reset = a;
		// A successful change closes the screen, so waiting for isFinishing marks the end of the
		// round trip.
		AppRun.until(AppRun.click(a, R.id.bt_save, 300), x -> reset.isFinishing(), 5000);
		assertEquals(a.getString(R.string.msg_password_changed), AppRun.lastToast());
		// SysInfo is reset before logging in again, so the login below has to succeed with the new
		// password.
		SysInfo.destory();
		assertEquals(MainActivity.class, AppRun.login(mobile, "newpw2").getClass());
	}

	/** A9: a user with a mobile sees it masked and rebinds another one by SMS captcha; a number bound to someone else is refused. */
	@Test
	public void rebindMobile() throws Exception {
		String mobile = AppRun.newMobile(), taken = AppRun.newMobile(), fresh = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小军");
		AppRun.user(taken, "secret1", "别人");
		Activity a = AppRun.until(AppRun.click(settings(mobile, "secret1"), R.id.bt_setting_bindmobile, 300), BindMobileAlreadyActivity.class, 3000);
		// Only the tail from index 7 is checked, since the rest of the number is masked; for an
		// 11-digit number that is the last four digits.
		assertTrue(AppRun.texts(a.getWindow().getDecorView()), AppRun.texts(a.getWindow().getDecorView()).contains(mobile.substring(7)));
		a = AppRun.until(AppRun.click(a, R.id.binding_btn_re, 300), BindingMobileActivity.class, 3000);
		StandInServer s = AppRun.server();
		// A number that already belongs to another user is refused; bind returns after the click
		// without waiting, and the toast is checked at once.
		bind(a, taken);
		assertEquals(a.getString(R.string.account_binding_error_1001), AppRun.lastToast());
		Activity bind = a;
		// The second bind must close the screen, which shows the server took the number.
		AppRun.until(bind(a, fresh), x -> bind.isFinishing(), 5000);
		assertEquals(a.getString(R.string.account_binding_success), AppRun.lastToast());
		assertEquals(fresh, SysInfo.getMobile());
		// Logged in as the other user, a lookup by the new number must name the binding user, so
		// the server stored the binding.
		try (Peer p = new Peer(s, taken, "secret1")) {
			JSONObject found = p.send(10110, new JSONObject().put("condition", fresh));
			assertEquals(found.toString(), "小军", found.getString("username"));
		}
	}

	/** A9: a newly bound mobile is kept for the next start. */
	@Test
	public void boundMobileIsKept() throws Exception {
		String mobile = AppRun.newMobile(), fresh = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小军");
		Activity a = AppRun.until(AppRun.click(settings(mobile, "secret1"), R.id.bt_setting_bindmobile, 300), BindMobileAlreadyActivity.class, 3000);
		a = AppRun.until(AppRun.click(a, R.id.binding_btn_re, 300), BindingMobileActivity.class, 3000);
		Activity bind = a;
		AppRun.until(bind(a, fresh), x -> bind.isFinishing(), 5000);
		// The number must also be kept under the "hasmobile" preference, which outlives the
		// in-memory session.
		assertEquals(fresh, SharedPreferencesUtility.getString("hasmobile", ""));
	}

	/** A9: a WeChat user without a mobile (and no login password to change) binds one from the settings. */
	@Test
	public void weChatUserBindsMobile() throws Exception {
		// These properties feed the WeChat login in this run; the unionid is built from a fresh
		// mobile, so each run gets its own WeChat user.
		System.setProperty("umeng.wx.unionid", "wx" + AppRun.newMobile());
		System.setProperty("umeng.wx.nickname", "微信小周");
		System.setProperty("umeng.wx.sex", "1");
		Activity a;
		try {
			a = AppRun.start();
			// A first start can show the intro pager; it is moved to page 3 without animation so
			// the enter button can be clicked.
			if (a instanceof IntroduceActivity) {
				((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
				a = AppRun.until(AppRun.click(a, R.id.btn_enter, 300), LoginActivity.class, 3000);
			}
			a = AppRun.loaded(AppRun.until(AppRun.click(a, R.id.btn_weixin_login, 300), MainActivity.class, 10000));
		} finally {
			// The unionid is cleared in finally, so it is cleared even when a step above throws.
			System.clearProperty("umeng.wx.unionid");
		}
		// Seeing the WeChat nickname on the me tab shows the profile has loaded before the
		// settings are opened.
		AppRun.until(AppRun.click(a, R.id.tab_me, 0), x -> AppRun.texts(x.findViewById(R.id.widget_layout_me)).contains("微信小周"), 5000);
		a = AppRun.until(AppRun.click(a, R.id.bt_setting, 300), SettingActivity.class, 3000);
		// A WeChat login has no password, so the change-password row is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.item_changepassword).getVisibility());
		// With no mobile bound, the bind row leads straight to BindingMobileActivity, not to the
		// masked-number screen.
		a = AppRun.until(AppRun.click(a, R.id.bt_setting_bindmobile, 300), BindingMobileActivity.class, 3000);
		AppRun.type(a, R.id.binding_phonenum_et, "16912345678");
		AppRun.click(a, R.id.binding_checknum_btn, 300);
		// The captcha request for this fixed number is refused with this toast, checked right
		// after the click.
		assertEquals(a.getString(R.string.errmsg_chptcha_phone_isnot_connect), AppRun.lastToast());
		String mobile = AppRun.newMobile();
		Activity bind = a;
		AppRun.until(bind(a, mobile), x -> bind.isFinishing(), 5000);
		assertEquals(mobile, SysInfo.getMobile());
	}

	/** A10: log out after confirming: the session is dropped and the next start opens the login screen. */
	@Test
	public void logout() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小兰");
		Activity a = settings(mobile, "secret1");
		a.findViewById(R.id.btExit).performClick();
		// Confirms the logout dialog with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a = AppRun.until(a, LoginActivity.class, 3000);
		assertEquals(LoginActivity.class, a.getClass());
		// Both the in-memory user id and the stored one must be back to 0.
		assertEquals(0, SysInfo.getUserid());
		assertEquals(0L, SharedPreferencesUtility.getLong("userid", 0L));
		assertEquals(LoginActivity.class, AppRun.start().getClass());
	}

	/** Types the number, asks for the SMS captcha, types the one the server sent, and binds. */
	private static Activity bind(Activity a, String mobile) throws Exception {
		StandInServer s = AppRun.server();
		AppRun.type(a, R.id.binding_phonenum_et, mobile);
		AppRun.click(a, R.id.binding_checknum_btn, 300);
		// The server records a captcha only once the request arrives, so the helper polls until
		// one exists for this number.
		AppRun.until(a, x -> ServerAccess.captcha(s, mobile) != null, 3000);
		assertNotNull(ServerAccess.captcha(s, mobile));
		AppRun.type(a, R.id.binding_checknum_et, ServerAccess.captcha(s, mobile));
		// Waits 1500 ms after the OK click and returns the activity; callers decide whether to
		// wait for it to finish.
		return AppRun.click(a, R.id.binding_btn_ok, 1500);
	}

	/** Logs in and opens the settings from the me tab. */
	private static Activity settings(String mobile, String password) throws Exception {
		Activity a = AppRun.login(mobile, password);
		assertEquals(MainActivity.class, a.getClass());
		AppRun.meTab(a);
		return AppRun.until(AppRun.click(a, R.id.bt_setting, 300), SettingActivity.class, 3000);
	}
}
