package cn.tornenia.view.loginReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import cn.tornenia.AppRun;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.welcome.IntroduceActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/** A1: a fresh install goes from the splash to the first-run introduction. */
	@Test
	public void freshInstallShowsIntroduction() throws Exception {
		Activity a = AppRun.start();
		assertTrue(a.getClass().getName(), a instanceof IntroduceActivity);
	}

	/** A5: phone and password log in and open the main screen; a wrong password stays on the login screen. */
	@Test
	public void loginWithPhoneAndPassword() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		Activity wrong = AppRun.login(mobile, "secret2");
		assertEquals(LoginActivity.class, wrong.getClass());
		Activity a = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, a.getClass());
	}
}
