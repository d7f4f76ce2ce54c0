package cn.altanor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.altanor.view.club.ClubMatchActivity;
import cn.altanor.view.club.ClubSignInActivity;
import cn.altanor.view.club.ClubUserListActivity;
import cn.tornenia.AppRun;
import cn.tornenia.entity.ActivityInfo;
import cn.tornenia.entity.MagazinePhoto;
import cn.tornenia.entity.PhotoInfo;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import server.ServerAccess;

@RunWith(RobolectricTestRunner.class)
public class JoinedScreensTest {

	/** Opens the screen from an intent as its code expects and returns it settled, with a view it looks up in its own layout. */
	private static Activity open(Class<? extends Activity> screen, Intent extras, int viewId) throws Exception {
		Intent intent = new Intent().putExtras(extras);
		intent.setClassName("cn.tornenia.party", screen.getName());
		Activity a = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true).get();
		AppRun.settle(a, 600);
		assertFalse(screen.getSimpleName(), a.isFinishing());
		assertNotNull(screen.getSimpleName(), a.findViewById(viewId));
		return a;
	}

	/** Every cn.altanor screen without a cn.tornenia twin opens for a logged-in user from its intent, with its own layout. */
	@Test
	public void joinedScreensOpen() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		assertEquals(MainActivity.class, AppRun.login(mobile, "secret1").getClass());
		// With no position from the device the agent page still opens; a driver's tel: link is logged (10009).
		Activity agent = open(DriverAgentActivity.class, new Intent(), R.id.agentWebView);
		WebView web = (WebView) agent.findViewById(R.id.agentWebView);
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
		List<JSONObject> logs = ServerAccess.driverLogs(AppRun.server());
		AppRun.until(agent, x -> !logs.isEmpty(), 3000);
		assertEquals("4008001234", logs.get(0).getString("driver"));
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010");
		try {
			openEach();
		} finally {
			System.clearProperty("amap.location");
		}
	}

	/** One tap on rotate turns the photo a quarter turn: a 40x30 shot becomes 30x40. */
	@Test
	public void rotateTurnsQuarter() throws Exception {
		String mobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小明");
		AppRun.login(mobile, "secret1");
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turn.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(shot.getPath());
		Activity a = open(ImageRotationActivity.class, new Intent().putStringArrayListExtra("photolist", paths), R.id.ratation_image);
		a.findViewById(R.id.btn_rotate).performClick();
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ratation_image)).getDrawable()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(40, shown.getHeight());
	}

	private static void openEach() throws Exception {

		ActivityInfo act = new ActivityInfo();
		act.setActivityid(7);
		act.setIntro("周五夜场活动");
		act.setCost(100);
		ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
		ArrayList<MagazinePhoto> magPhotos = new ArrayList<MagazinePhoto>();
		for (int i = 1; i <= 2; i++) {
			PhotoInfo p = new PhotoInfo();
			p.setPhotoid(i);
			p.setSmall("http://appweb.example/s" + i + ".jpg");
			p.setBig("http://appweb.example/b" + i + ".jpg");
			photos.add(p);
			MagazinePhoto m = new MagazinePhoto();
			m.setPhotoid(i);
			m.setUserid(1);
			m.setSmall(p.getSmall());
			m.setBig(p.getBig());
			magPhotos.add(m);
		}
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(shot.getPath());

		open(DriverAgentActivity.class, new Intent(), R.id.agentWebView);
		open(GroupActRuleActivity.class, new Intent().putExtra("activity", act), R.id.edt_rule);
		open(GroupActivityActivity.class, new Intent().putExtra("activityid", 7L).putExtra("adminid", 1L)
				.putExtra("adminname", "群主").putExtra("intro", "周五夜场活动"), R.id.group_act_txt);
		open(GroupActivityJoinActivity.class, new Intent().putExtra("activity", act), R.id.txt_cost);
		open(GroupJoinActivity.class, new Intent().putExtra("groupid", 3L), R.id.txt_join_intro);
		open(GroupNoticeListActivity.class, new Intent().putExtra("NOTICE_TYPE", 2), R.id.group_invent_msg_list);
		open(PublicNoticeListActivity.class, new Intent().putExtra("NOTICE_TYPE", 3), R.id.public_msg_list);
		open(ImageGalleryViewActivity.class, new Intent().putExtra("id", 1L).putExtra("pagesize", 20).putExtra("mode", 0)
				.putExtra("position", 1).putParcelableArrayListExtra("photodata", photos), R.id.imagePage);
		open(ImageRotationActivity.class, new Intent().putStringArrayListExtra("photolist", paths), R.id.ratation_image);
		open(MagazineActivity.class, new Intent(), R.id.current_list);
		open(MagazineDetailActivity.class, new Intent().putExtra("magazineid", 1).putExtra("magazinename", "夜色"), R.id.gridview_latest);
		open(MagazineImageViewActivity.class, new Intent().putExtra("magid", 1).putExtra("pagesize", 20).putExtra("position", 0)
				.putExtra("orderby", "time").putParcelableArrayListExtra("photodata", magPhotos), R.id.imagePage);
		open(PaticipantActivity.class, new Intent().putExtra("magazineid", 1), R.id.txt_star_join_agree);
		open(ClubMatchActivity.class, new Intent().putExtra("clubid", 1L).putExtra("clubname", "一号会所")
				.putExtra("time", System.currentTimeMillis()), R.id.head_group);
		open(ClubSignInActivity.class, new Intent().putExtra("clubid", 1L).putExtra("clubname", "一号会所"), R.id.bt_users_in_club);
		open(ClubUserListActivity.class, new Intent().putExtra("clubid", 1L).putExtra("clubname", "一号会所"), R.id.clubuser_listview);
	}
}
