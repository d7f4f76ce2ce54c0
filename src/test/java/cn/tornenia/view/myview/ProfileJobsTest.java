/*
 * Robolectric tests that drive the profile screens end to end: each test registers a fresh account
 * on the server through AppRun, logs in to the ME tab with me(), taps views, and then checks both
 * what the screens show and what the server returns. Server state is read as a second registered
 * user through one Peer kept in the static viewer field, so profile() and photos() share that
 * connection across all tests of the class. Camera and crop screens never run; photo() and write()
 * put a small JPEG at the output Uri each started intent names and then hand back the result
 * through shadowOf. A screen started for a result gets that result here only through back(), so a
 * test that edits on a child screen calls it before checking the parent.
 */
package cn.tornenia.view.myview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.tornenia.AppRun;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.loginReg.LoginActivity;
import cn.tornenia.view.welcome.IntroduceActivity;
import server.Peer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/** B1: the ME tab shows the profile the server holds (no medal labels for a user without medals), and keeps it in the local user table. */
	@Test
	public void viewMyProfile() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		// The profile comes from the server after login, so this waits up to 3000 ms for the ME
		// page's joined text to show the ID line before reading it.
		Activity a = AppRun.until(me(mobile), x -> AppRun.texts(x.findViewById(R.id.widget_layout_me)).contains("ID:" + uid), 3000);
		String shown = AppRun.texts(a.findViewById(R.id.widget_layout_me));
		// AppRun.texts joins the texts of the whole ME layout, so one contains check covers name,
		// ID, age and the medal label at once.
		assertTrue(shown, shown.contains("小明") && shown.contains("ID:" + uid) && shown.contains("岁") && !shown.contains("派对女郎"));
		// The local user table is read back to show the fetched profile was also stored, not only
		// displayed.
		cn.tornenia.db.UserInfoAdapter db = new cn.tornenia.db.UserInfoAdapter(a);
		db.open();
		assertEquals("小明", db.getUserInfoById(uid).getUsername());
		db.close();
	}

	/** B2: a camera photo, cropped, becomes the head: both sizes are uploaded and a head dynamic is created. */
	@Test
	public void changeAvatar() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity a = me(mobile);
		// The small head button opens an action sheet; photo(a, 1) picks sheet item 1, which is
		// list position 2 because pick() skips the title row.
		a.findViewById(R.id.btn_user_small_head).performClick();
		photo(a, 1);
		// The photo list stays empty until the upload has made a dynamic with an image, so its
		// first entry is the proof the head upload finished.
		a = AppRun.until(a, x -> photos(uid).length() > 0, 5000);
		JSONObject p = profile(uid);
		assertTrue(p.toString(), !p.optString("shead").isEmpty() && !p.optString("bhead").isEmpty());
		// The new small head and the small image of the newest photo must be the same value, tying
		// the head change to the dynamic it created.
		assertEquals(p.optString("shead"), photos(uid).getJSONObject(0).getString("small"));
	}

	/** B3: a photo becomes the background; with a background set, the sheet offers to remove it. */
	@Test
	public void changeAndRemoveBackground() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity a = me(mobile);
		a.findViewById(R.id.btn_scale_bg).performClick();
		assertEquals(4, sheet().getCount());
		photo(a, 1);
		// Waits on both the server and the ME page's own UserInfo via bgpic(), so the second tap
		// on the background button already sees a background and builds the longer sheet.
		a = AppRun.until(a, x -> !profile(uid).optString("bgpic").isEmpty() && !bgpic(x).isEmpty(), 5000);
		a.findViewById(R.id.btn_scale_bg).performClick();
		assertEquals(5, sheet().getCount());
		pick(2);
		a = AppRun.until(a, x -> profile(uid).optString("bgpic").isEmpty(), 3000);
		assertEquals("", profile(uid).optString("bgpic"));
	}

	/** B3: a camera photo for the background still becomes the background when the main screen is recreated (a turn) while the camera is open. */
	@Test
	public void backgroundAfterRecreate() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		me(mobile);
		// The main screen on the ME tab, as the gallery's return opens it.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab", "ME")).setup();
		// Item 1 of the background sheet starts the camera; the intent is taken before recreate()
		// so its output Uri is known.
		c.get().findViewById(R.id.btn_scale_bg).performClick();
		pick(1);
		Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// recreate() replaces the activity while the camera result is still pending, so the camera
		// and crop results below reach the new instance, which must still route them to the
		// background.
		Activity a = c.recreate().get();
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		AppRun.until(a, x -> !profile(uid).optString("bgpic").isEmpty(), 5000);
		// An empty shead here shows the photo was not taken as the head after the recreate.
		assertTrue(profile(uid).toString(), !profile(uid).optString("bgpic").isEmpty() && profile(uid).optString("shead").isEmpty());
	}

	/** B4: nickname and signature are edited on their own screen; an empty nickname is refused. */
	@Test
	public void editNicknameAndSignature() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity main = me(mobile);
		main.findViewById(R.id.lbv_username).performClick();
		Activity e = AppRun.until(main, ProfileEditActivity.class, 2000);
		// An empty nickname is refused and the toast shown is the nickname title string, checked
		// on the next lines.
		AppRun.type(e, R.id.btn_edit_content, "");
		e.findViewById(R.id.view_sign_nickname_save).performClick();
		assertEquals(e.getString(R.string.title_profile_nickname), AppRun.lastToast());
		AppRun.type(e, R.id.btn_edit_content, "大明");
		e.findViewById(R.id.view_sign_nickname_save).performClick();
		// Waits for the edit screen to finish and for the server to hold the new name, since
		// saving goes over the network first.
		AppRun.until(e, x -> x.isFinishing() && "大明".equals(profile(uid).optString("username")), 3000);
		back(main, e);
		assertEquals("大明", profile(uid).optString("username"));
		main.findViewById(R.id.btn_edit_sign).performClick();
		e = AppRun.until(main, ProfileEditActivity.class, 2000);
		AppRun.type(e, R.id.btn_edit_content, "今晚不醉不归");
		e.findViewById(R.id.view_sign_nickname_save).performClick();
		AppRun.until(e, x -> x.isFinishing() && "今晚不醉不归".equals(profile(uid).optString("sign")), 3000);
		back(main, e);
		String shown = AppRun.texts(main.findViewById(R.id.widget_layout_me));
		assertTrue(shown, shown.contains("大明") && shown.contains("今晚不醉不归"));
		assertEquals("今晚不醉不归", profile(uid).optString("sign"));
	}

	/** B5: emotional state from the action sheet, home city from the province/city wheels. */
	@Test
	public void editStateAndCity() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity a = me(mobile);
		a.findViewById(R.id.btn_edit_state).performClick();
		pick(2);
		a = AppRun.until(a, x -> profile(uid).optInt("emotion") == 2, 3000);
		a.findViewById(R.id.btn_edit_address).performClick();
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		drag(sheet.findViewById(R.id.country), -80);
		// Lets the wheel's scrolling settle before the select button reads its current entries.
		a = AppRun.settle(a, 500);
		sheet.findViewById(R.id.btn_select_city).performClick();
		String[] emotions = a.getResources().getStringArray(R.array.state_array);
		// Three conditions at once: the server has a city, and the ME page shows both the emotion
		// text at index 2 and the province string the server returned.
		a = AppRun.until(a, x -> !profile(uid).optString("city").isEmpty() && AppRun.texts(x.findViewById(R.id.widget_layout_me))
				.contains(emotions[2]) && AppRun.texts(x.findViewById(R.id.widget_layout_me)).contains(profile(uid).optString("prov")), 3000);
		JSONObject p = profile(uid);
		String shown = AppRun.texts(a.findViewById(R.id.widget_layout_me));
		assertTrue(shown, shown.contains(emotions[2]) && shown.contains(p.optString("prov")));
		// The saved province holds both wheel values joined by a hyphen, so a contains check on
		// "-" confirms the city part was included.
		assertTrue(p.toString(), !p.optString("prov").startsWith("北京") && p.optString("prov").contains("-"));
	}

	/** B6: an industry from the list and a job title are saved and shown on the profile. */
	@Test
	public void editJobAndIndustry() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity main = me(mobile);
		main.findViewById(R.id.btn_edit_job).performClick();
		Activity j = AppRun.until(main, JobMessageActivity.class, 2000);
		ListView list = (ListView) j.findViewById(R.id.job_message_listview);
		list.performItemClick(list.getChildAt(1), 1, 0);
		AppRun.type(j, R.id.lb_job_search, "工程师");
		j.findViewById(R.id.bt_save).performClick();
		AppRun.until(j, x -> x.isFinishing(), 3000);
		back(main, j);
		View page = main.findViewById(R.id.widget_layout_me);
		// The ME page shows industry and job on two lines, so the expected text joins them with a
		// newline.
		main = AppRun.until(main, x -> AppRun.texts(page).contains("金融\n工程师"), 3000);
		JSONObject p = profile(uid);
		assertEquals(2, p.optInt("industry"));
		assertEquals("工程师", p.optString("job"));
		String shown = AppRun.texts(page);
		assertTrue(shown, shown.contains("金融\n工程师"));
	}

	/** B7: a car is added by brand and model, then sent for certification with a licence photo; removing it empties the list. */
	@Test
	public void carCertification() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity main = me(mobile);
		main.findViewById(R.id.btn_lovecar).performClick();
		Activity cars = AppRun.until(main, CarApproveActivity.class, 2000);
		cars.findViewById(R.id.bt_check_carlist).performClick();
		Activity brands = AppRun.until(cars, CarAddActivity1.class, 2000);
		ListView list = (ListView) brands.findViewById(R.id.menu_listview);
		// Tapping position 0 of the brand list starts no screen, checked right below; only
		// position 1 opens the model list.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(null, shadowOf(brands).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 0);
		Activity models = AppRun.until(brands, CarTypeActivity.class, 2000);
		list = (ListView) models.findViewById(R.id.content_listview);
		list.performItemClick(list.getChildAt(1), 1, 0);
		models.findViewById(R.id.btn_save).performClick();
		// A ProgressDialog is also an AlertDialog and may be the latest one while saving, so the
		// wait skips it and only stops at a plain alert that is showing.
		AppRun.until(models, x -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog), 3000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		main = AppRun.until(models, MainActivity.class, 3000);
		main = AppRun.until(main, x -> AppRun.texts(x.findViewById(R.id.widget_layout_me)).contains("奥迪 A6"), 3000);
		String shown = AppRun.texts(main.findViewById(R.id.widget_layout_me));
		assertTrue(shown, shown.contains("奥迪 A6") && shown.contains(main.getString(R.string.lb_approve_car)));
		// After adding the car the server reports vehicleshow as 1.
		assertEquals(1, profile(uid).optInt("vehicleshow"));

		android.widget.RelativeLayout slot = (android.widget.RelativeLayout) main.findViewById(R.id.btn_lovecar_1);
		// The fourth child of the first car slot on the ME page is the view that opens the licence
		// certification screen.
		slot.getChildAt(3).performClick();
		Activity book = AppRun.until(main, CarBookApproveActivity.class, 2000);
		book.findViewById(R.id.car_driving_book).performClick();
		pick(1);
		Intent camera = shadowOf(book).getNextStartedActivityForResult().intent;
		write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(book).receiveResult(camera, Activity.RESULT_OK, null);
		// The commit button is enabled once the licence photo has come back from the camera.
		assertTrue(book.findViewById(R.id.view_approve_commit).isEnabled());
		book.findViewById(R.id.view_approve_commit).performClick();
		AppRun.until(book, x -> x.isFinishing(), 5000);
		assertEquals(book.getString(R.string.lb_approved_success), AppRun.lastToast());
		// After the certification is sent the first vehicle's status on the server is 2.
		assertEquals(2, profile(uid).getJSONArray("vehicles").getJSONObject(0).optInt("status"));

		// Clicking with a 0 ms wait, then waiting for the car list screen itself.
		cars = AppRun.until(AppRun.click(main, R.id.btn_lovecar, 0), CarApproveActivity.class, 2000);
		list = (ListView) cars.findViewById(R.id.car_message_listview);
		// With the one car added the list reports two rows, and the long press below goes to
		// position 1.
		assertEquals(2, list.getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(cars, x -> profile(uid).optJSONArray("vehicles").length() == 0, 3000);
		assertEquals(0, profile(uid).getJSONArray("vehicles").length());
	}

	/** B8: medals the user holds show on the profile; tapping one shows what it means. */
	@Test
	public void viewMedals() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		// The medal string is written straight into the server's stored profile, before login, so
		// the first profile fetch after login already carries both medals.
		stored(uid).put("medal", "vehicle,group");
		Activity a = me(mobile);
		a = AppRun.until(a, x -> x.findViewById(R.id.lbv_medal_group_tv).getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.lbv_medal_group_tv).getVisibility());
		// Only the medals named in the string are shown; the party girl label stays gone.
		assertEquals(View.GONE, a.findViewById(R.id.lbv_medal_partygirl_tv).getVisibility());
		a.findViewById(R.id.lbv_medal_group_tv).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("群主", shadowOf(d).getTitle());
		assertEquals("创建了群组", shadowOf(d).getMessage());
	}

	/** B9: a fan opens my space from his fans list and rates it with a praise tag. */
	@Test
	public void rateAnotherUser() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		long fan = AppRun.user(other, "secret1", "阿杰");
		try (Peer peer = new Peer(AppRun.server(), mobile, "secret1")) {
			// Sent over the first user's connection with the other user as target; after it the
			// other user's fans list holds a row for the first user.
			peer.send(10222, new JSONObject().put("userid", uid).put("tuserid", fan).put("type", 1));
		}
		Activity main = me(other);
		main.findViewById(R.id.lbv_fans).performClick();
		Activity fans = AppRun.until(main, MeFansActivity.class, 2000);
		ListView list = (ListView) fans.findViewById(R.id.att_fan_list);
		// The fans list is filled from the server after the screen opens, so the test waits for a
		// row before tapping it.
		fans = AppRun.until(fans, x -> list.getCount() > 0, 3000);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity space = AppRun.until(AppRun.until(fans, UserSpaceActivity.class, 2000),
				x -> AppRun.texts(x.getWindow().getDecorView()).contains("小明"), 3000);
		space.findViewById(R.id.tv_lable_sign_relative).performClick();
		Activity praise = AppRun.until(space, UserPraiseActivity.class, 2000);
		GridView grid = (GridView) praise.findViewById(R.id.users_parise_gridView);
		praise = AppRun.until(praise, x -> x.findViewById(R.id.bt_save_users_praise).getVisibility() == View.VISIBLE, 3000);
		assertEquals(View.VISIBLE, praise.findViewById(R.id.bt_save_users_praise).getVisibility());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		praise.findViewById(R.id.bt_save_users_praise).performClick();
		AppRun.until(praise, x -> x.isFinishing(), 3000);
		assertEquals(praise.getString(R.string.lb_praise_success), AppRun.lastToast());
		// One tag was picked and saved, so the server holds exactly one impression for the rated
		// user.
		assertEquals(1, profile(uid).getJSONArray("impress").length());
	}

	/** B9: impressions others gave me show on my profile; on my own tag screen I remove one. */
	@Test
	public void removeMyImpression() throws Exception {
		String mobile = AppRun.newMobile(), other = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		AppRun.user(other, "secret1", "阿杰");
		try (Peer peer = new Peer(AppRun.server(), other, "secret1")) {
			// Two tag ids, 1 and 3, separated by a semicolon; the default tab of the tag screen
			// shows one of them and the scoff tab the other.
			peer.send(10117, new JSONObject().put("tuserid", uid).put("tagids", "1;3"));
		}
		Activity main = AppRun.until(me(mobile), x -> AppRun.texts(x.findViewById(R.id.widget_layout_me)).contains("靠谱"), 3000);
		assertTrue(AppRun.texts(main.findViewById(R.id.widget_layout_me)).contains("靠谱"));
		main.findViewById(R.id.tv_lable_sign_relative).performClick();
		Activity mine = AppRun.until(main, UserPraiseActivity.class, 2000);
		GridView own = (GridView) mine.findViewById(R.id.users_parise_gridView);
		mine = AppRun.until(mine, x -> own.getCount() > 0, 3000);
		assertEquals(View.GONE, mine.findViewById(R.id.bt_save_users_praise).getVisibility());
		// Of the two impressions only one is listed on the default tab.
		assertEquals(1, own.getCount());
		mine.findViewById(R.id.rb_users_scoff).performClick();
		mine = AppRun.settle(mine, 300);
		assertEquals(1, own.getCount());
		own.performItemClick(own.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.until(mine, x -> own.getCount() == 0, 3000);
		assertEquals(1, profile(uid).getJSONArray("impress").length());
		assertEquals(1, profile(uid).getJSONArray("impress").getJSONObject(0).getInt("tagid"));
	}

	/** B10: the orphan full-profile editor opens from an intent; a name edited there is saved. */
	@Test
	public void orphanEditorsOpen() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity main = me(mobile);
		// ProfileActivity is built directly from an intent carrying the user id, since no tap in
		// the app opens it.
		Activity p = org.robolectric.Robolectric.buildActivity(ProfileActivity.class, new Intent(main, ProfileActivity.class).putExtra("userid", uid)).setup().get();
		p.findViewById(R.id.bt_profile_nickname).performClick();
		Activity e = AppRun.until(p, ProfileEditActivity.class, 2000);
		AppRun.type(e, R.id.btn_edit_content, "大明");
		e.findViewById(R.id.view_sign_nickname_save).performClick();
		AppRun.until(e, x -> x.isFinishing(), 3000);
		// The edited name reaches ProfileActivity only through this result, and its save button
		// then sends it.
		back(p, e);
		p.findViewById(R.id.bt_save).performClick();
		AppRun.until(p, x -> x.isFinishing(), 3000);
		assertEquals(p.getString(R.string.update_successed), AppRun.lastToast());
	}

	/**
	 * B10: the orphan tag editor, started from an intent, offers the tags that the register screen fetched; saving with
	 * none picked is refused, a picked tag fills a slot and is saved (the 10102 of this version carries no tags, so only
	 * the local user row keeps them).
	 */
	@Test
	public void editTags() throws Exception {
		String mobile = AppRun.newMobile();
		long uid = AppRun.user(mobile, "secret1", "小明");
		Activity a = AppRun.start();
		if (a instanceof IntroduceActivity) {
			((ViewPager) a.findViewById(R.id.view_pager)).setCurrentItem(3, false);
			a = AppRun.until(AppRun.click(a, R.id.btn_enter, 300), LoginActivity.class, 3000);
		}
		// Tapping register on the login screen makes the app fetch the user tags into SysInfo; the
		// tag editor later offers exactly that list, so the test waits until it is filled.
		AppRun.until(AppRun.click(a, R.id.btn_register, 300), x -> !SysInfo.getUsertagsList().isEmpty(), 5000);
		Activity main = me(mobile);
		main.startActivity(new Intent(main, TagEditActivity.class));
		Activity t = AppRun.until(main, TagEditActivity.class, 3000);
		t.findViewById(R.id.bt_save).performClick();
		assertEquals(t.getString(R.string.errmsg_usertags_less), AppRun.lastToast());
		// Child 1 of the first tag row is taken as the check box; ticking it should fill the first
		// slot of the selected tags with the same text.
		CheckBox box = (CheckBox) ((ViewGroup) t.findViewById(R.id.tag_first_linear)).getChildAt(1);
		box.performClick();
		ViewGroup slot = (ViewGroup) ((ViewGroup) t.findViewById(R.id.selected_tags)).getChildAt(0);
		assertEquals(View.VISIBLE, slot.getVisibility());
		assertEquals(box.getText().toString(), ((TextView) slot.getChildAt(0)).getText().toString());
		t.findViewById(R.id.bt_save).performClick();
		AppRun.until(t, x -> t.isFinishing(), 5000);
		cn.tornenia.db.UserInfoAdapter db = new cn.tornenia.db.UserInfoAdapter(t);
		db.open();
		// The local user row keeps the tags as the string 2: followed by the picked box's text.
		assertEquals("2:" + box.getText(), db.getUserInfoById(uid).getTags());
		db.close();
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in and opens the ME tab. */
	static Activity me(String mobile) throws Exception {
		// Logs in with the password every test account in this class uses.
		return AppRun.meTab(AppRun.login(mobile, "secret1"));
	}

	/** Hands a finished screen's result back to the screen that started it, as the system does. */
	static void back(Activity parent, Activity child) {
		// The child's own starting intent serves as the request; the result code and data are the
		// ones the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static ListView sheet() {
		// The action sheet is the latest dialog, and its rows live in the ListView with id
		// content_list.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.content_list);
	}

	/** Picks an item of the action sheet just shown (after its title row). */
	static void pick(int item) {
		// Position item + 1 skips the title row, so pick(2) clicks position 3; no row view is
		// passed.
		sheet().performItemClick(null, item + 1, 0);
	}

	/** Chooses the sheet's item, takes a photo with the camera it starts, and crops it with the crop screen that follows. */
	private static void photo(Activity main, int item) throws Exception {
		pick(item);
		// The camera intent names, in EXTRA_OUTPUT, the file the app will read the photo from.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		write((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The camera returns no data, so the app has to take the photo from the Uri it chose.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		// The camera result must lead straight to the system crop action.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		write((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The crop result carries an empty intent, so again the cropped image is read from the
		// crop intent's output Uri.
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
	}

	private static void write(Uri uri) throws Exception {
		// Writes a 120 by 120 JPEG at quality 90 to the Uri's path; unlike the first file's helper
		// it creates no directories, so the parent must already exist.
		try (FileOutputStream out = new FileOutputStream(new File(uri.getPath()))) {
			Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static void drag(View w, int dy) {
		long t = android.os.SystemClock.uptimeMillis();
		float x = w.getWidth() / 2f, y = w.getHeight() / 2f;
		// Action 0 is ACTION_DOWN at the centre of the view.
		w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten ACTION_MOVE events (action 2) ten milliseconds apart, each dy/10 further; with
			// dy = -80 the finger rises 8 px a step and reaches y - 80 at t + 100.
			w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, 2, x, y + dy * i / 10f, 0));
		}
		// ACTION_UP (action 1) at the final point, 20 ms after the last move.
		w.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, 1, x, y + dy, 0));
	}

	/**
	 * Created on the first profile() call and reused by all later calls, including photos().
	 */
	private static Peer viewer;

	/** The background of the profile the me tab holds. */
	private static String bgpic(Activity main) {
		try {
			// The ME page keeps its UserInfo in a private field, read here by reflection to see
			// what the page itself holds; a null background counts as empty.
			Object me = main.findViewById(R.id.widget_layout_me);
			Field f = me.getClass().getDeclaredField("userInfo");
			f.setAccessible(true);
			String bg = ((cn.tornenia.entity.UserInfo) f.get(me)).getBgpic();
			return bg == null ? "" : bg;
		} catch (ReflectiveOperationException e) {
			// A reflection failure becomes an AssertionError, so it fails the test rather than
			// reading as an empty background.
			throw new AssertionError(e);
		}
	}

	/** The user's profile as another user reads it from the server. */
	static JSONObject profile(long uid) {
		try {
			// The viewer account is registered once with its own password and stays connected for
			// the class.
			if (viewer == null) {
				String m = AppRun.newMobile();
				AppRun.user(m, "pw1234", "查看者");
				viewer = new Peer(AppRun.server(), m, "pw1234");
			}
			return viewer.send(10101, new JSONObject().put("tuserid", uid));
		} catch (Exception e) {
			// Checked exceptions are wrapped so callers, including until predicates, need not
			// handle them.
			throw new RuntimeException(e);
		}
	}

	/** The user's photos (from the dynamics that carry images), as another user reads them. */
	private static org.json.JSONArray photos(long uid) {
		try {
			// Called only so the viewer connection exists before it is used on the next line.
			profile(uid);
			// Reads page 1 with up to 10 entries and returns its list array.
			return viewer.send(10103, new JSONObject().put("tuserid", uid).put("page", 1).put("count", 10)).getJSONArray("list");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The server's stored profile of a user (to give a medal, as the operator would). */
	private static JSONObject stored(long uid) throws Exception {
		Object store = field(AppRun.server(), "store");
		// The store's users map is keyed by user id and each entry keeps the profile JSON in its
		// field p; changing that object changes what the server returns.
		return (JSONObject) field(((java.util.Map<?, ?>) field(store, "users")).get(uid), "p");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
