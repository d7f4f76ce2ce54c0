package cn.tornenia.view.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.tornenia.AppRun;
import cn.tornenia.common.SysInfo;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.party.R;
import cn.tornenia.view.MainActivity;
import cn.tornenia.view.common.ShareActivity;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.component.SwitchButton.SwitchButton;
import server.Peer;

/** Group jobs E1–E16, each from the program's start: the main screen, the group screens, the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	private String mobile;
	private String peerMobile;
	private static final java.util.List<Long> seeded = new java.util.ArrayList<Long>();

	@Before
	public void users() throws Exception {
		System.setProperty("amap.location", "39.9299,116.4470,北京市,010,朝阳区,北京市,北京市朝阳区");
		mobile = AppRun.newMobile();
		peerMobile = AppRun.newMobile();
		AppRun.user(mobile, "secret1", "小红");
		AppRun.user(peerMobile, "secret1", "老王");
	}

	/** The groups a test seeded leave the store with it, so that lists keep to one page. */
	@After
	public void dropGroups() throws Exception {
		System.clearProperty("amap.location");
		Object store = store();
		Field groups = store.getClass().getDeclaredField("groups");
		groups.setAccessible(true);
		synchronized (store) {
			((java.util.Map<?, ?>) groups.get(store)).keySet().removeAll(seeded);
		}
	}

	/** E1: the home tab lists the groups; a row opens the group's detail. */
	@Test
	public void homeGroups() throws Exception {
		String name = "首页读书会" + mobile.substring(7);
		seedGroup(name, "010", "读书");
		Activity main = main();
		ListView home = (ListView) main.findViewById(R.id.home_homegroup_listview);
		pullDown(main.findViewById(R.id.pull_homegroup_refresh));
		AppRun.until(main, a -> position(home, name) >= 0, 5000);
		View row = rowChild(home, name, R.id.group_listitem1_rl);
		row.performClick();
		Activity d = AppRun.until(main, GroupDetailActivity.class, 3000);
		d = AppRun.settle(d, 1000);
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains(name));
		// a group I am in that has no logo: its logo opens the detail as well
		String bare = "无标群" + mobile.substring(7);
		long gid = seedGroup(bare, "010", "无标");
		((JSONObject) field(((java.util.Map<?, ?>) field(store(), "groups")).get(gid), "g")).put("blogo", "");
		join(main, bare);
		main.findViewById(R.id.tab_yese).performClick();
		pullDown(main.findViewById(R.id.pull_homegroup_refresh));
		AppRun.until(main, a -> position(home, bare) >= 0, 5000);
		rowChild(home, bare, R.id.group_listitem1_img).performClick();
		assertTrue(AppRun.until(main, GroupDetailActivity.class, 3000) instanceof GroupDetailActivity);
	}

	/** E1: a home group list the server does not answer in time ends in the network failure message. */
	@Test
	public void homeGroupsNotAnswered() throws Exception {
		Activity main = main();
		String failed = main.getString(R.string.network_disabled);
		synchronized (store()) {
			pullDown(main.findViewById(R.id.pull_homegroup_refresh));
			AppRun.until(main, a -> failed.equals(AppRun.lastToast()), 45000);
		}
		assertEquals(failed, AppRun.lastToast());
	}

	/** E2: the discover menu's groups list those of the located city; another city picked from the list shows its own. */
	@Test
	public void groupsByCity() throws Exception {
		Activity g = groups(main());
		ListView list = (ListView) g.findViewById(R.id.group_list);
		assertNotNull(row(list, "夜跑俱乐部"));
		assertNull(row(list, "外滩品酒会"));
		// a one-character city name sorts into its own letter's place
		cn.tornenia.common.util.SharedPreferencesUtility.putString("groupcity",
				"[{\"cityname\":\"北京\",\"citycode\":\"010\"},{\"cityname\":\"上海\",\"citycode\":\"021\"},{\"cityname\":\"津\",\"citycode\":\"022\"}]");
		g.findViewById(R.id.view_head_right).performClick();
		Activity city = AppRun.until(g, GroupCityActivity.class, 3000);
		ListView cities = (ListView) city.findViewById(R.id.group_city_list);
		int jin = position(cities, "津");
		assertTrue(jin >= 0 && jin < position(cities, "上海"));
		tagged(row((ListView) city.findViewById(R.id.group_city_list), "上海"), "上海").performClick();
		result(city, g);
		AppRun.settle(g, 1500);
		assertNotNull(row(list, "外滩品酒会"));
		assertNull(row(list, "夜跑俱乐部"));
	}

	/** E3, E4: the detail shows intro and admittance, no party block for a group without one; applying sends the reason to the owner, the group not yet joined; applying again is refused. */
	@Test
	public void viewDetailAndApply() throws Exception {
		String name = "夜骑队" + mobile.substring(7);
		long gid = seedGroup(name, "010", "城市夜骑");
		try (Peer owner = owner(gid)) {
			Activity g = groups(main());
			Activity d = detail(g, name);
			String shown = AppRun.texts(d.getWindow().getDecorView());
			assertTrue(shown, shown.contains("城市夜骑") && shown.contains("群号：" + gid));
			assertFalse(shown, shown.contains("群派对"));
			Activity apply = apply(d, "我也想骑");
			assertEquals("申请成功", okDialog(apply));
			result(apply, d);
			assertEquals(View.VISIBLE, d.findViewById(R.id.group_detail_joingroup_btn).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.group_detail_quit_btn).getVisibility());
			assertEquals(View.GONE, rowChild((ListView) g.findViewById(R.id.group_list), name, R.id.group_listitem1_ingroup).getVisibility());
			JSONObject push = owner.await(10506, 0);
			assertEquals("我也想骑", push.getString("content"));
			assertEquals("小红", push.getString("username"));
			apply = apply(d, "再申请一次");
			assertEquals("已申请，请等待审核", okDialog(apply));
		}
	}

	/** E3, E4: a full group shows that it is full instead of the join button. */
	@Test
	public void fullGroupCannotBeJoined() throws Exception {
		String name = "满员群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "满员");
		Object g = ((java.util.Map<?, ?>) field(store(), "groups")).get(gid);
		((JSONObject) field(g, "g")).put("maxnum", 1);
		try (Peer owner = owner(gid)) {
			Activity d = detail(groups(main()), name);
			assertEquals(View.GONE, d.findViewById(R.id.group_detail_joingroup_btn).getVisibility());
			assertEquals(d.getString(R.string.group_detail_applyjoin_full),
					((android.widget.TextView) d.findViewById(R.id.group_detail_applying_btn)).getText().toString());
		}
	}

	/** E5: the owner sees applications in the group helper from the messages tab, agrees to one and refuses another. */
	@Test
	public void reviewApplications() throws Exception {
		String name = "桌游社" + mobile.substring(7);
		long gid = seedGroup(name, "010", "桌游");
		Activity main = main();
		join(main, name);
		String third = AppRun.newMobile();
		AppRun.user(third, "secret1", "阿强");
		try (Peer a = new Peer(AppRun.server(), peerMobile, "secret1"); Peer b = new Peer(AppRun.server(), third, "secret1")) {
			a.send(10505, new JSONObject().put("groupid", gid).put("content", "带我一个"));
			b.send(10505, new JSONObject().put("groupid", gid).put("content", "我也来"));
			AppRun.settle(main, 1500);
			main.findViewById(R.id.tab_recent).performClick();
			AppRun.settle(main, 500);
			ListView msgs = (ListView) main.findViewById(R.id.msg_list);
			int at = position(msgs, null);
			msgs.performItemClick(msgs.getAdapter().getView(at, null, msgs), at, msgs.getItemIdAtPosition(at));
			Activity helper = AppRun.until(main, GroupMasterHelperActivity.class, 3000);
			ListView l = (ListView) helper.findViewById(R.id.buddy_invent_msg_list);
			rowChild(l, "带我一个", R.id.masterhelper_item_handle_receive).performClick();
			assertEquals(1, a.await(10508, 0).getInt("type"));
			AppRun.settle(helper, 500);
			rowChild(l, "我也来", R.id.masterhelper_item_handle_refuse).performClick();
			AppRun.settle(helper, 500);
			sheet(0);
			assertEquals(0, b.await(10508, 0).getInt("type"));
			AppRun.settle(helper, 1000);
			assertTrue(AppRun.texts(row(l, "带我一个")).contains("已同意"));
		}
	}

	/** E5 (applicant side), E15: once the owner agrees, the group is among my groups and opens its chat. */
	@Test
	public void approvedGroupIsMine() throws Exception {
		String name = "登山队" + mobile.substring(7);
		long gid = seedGroup(name, "010", "爬山");
		try (Peer owner = owner(gid)) {
			Activity main = main();
			Activity d = detail(groups(main), name);
			okDialog(apply(d, "想爬山"));
			long me = owner.await(10506, 0).getLong("userid");
			owner.send(10507, new JSONObject().put("groupid", gid).put("tuserid", me).put("type", 1).put("reason", 0));
			assertEquals(4, owner.await(10517, 0).getInt("type"));
			d.finish();
			main.findViewById(R.id.tab_buddy).performClick();
			AppRun.settle(main, 1000);
			ListView friends = (ListView) main.findViewById(R.id.buddy_friend_list_view);
			View mine = row(friends, "我的俱乐部");
			int at = position(friends, "我的俱乐部");
			friends.performItemClick(mine, at, friends.getItemIdAtPosition(at));
			Activity list = AppRun.until(main, GroupMineActivity.class, 3000);
			list = AppRun.settle(list, 1000);
			ListView groups = (ListView) list.findViewById(R.id.group_mine_list);
			at = position(groups, name);
			groups.performItemClick(groups.getAdapter().getView(at, null, groups), at, groups.getItemIdAtPosition(at));
			Activity chat = AppRun.until(list, GroupChatActivity.class, 3000);
			assertEquals(gid, chat.getIntent().getLongExtra("groupid", 0));
		}
	}

	/** E6, E7: a member's text reaches the other members; theirs shows in the chat and is stored, its row on the messages tab dated today; blank text is not sent; a location waits for its fix idle, then goes out. */
	@Test
	public void groupChat() throws Exception {
		String name = "夜聊群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "聊天");
		Activity main = main();
		Activity d = join(main, name);
		try (Peer p = member(gid)) {
			Activity chat = chat(main, name);
			AppRun.type(chat, R.id.et_content, "   ");
			chat.findViewById(R.id.btn_add_menu).performClick();
			assertEquals("请输入内容", AppRun.lastToast());
			AppRun.type(chat, R.id.et_content, "今晚八点");
			chat.findViewById(R.id.btn_add_menu).performClick();
			JSONObject got = p.await(10517, 0);
			assertEquals("今晚八点", got.getString("content"));
			p.send(10516, new JSONObject().put("groupid", gid).put("content", "收到").put("type", 0).put("username", "老王").put("seq", 7)
					.put("time", System.currentTimeMillis() / 1000).put("ltime", System.currentTimeMillis()));
			chat = AppRun.until(chat, a -> AppRun.texts(a.getWindow().getDecorView()).contains("收到"), 3000);
			assertTrue(AppRun.texts(chat.getWindow().getDecorView()).contains("收到"));
			assertEquals(2, messages(chat, gid));
			main.findViewById(R.id.tab_recent).performClick();
			AppRun.settle(main, 500);
			String when = AppRun.texts(rowChild((ListView) main.findViewById(R.id.msg_list), "收到", R.id.msg_item_date));
			assertTrue(when, when.startsWith("今天"));
			AppRun.sendLocation(chat, GroupChatActivity.class);
			assertEquals("116.447|39.9299", p.await(10517, 0).getString("content"));
		}
	}

	/** E6: a clip whose files are gone is not sent; its row is marked failed at once. */
	@Test
	public void groupChatClipGone() throws Exception {
		String name = "短片群" + mobile.substring(7);
		seedGroup(name, "010", "短片");
		Activity main = main();
		join(main, name);
		Activity chat = chat(main, name);
		shadowOf(chat).callOnActivityResult(1032, Activity.RESULT_OK, new Intent().putExtra("imagePath", "gone.jpg").putExtra("videoPath", "gone.mp4"));
		AppRun.until(chat, a -> lastStatus(a) == 5, 5000);
		assertEquals(5, lastStatus(chat));
	}

	/** E8: the notify switch is saved on the server and in the group row; clearing the history empties the stored chat. */
	@Test
	public void notifySwitchAndClearHistory() throws Exception {
		String name = "安静群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "少说话");
		Activity main = main();
		Activity d = join(main, name);
		SwitchButton sw = (SwitchButton) d.findViewById(R.id.group_detial_receivemsg_switchbtn);
		sw.performClick();
		AppRun.until(d, a -> a.getString(R.string.group_set_successtip).equals(AppRun.lastToast()), 6000);
		assertEquals(d.getString(R.string.group_set_successtip), AppRun.lastToast());
		UserGroupAdapter ug = new UserGroupAdapter(d);
		ug.open();
		assertEquals(0, ug.queryUserGroupById(gid).getConfig());
		ug.close();
		Activity chat = chat(main, name);
		AppRun.type(chat, R.id.et_content, "留个言");
		chat.findViewById(R.id.btn_add_menu).performClick();
		AppRun.settle(chat, 1000);
		assertTrue(messages(chat, gid) > 0);
		d.findViewById(R.id.group_detail_cleanmsg_rl).performClick();
		okDialog(d);
		assertEquals(0, messages(d, gid));
	}

	/** E8: the group settings screen (no route in the program; started with the extras it reads) shows the stored switch and saves a change on back. */
	@Test
	public void settingScreenSavesNotifySwitch() throws Exception {
		String name = "设置群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "设置");
		Activity d = join(main(), name);
		d.startActivity(new Intent(d, GroupDetailSettingActivity.class).putExtra("groupid", gid).putExtra("groupName", name));
		Activity s = AppRun.until(d, GroupDetailSettingActivity.class, 3000);
		SwitchButton sw = (SwitchButton) s.findViewById(R.id.btn_group_detail_setting_msg_notify);
		sw.performClick();
		s.findViewById(R.id.view_head_back).performClick();
		AppRun.until(s, Activity::isFinishing, 3000);
		UserGroupAdapter ug = new UserGroupAdapter(s);
		ug.open();
		assertEquals(0, ug.queryUserGroupById(gid).getConfig());
		ug.close();
	}

	/** E9: quitting asks first, tells the owner and drops the group row. */
	@Test
	public void quitGroup() throws Exception {
		String name = "短跑群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "短跑");
		try (Peer owner = owner(gid)) {
			Activity d = joinApproved(main(), owner, gid, name);
			d.findViewById(R.id.group_detail_quit_btn).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppRun.settle(d, 500);
			assertFalse(d.isFinishing());
			d.findViewById(R.id.group_detail_quit_btn).performClick();
			okDialog(d);
			assertEquals(gid, owner.await(10510, 0).getLong("groupid"));
			AppRun.until(d, a -> d.isFinishing(), 3000);
			assertTrue(d.isFinishing());
			UserGroupAdapter ug = new UserGroupAdapter(d);
			ug.open();
			assertFalse(ug.isInUserGroups(SysInfo.getUserid(), gid));
			ug.close();
		}
	}

	/** E10: a report picks a reason, uploads the chat as evidence and files the complaint, which names the group. */
	@Test
	public void reportGroup() throws Exception {
		String name = "举报群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "广告");
		Activity d = detail(groups(main()), name);
		d.findViewById(R.id.group_detail_report_rl).performClick();
		sheet(2);
		String done = d.getString(R.string.group_detail_setting_report_success);
		AppRun.until(d, a -> done.equals(AppRun.lastToast()), 5000);
		assertEquals(done, AppRun.lastToast());
		java.util.List<?> complaints = (java.util.List<?>) field(store(), "complaints");
		assertEquals(gid, ((JSONObject) complaints.get(complaints.size() - 1)).getLong("groupid"));
	}

	/** E11: the owner edits the notice; a member sets an alias; only the owner has the edit icons. */
	@Test
	public void editNoticeAndAlias() throws Exception {
		String name = "公告群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "公告");
		Activity main = main();
		Activity d = join(main, name);
		d.findViewById(R.id.group_detial_notice_editiv).performClick();
		Activity edit = AppRun.until(d, GroupEditIntroActivity.class, 3000);
		AppRun.type(edit, R.id.btn_edit_content, "周五晚上见");
		edit.findViewById(R.id.view_sign_nickname_save).performClick();
		AppRun.until(edit, Activity::isFinishing, 3000);
		result(edit, d);
		assertTrue(AppRun.texts(d.getWindow().getDecorView()).contains("周五晚上见"));
		try (Peer p = member(gid)) {
			JSONObject info = p.send(10504, new JSONObject().put("groupid", gid));
			assertEquals("周五晚上见", info.getString("notice"));
		}
		d.findViewById(R.id.group_detail_myremarks_rl).performClick();
		edit = AppRun.until(d, GroupEditIntroActivity.class, 3000);
		AppRun.type(edit, R.id.btn_edit_content, "红姐");
		edit.findViewById(R.id.view_sign_nickname_save).performClick();
		AppRun.until(edit, Activity::isFinishing, 3000);
		result(edit, d);
		UserGroupAdapter ug = new UserGroupAdapter(d);
		ug.open();
		assertEquals("红姐", ug.queryUserGroupById(gid).getAlias());
		ug.close();

		String other = "别人的群" + mobile.substring(7);
		long og = seedGroup(other, "010", "别人");
		try (Peer owner = owner(og)) {
			Activity od = joinApproved(main, owner, og, other);
			assertEquals(View.GONE, od.findViewById(R.id.group_detial_notice_editiv).getVisibility());
		}
	}

	/** E12, E13: the owner sees the members, makes one secretary through the row that shows only 设置秘书, takes it back and removes the member. */
	@Test
	public void manageMembers() throws Exception {
		String name = "管理群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "管理");
		Activity main = main();
		Activity d = join(main, name);
		try (Peer p = member(gid)) {
			d.findViewById(R.id.group_detial_member_grid_rl).performClick();
			Activity members = AppRun.until(d, GroupEditMemberActivity.class, 3000);
			members = AppRun.settle(members, 1500);
			ListView list = (ListView) members.findViewById(R.id.group_member_list);
			assertNotNull(row(list, "老王"));
			members.findViewById(R.id.view_head_more_tv).performClick();
			sheet(1);
			AppRun.settle(members, 1000);
			assertTrue(AppRun.texts(row(list, "老王")).contains("入群时间：刚刚"));
			int at = 0;
			while (((cn.tornenia.entity.group.GroupMember) list.getAdapter().getItem(at)).getUserInfo().getUserid() != -2) {
				at++;
			}
			assertEquals("设置秘书\n", AppRun.texts(list.getAdapter().getView(at, null, list)));
			list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getItemIdAtPosition(at));
			Activity pick = AppRun.until(members, GroupMemberActivity.class, 3000);
			pick = AppRun.settle(pick, 1000);
			ListView pl = (ListView) pick.findViewById(R.id.group_member_list);
			at = position(pl, "老王");
			pl.performItemClick(pl.getAdapter().getView(at, null, pl), at, pl.getItemIdAtPosition(at));
			assertEquals("确定将【老王】设为管理员吗？", okDialog(pick));
			assertEquals(1, p.await(10521, 0).getInt("type"));
			result(pick, members);
			AppRun.settle(members, 1000);
			rowChild(list, "老王", R.id.group_member_edit).performClick();
			okDialog(members);
			assertEquals(0, p.await(10521, 0).getInt("type"));
			AppRun.settle(members, 1000);
			rowChild(list, "老王", R.id.group_member_edit).performClick();
			okDialog(members);
			assertEquals(gid, p.await(10512, 0).getLong("groupid"));
			AppRun.settle(members, 1000);
			assertNull(row(list, "老王"));
		}
	}

	/** E14: the detail shows the album cover; the album screen lists the group's party albums. */
	@Test
	public void groupAlbum() throws Exception {
		String name = "相册群" + mobile.substring(7);
		long gid = seedGroup(name, "010", "拍照");
		seedAlbum(gid, "春日派对", "p1", "p2");
		seedAlbum(gid, "夏夜派对", "p3");
		Activity d = detail(groups(main()), name);
		assertEquals(View.VISIBLE, d.findViewById(R.id.group_detail_camera_rl).getVisibility());
		d.findViewById(R.id.group_detail_camera).performClick();
		Activity album = AppRun.until(d, GroupCameraActivity.class, 3000);
		album = AppRun.settle(album, 1500);
		ListView l = (ListView) album.findViewById(R.id.group_list);
		assertNotNull(row(l, "春日派对"));
		assertNotNull(row(l, "夏夜派对"));
	}

	/** E16: inviting a friend sends the group card as a private message; the share board shares the group. */
	@Test
	public void inviteFriend() throws Exception {
		String name = "邀请群" + mobile.substring(7);
		seedGroup(name, "010", "来玩");
		try (Peer friend = new Peer(AppRun.server(), peerMobile, "secret1")) {
			friend.send(10205, new JSONObject().put("tuserid", uid(mobile)).put("type", 1));
			Activity d = detail(groups(main()), name);
			d.findViewById(R.id.group_detail_invite_rl).performClick();
			Activity pick = AppRun.until(d, ShareToFriendActivity.class, 3000);
			pick = AppRun.settle(pick, 1000);
			ListView l = (ListView) pick.findViewById(R.id.buddy_list);
			int at = position(l, "老王");
			l.performItemClick(l.getAdapter().getView(at, null, l), at, l.getItemIdAtPosition(at));
			Activity share = AppRun.until(pick, ShareActivity.class, 3000);
			share.findViewById(R.id.btn_send).performClick();
			JSONObject msg = friend.await(10212, 0);
			assertTrue(msg.toString(), msg.getString("content").contains(name));
			d.findViewById(R.id.view_head_share).performClick();
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
			AppRun.settle(d, 500);
			assertEquals("分享成功", AppRun.lastToast());
		}
	}

	// ---------------------------------------------------------------- helpers

	private Activity main() throws Exception {
		Activity a = AppRun.login(mobile, "secret1");
		assertEquals(MainActivity.class, a.getClass());
		return AppRun.settle(a, 500);
	}

	/** The discover tab's groups entry. */
	private static Activity groups(Activity main) throws Exception {
		main.findViewById(R.id.tab_publish).performClick();
		main.findViewById(R.id.rl_group).performClick();
		Activity g = AppRun.until(main, GroupActivity.class, 3000);
		ListView list = (ListView) g.findViewById(R.id.group_list);
		return AppRun.until(g, a -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 5000);
	}

	/** Waits for the detail's 10504 reply, which shows the intro row. */
	private static Activity shown(Activity d) throws Exception {
		return AppRun.until(d, a -> a.findViewById(R.id.group_detail_intro_rl).getVisibility() == View.VISIBLE, 5000);
	}

	private static Activity detail(Activity groups, String name) throws Exception {
		AppRun.until(groups, a -> position((ListView) a.findViewById(R.id.group_list), name) >= 0, 5000);
		rowChild((ListView) groups.findViewById(R.id.group_list), name, R.id.group_listitem1_rl).performClick();
		return shown(AppRun.until(groups, GroupDetailActivity.class, 3000));
	}

	private static Activity apply(Activity detail, String reason) throws Exception {
		detail.findViewById(R.id.group_detail_joingroup_btn).performClick();
		Activity a = AppRun.until(detail, GroupApplyActivity.class, 3000);
		AppRun.type(a, R.id.btn_edit_content, reason);
		a.findViewById(R.id.group_apply_btn).performClick();
		return AppRun.until(a, x -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).length() > 0, 5000);
	}

	/** Joins a group nobody runs yet, so that I run it; returns its detail, opened from its chat's settings. */
	private static Activity join(Activity main, String name) throws Exception {
		Activity g = groups(main);
		Activity d = detail(g, name);
		okDialog(apply(d, "我来"));
		AppRun.settle(d, 1500);
		d.finish();
		return mine(g, name);
	}

	/** A group I am in: its row opens the chat, whose settings button opens the detail. */
	private static Activity mine(Activity groups, String name) throws Exception {
		Activity c = chat(groups, name);
		c.findViewById(R.id.btn_groupchat_setting).performClick();
		return shown(AppRun.until(c, GroupDetailActivity.class, 3000));
	}

	/** Applies to a group the owner runs, the owner agrees; returns the detail as it then shows. */
	private static Activity joinApproved(Activity main, Peer owner, long gid, String name) throws Exception {
		Activity g = groups(main);
		Activity d = detail(g, name);
		okDialog(apply(d, "请让我加入"));
		long me = owner.await(10506, 0).getLong("userid");
		owner.send(10507, new JSONObject().put("groupid", gid).put("tuserid", me).put("type", 1).put("reason", 0));
		AppRun.settle(d, 1500);
		d.finish();
		return mine(g, name);
	}

	private static Activity chat(Activity main, String name) throws Exception {
		Activity g = main instanceof GroupActivity ? main : groups(main);
		rowChild((ListView) g.findViewById(R.id.group_list), name, R.id.group_listitem1_rl).performClick();
		Activity c = AppRun.until(g, GroupChatActivity.class, 3000);
		return AppRun.settle(c, 1000);
	}

	/** The second user, owner of a group nobody ran yet. */
	private Peer owner(long gid) throws Exception {
		Peer p = new Peer(AppRun.server(), peerMobile, "secret1");
		p.send(10505, new JSONObject().put("groupid", gid).put("content", "建群"));
		return p;
	}

	/** The second user, a member that the app's user (owner) approved through the group helper's request. */
	private Peer member(long gid) throws Exception {
		Peer p = new Peer(AppRun.server(), peerMobile, "secret1");
		p.send(10505, new JSONObject().put("groupid", gid).put("content", "带我"));
		Activity helper = AppRun.settle(org.robolectric.Robolectric.buildActivity(GroupMasterHelperActivity.class).setup().get(), 1000);
		rowChild((ListView) helper.findViewById(R.id.buddy_invent_msg_list), "带我", R.id.masterhelper_item_handle_receive).performClick();
		assertNotNull(p.await(10508, 0));
		helper.finish();
		return p;
	}

	/** The list pulled down: the refresh its gesture starts (the stand-in touch path needs a laid-out list). */
	private static void pullDown(View v) {
		((cn.tornenia.view.component.PullToRefreshView) v).setRefreshing();
	}

	private static int messages(Activity a, long gid) {
		GroupMessageAdapter gm = new GroupMessageAdapter(a);
		gm.open();
		int n = gm.queryMessageBefore(gid, SysInfo.getCurrentLTime() + 1000, -1L).size();
		gm.close();
		return n;
	}

	private static int lastStatus(Activity chat) {
		ListAdapter l = ((ListView) chat.findViewById(R.id.group_chat_listview)).getAdapter();
		return ((cn.tornenia.entity.GroupChatEntity) l.getItem(l.getCount() - 1)).getStatus();
	}

	private static String okDialog(Activity a) throws Exception {
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		String m = String.valueOf(shadowOf(dlg).getMessage());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.settle(a, 1500);
		return m;
	}

	/** Picks an item of the action sheet (CustomAlert) on top; its first row is the title. */
	private static void sheet(int item) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		ListView l = (ListView) dlg.findViewById(R.id.content_list);
		l.performItemClick(l.getAdapter().getView(item + 1, null, l), item + 1, l.getItemIdAtPosition(item + 1));
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void result(Activity child, Activity parent) throws Exception {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppRun.settle(parent, 500);
	}

	/** The position of the first row showing this text (any row when null), or -1. */
	private static int position(ListView l, String text) {
		ListAdapter ad = l.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			if (text == null ? ad.getItemViewType(i) >= 0 && ad.getItem(i) != null : AppRun.texts(ad.getView(i, null, l)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(ListView l, String text) {
		int at = position(l, text);
		return at < 0 ? null : l.getAdapter().getView(at, null, l);
	}

	private static View rowChild(ListView l, String text, int id) {
		return row(l, text).findViewById(id);
	}

	/** A clickable view whose tag names this text. */
	private static View tagged(View v, String text) {
		if (v.hasOnClickListeners() && v.getTag() != null && v.getTag().toString().contains(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = tagged(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static Object store() throws Exception {
		Field f = AppRun.server().getClass().getDeclaredField("store");
		f.setAccessible(true);
		return f.get(AppRun.server());
	}

	private static Object field(Object target, String name) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
		Method m = target.getClass().getDeclaredMethod(name, types);
		m.setAccessible(true);
		synchronized (target) {
			return m.invoke(target, args);
		}
	}

	/** A group nobody runs yet, added to the stand-in server's store as its own seed is. */
	private static long seedGroup(String name, String city, String intro) throws Exception {
		Object g = call(store(), "addGroup", new Class<?>[] { String.class, String.class, String.class, String.class }, name, city, intro, "爱" + intro);
		Field id = g.getClass().getDeclaredField("id");
		id.setAccessible(true);
		seeded.add(id.getLong(g));
		return id.getLong(g);
	}

	/** A past party of the group with these photos, held by the store. */
	private static void seedAlbum(long gid, String name, String... uuids) throws Exception {
		Object store = store();
		Field groups = store.getClass().getDeclaredField("groups");
		groups.setAccessible(true);
		Object g = ((java.util.Map<?, ?>) groups.get(store)).get(gid);
		call(store, "addAlbum", new Class<?>[] { g.getClass(), String.class, String[].class }, g, name, uuids);
	}

	private static long uid(String mobile) throws Exception {
		Object u = call(store(), "byMobile", new Class<?>[] { String.class }, mobile);
		Field id = u.getClass().getDeclaredField("id");
		id.setAccessible(true);
		return id.getLong(u);
	}
}
