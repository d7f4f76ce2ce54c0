package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import android.support.v4.view.ViewPager;

import cn.tornenia.AppRun;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import cn.tornenia.view.welcome.SplashActivity;
import server.Peer;
import server.ServerAccess;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** The location a test set is the device's for that test only. */
	@org.junit.After
	public void noLocation() {
		System.clearProperty("amap.location");
	}

	/** A1 with P2, P3: a fresh install reports the device once, stores the app constants and goes from the splash to the first-run introduction. */
	@Test
	public void freshInstallShowsIntroduction() throws Exception {
		Activity a = AppRun.start();
		assertTrue(a.getClass().getName(), a instanceof IntroduceActivity);
		AppRun.until(a, x -> SharedPreferencesUtility.getBoolean("altanor_first_open", false)
				&& SharedPreferencesUtility.getInt("vindustry_version", 0) == 1, 3000);
		assertTrue(SharedPreferencesUtility.getBoolean("altanor_first_open", false));
		assertEquals(1, SharedPreferencesUtility.getInt("vindustry_version", 0));
		assertTrue(SharedPreferencesUtility.getString("vindustry", "").startsWith("["));
		assertEquals("400-800-1234", SharedPreferencesUtility.getString("callcenter", ""));
	}

	/** A1: back on the splash during its wait leaves the app; no screen opens when the wait would have ended. */
	@Test
	public void backOnSplashOpensNothing() throws Exception {
		AppRun.reset();
		AppRun.server();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		splash.onBackPressed();
		assertTrue(splash.isFinishing());
		assertEquals(splash, AppRun.until(splash, x -> x != splash, 5000));
	}

	/** A1 with P1: after a login a new start of the process restores the session from the preferences and opens the main screen. */
	@Test
	public void restartRestoresSession() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小明");
		assertEquals(MainActivity.class, AppRun.login(mobile, "secret1").getClass());
		SysInfo.setUserid(0);
		SysInfo.setToken(null);
		SysInfo.setCmAddr(null);
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(me, SysInfo.getUserid());
		assertEquals(ServerAccess.token(AppRun.server(), me), SysInfo.getToken());
		assertEquals(MainActivity.class, AppRun.start().getClass());
	}

	/** A5: phone and password log in and open the main screen. */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity a = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, a.getClass());
		assertEquals("", SharedPreferencesUtility.getString("password", ""));
	}

	/** A2, A3: the introduction leads to the login screen; register with phone, SMS captcha and password opens the profile page; a wrong captcha is refused. */
	@Test
	public void registerWithCaptcha() throws Exception {
		String mobile = AppRun.newMobile();
		Activity a = register(mobile, true);
		assertEquals(RegisterDetailActivity.class, a.getClass());
		UserInfoAdapter db = new UserInfoAdapter(a);
		db.open();
		UserInfo mine = db.getUserInfoById(SysInfo.getUserid());
		db.close();
		assertEquals(mobile, mine.getMobile());
		assertTrue(SharedPreferencesUtility.getString("splash_user_tags", "").startsWith("[{"));
		assertEquals(-2, SharedPreferencesUtility.getInt("loginStatus" + SysInfo.getUserid(), 0));
	}

	/** A2: a phone number typed with spaces reaches the server as typed; its refusal is shown and the captcha button works again. */
	@Test
	public void captchaForSpacedNumberIsRefused() throws Exception {
		Activity a = AppRun.until(AppRun.click(toLogin(), R.id.btn_register, 300), RegisterActivity.class, 3000);
		AppRun.type(a, R.id.txt_phonenum, "138 0013 8000");
		a = AppRun.until(AppRun.click(a, R.id.bt_captcha, 300), x -> x.findViewById(R.id.bt_captcha).isEnabled(), 3000);
		assertEquals(a.getString(R.string.phone_isphonenum), AppRun.lastToast());
	}

	/** A1, A5: a user who registered but left the profile unfinished is taken back to the profile page, by the next start and by the login screen. */
	@Test
	public void unfinishedProfileReturnsToProfilePage() throws Exception {
		String mobile = AppRun.newMobile();
		register(mobile, false);
		Activity a = AppRun.start();
		assertEquals(RegisterDetailActivity.class, a.getClass());
		a.onBackPressed();
		a = AppRun.until(a, LoginActivity.class, 3000);
		AppRun.type(a, R.id.et_account, mobile);
		AppRun.type(a, R.id.et_password, "abc123");
		a = AppRun.until(AppRun.click(a, R.id.btn_login, 300), RegisterDetailActivity.class, 6000);
		assertEquals(RegisterDetailActivity.class, a.getClass());
	}

	/** A4: the new user's head photo (camera and crop), nickname and sex reach the server and the local table, then the main screen opens. */
	@Test
	public void completeRegistrationProfile() throws Exception {
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010,朝阳区,北京市,北京市朝阳区工人体育场北路");
		String mobile = AppRun.newMobile();
		Activity a = register(mobile, false);
		a.findViewById(R.id.btn_enter).performClick();
		assertEquals(a.getString(R.string.errmsg_head_empty), AppRun.lastToast());
		a.findViewById(R.id.my_head).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		AppRun.type(a, R.id.lb_name, "小红");
		a.findViewById(R.id.rd_female).performClick();
		a.findViewById(R.id.btn_enter).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity main = AppRun.loaded(AppRun.until(a, MainActivity.class, 8000));
		assertEquals(MainActivity.class, main.getClass());
		UserInfoAdapter db = new UserInfoAdapter(main);
		db.open();
		UserInfo mine = db.getUserInfoById(SysInfo.getUserid());
		db.close();
		assertEquals("小红", mine.getUsername());
		try (Peer p = peer()) {
			JSONObject info = p.send(10101, new JSONObject().put("tuserid", SysInfo.getUserid()));
			assertEquals(info.toString(), "小红", info.getString("username"));
			assertEquals(0, info.getInt("sex"));
			assertTrue(info.getString("shead").length() > 0);
		}
	}

	/** A5 with P18: after the login the user's friends, followed users and notification settings are loaded into the local tables. */
	@Test
	public void loginLoadsUserData() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "阿强");
		String b = AppRun.newMobile(), c = AppRun.newMobile();
		long bid = AppRun.user(b, "secret1", "阿宝"), cid = AppRun.user(c, "secret1", "阿春");
		try (Peer p = new Peer(AppRun.server(), mobile, "secret1")) {
			p.send(10205, new JSONObject().put("tuserid", bid).put("type", 1));
			p.send(10205, new JSONObject().put("tuserid", cid).put("type", 1));
			p.send(10222, new JSONObject().put("tuserid", cid).put("type", 1));
			p.send(10115, new JSONObject().put("open", 1).put("show", 0).put("invite", 1).put("dynamic", 0).put("sound", 1)
					.put("vibrate", 0).put("period", "23:00-07:00"));
		}
		Activity a = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, a.getClass());
		UserInfoAdapter db = new UserInfoAdapter(a);
		db.open();
		List<FriendInfo> friends = db.queryUserFriends(me);
		int followed = db.queryUserAttentions(me).size();
		String name = db.getUserInfoById(me).getUsername();
		db.close();
		assertEquals("阿强", name);
		assertEquals(2, friends.size());
		assertTrue(friends.get(0).getUsername() + friends.get(1).getUsername(), (friends.get(0).getUsername() + friends.get(1).getUsername()).contains("阿宝"));
		assertEquals(1, followed);
		JSONObject notify = new JSONObject(SharedPreferencesUtility.getString(Constants.PREFERENCES_MSG_NOTIFICATION_LIMIT, "{}"));
		assertEquals(false, notify.getBoolean("show_msg"));
		assertEquals("23:00-07:00", notify.getString("excuse_time"));
	}

	/** A5: the login screen started with a user id and password logs in by itself; an unknown account is refused with a toast. */
	@Test
	public void autoReloginAndUnknownAccount() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小强");
		Activity a = AppRun.login(AppRun.newMobile(), "secret1");
		assertEquals(LoginActivity.class, a.getClass());
		assertEquals(a.getString(R.string.errmsg_user_not_exists), AppRun.lastToast());
		Intent relogin = new Intent(a, LoginActivity.class).putExtra("relogin_uid", me).putExtra("relogin_pswd", "secret1");
		a = AppRun.until(Robolectric.buildActivity(LoginActivity.class, relogin).setup().get(), MainActivity.class, 6000);
		assertEquals(MainActivity.class, a.getClass());
		assertEquals(me, SysInfo.getUserid());
	}

	/** A5: when the user info after the connect step is refused, the login dialog closes and the login screen stays. */
	@Test
	public void userInfoRefusedClosesDialog() throws Exception {
		String mobile = AppRun.newMobile();
		long me = AppRun.user(mobile, "secret1", "小强");
		Activity a = toLogin();
		AppRun.type(a, R.id.et_account, mobile);
		AppRun.type(a, R.id.et_password, "secret1");
		a.findViewById(R.id.btn_login).performClick();
		StandInServer s = AppRun.server();
		Map<?, ?> online = (Map<?, ?>) field(s, "online");
		for (int t = 0; t < 100 && !online.containsKey(me); t++)
			Thread.sleep(50);
		Object store = field(s, "store");
		synchronized (store) {
			((Map<?, ?>) field(store, "users")).remove(me);
		}
		a = AppRun.settle(a, 3000);
		assertEquals(LoginActivity.class, a.getClass());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** A6: WeChat sign-in makes a new user from the WeChat identity and opens the main screen; the same identity logs in again as the same user. */
	@Test
	public void weChatLogin() throws Exception {
		String unionid = "wx" + AppRun.newMobile();
		System.setProperty("umeng.wx.unionid", unionid);
		System.setProperty("umeng.wx.nickname", "微信阿花");
		System.setProperty("umeng.wx.sex", "2");
		System.setProperty("umeng.wx.province", "广东");
		System.setProperty("umeng.wx.city", "深圳");
		try {
			Activity a = toLogin();
			a = AppRun.until(AppRun.click(a, R.id.btn_weixin_login, 300), x -> !(x instanceof LoginActivity), 10000);
			assertEquals(MainActivity.class, a.getClass());
			long uid = SysInfo.getUserid();
			assertEquals("1", SharedPreferencesUtility.getString("logtype", ""));
			try (Peer p = peer()) {
				JSONObject info = p.send(10101, new JSONObject().put("tuserid", uid));
				assertEquals(info.toString(), "微信阿花", info.getString("username"));
				assertEquals(0, info.getInt("sex"));
			}
			SysInfo.destory();
			a = AppRun.until(AppRun.click(toLogin(), R.id.btn_weixin_login, 300), x -> !(x instanceof LoginActivity), 10000);
			assertEquals(MainActivity.class, a.getClass());
			assertEquals(uid, SysInfo.getUserid());
		} finally {
			System.clearProperty("umeng.wx.unionid");
		}
	}

	/** A6: without WeChat on the device the button only says so. */
	@Test
	public void weChatMissing() throws Exception {
		Activity a = AppRun.click(toLogin(), R.id.btn_weixin_login, 500);
		assertEquals(LoginActivity.class, a.getClass());
		assertEquals("请安装微信", AppRun.lastToast());
	}

	/** A7: a forgotten password is replaced with an SMS captcha; unequal new passwords are refused first. */
	@Test
	public void forgotPassword() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "oldpw1", "小丽");
		Activity a = AppRun.until(AppRun.click(toLogin(), R.id.btn_forget, 300), PasswordForgetActivity.class, 3000);
		AppRun.type(a, R.id.txt_phonenum, mobile);
		AppRun.click(a, R.id.bt_captcha, 300);
		StandInServer s = AppRun.server();
		AppRun.until(a, x -> ServerAccess.captcha(s, mobile) != null, 3000);
		AppRun.type(a, R.id.txt_captcha, ServerAccess.captcha(s, mobile));
		AppRun.type(a, R.id.txt_password, "newpw22");
		AppRun.type(a, R.id.confirm_txt_password, "newpw23");
		AppRun.click(a, R.id.btSubmit, 300);
		assertEquals(a.getString(R.string.password_not_same), AppRun.lastToast());
		AppRun.type(a, R.id.confirm_txt_password, "newpw22");
		Activity done = a;
		AppRun.until(AppRun.click(a, R.id.btSubmit, 300), x -> done.isFinishing(), 5000);
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.msg_update_password_success), AppRun.lastToast());
		assertEquals(MainActivity.class, AppRun.login(mobile, "newpw22").getClass());
	}

	/** From the launcher through the introduction to the login screen. */
	private static Activity toLogin() throws Exception {
		Activity a = AppRun.start();
		if (a instanceof IntroduceActivity) {
			((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
			a = AppRun.until(AppRun.click(a, R.id.btn_enter, 300), LoginActivity.class, 3000);
		}
		return a;
	}

	/** From the launcher through the introduction and the login screen to a registered user (on the profile page when done). */
	private static Activity register(String mobile, boolean wrongCaptchaFirst) throws Exception {
		Activity a = AppRun.until(AppRun.click(toLogin(), R.id.btn_register, 300), RegisterActivity.class, 3000);
		AppRun.type(a, R.id.txt_phonenum, mobile);
		AppRun.click(a, R.id.bt_captcha, 300);
		StandInServer s = AppRun.server();
		AppRun.until(a, x -> ServerAccess.captcha(s, mobile) != null, 3000);
		String code = ServerAccess.captcha(s, mobile);
		AppRun.type(a, R.id.txt_password, "abc123");
		if (wrongCaptchaFirst) {
			AppRun.type(a, R.id.txt_captcha, code.equals("1111") ? "2222" : "1111");
			a = AppRun.click(a, R.id.bt_next, 2000);
			assertEquals(RegisterActivity.class, a.getClass());
			assertEquals(a.getString(R.string.chpcha_password_not_be_correct), AppRun.lastToast());
		}
		AppRun.type(a, R.id.txt_captcha, code);
		return AppRun.until(AppRun.click(a, R.id.bt_next, 300), RegisterDetailActivity.class, 6000);
	}

	/** Another registered user, as a socket client. */
	private static Peer peer() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "peer123", "旁人");
		return new Peer(AppRun.server(), mobile, "peer123");
	}

	/** What the camera or the crop screen writes: a small JPEG. */
	/** A field of the stand-in server or its store. */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
