/*
 * Shows one group's detail screen and keeps it in sync with both the server and the local database
 * tables. On creation it reads the GroupInfo from the intent and the current user's membership row
 * and profile, draws a minimal header, and then requests the full group info. The reply arrives on
 * mHandler, which redraws every section through setInfoToView(false); btnApplySet then picks the
 * bottom buttons from the local user-group row. Every registered click goes through detailClick,
 * and the editors it opens report back through onActivityResult. The fields receiveMsg,
 * preReceiveMsg and groupRequest tie each asynchronous reply to the UI state that sent it.
 */
package cn.tornenia.view.group;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.ImageLoaderUtil;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.ProgressDialogUtil;
import cn.tornenia.common.util.StreamUtil;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserGroupAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserGroup;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInfo;
import cn.tornenia.entity.group.GroupInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.common.ShareToFriendActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.component.CustomShareBoard;
import cn.tornenia.view.component.GroupDetailScrollView;
import cn.tornenia.view.component.PartyInfoView;
import cn.tornenia.view.component.SwitchButton.SwitchButton;
import cn.tornenia.view.group.adapter.GroupDetailMemberAdapter;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.party.PartyDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BaseActivity implements GroupInitable {



	/**
	 * Set to this in initData; the dialogs, adapters and toasts all use it.
	 */
	private Context context;

	private GroupInfo groupInfo;
	private long groupid;
	/**
	 * Replaced in setInfoToView by the member list from groupInfo, then cut down to the first six
	 * entries for the grid.
	 */
	private ArrayList<String> memberlist;
	private UserGroupAdapter mUserGroupAdapter;
	private GroupMessageAdapter groupMessageAdapter;
	private UserInfoAdapter mUserInfoAdapter;
	private UserInfo userInfo;

	private PartyInfoView partyView;
	private ImageView group_detail_logo;
	private GridView group_detail_member_grid;
	private LinearLayout group_detail_camera;

	private SwitchButton receiveMsgBtn;

	/**
	 * Holds the name of the public View-taking handler, detailClick. Every clicked binding in this
	 * class passes this name, so the string and the method name must stay the same.
	 */
	private final String clickMethod = "detailClick";

	private CustomShareBoard shareBoard;

	/**
	 * Value the notification switch currently asks for: 1 means receive messages, 0 means mute.
	 */
	private int receiveMsg = 1;
	/**
	 * Last value confirmed by the server or read from the database. The switch is reset to it when
	 * a config request fails or times out.
	 */
	private int preReceiveMsg = 1;
	/**
	 * Command id of the most recent request. The timeout branch of mHandler uses it to decide
	 * whether the switch needs rolling back.
	 */
	private int groupRequest = -1;
	/**
	 * Membership type from the local user-group row, or 0 when there is no row. Only type 2 shows
	 * and binds the intro, notice and admittance edit icons.
	 */
	private int my_identity = 0;
	private String myAlias = "";

	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext.getBean("groupRequest");
	private WSRequest wsReq = (WSRequest) ApplicationContext.getBean("wsRequest");

	/**
	 * Clears this group's entry from the latest-message table (category 2) and every stored
	 * message for groupid. It runs from the clear-messages dialog and after a successful quit.
	 */
	private void deleteMessage() {
		LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(context);
		dbLmAdapter.open();
		dbLmAdapter.deleteByCategory(groupid, 2);
		dbLmAdapter.close();

		groupMessageAdapter.open();
		groupMessageAdapter.deleteMessageByGroupId(groupid);
		groupMessageAdapter.close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order is required: initView reads groupInfo and the adapters set in initData, and
		// setListener binds views that initView has already found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);
		initData();
		initView();
		setListener();
	}

	@Override
	public void initData() {
		context = this;
		// A "groupinfo" extra is required; without it the cast result is null and getGroupid
		// fails.
		groupInfo = (GroupInfo) getIntent().getExtras().get("groupinfo");
		groupid = groupInfo.getGroupid();
		mUserGroupAdapter = new UserGroupAdapter(context);
		groupMessageAdapter = new GroupMessageAdapter(context);
		memberlist = new ArrayList<String>();

		// Must come after mUserGroupAdapter is created, because it opens that adapter.
		initMyInfoOfGroup();
		mUserInfoAdapter = new UserInfoAdapter(context);
		mUserInfoAdapter.open();
		userInfo = mUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
		mUserInfoAdapter.close();

	}

	/**
	 * Loads my_identity and myAlias from the local membership row for this user and group. When
	 * there is no row, identity stays 0 and the alias keeps its last value.
	 */
	private void initMyInfoOfGroup() {
		mUserGroupAdapter.open();
		UserGroup mUserGroup = mUserGroupAdapter.getUserGroup(SysInfo.getUserid(), groupid);
		// Logs all of this user's group rows while the adapter is still open.
		LogUtil.debug("GroupDetailActivity", mUserGroupAdapter.queryUserGroups(SysInfo.getUserid()).toString());
		mUserGroupAdapter.close();
		if (mUserGroup == null) {
			my_identity = 0;
		} else {
			my_identity = mUserGroup.getType();
			myAlias = mUserGroup.getAlias();
		}
	}

	@Override
	public void initView() {

		partyView = (PartyInfoView) findViewById(R.id.group_party_info);

		group_detail_logo = (ImageView) findViewById(R.id.group_detail_logo);
		group_detail_member_grid = (GridView) findViewById(R.id.group_detail_member_grid);
		group_detail_camera = (LinearLayout) findViewById(R.id.group_detail_camera);

		// The true flag only fills the logo, name and id, and hides every other section until the
		// server reply arrives.
		setInfoToView(true);
		// Starts the network fetch; mHandler redraws the whole screen when it answers.
		queryDetailInfo();

	}

	/**
	 * The three edit icons are not bound here; setInfoToView binds them only for identity 2.
	 */
	@Override
	public void setListener() {
		aq.id(R.id.view_head_back).clicked(this, clickMethod);
		aq.id(R.id.group_detail_party_rl).clicked(this, clickMethod);
		aq.id(R.id.group_detail_tornenia_btn).clicked(this, clickMethod);
		aq.id(R.id.group_detail_camera).clicked(this, clickMethod);
		aq.id(R.id.group_detial_member_grid_rl).clicked(this, clickMethod);
		aq.id(R.id.group_detail_invite_rl).clicked(this, clickMethod);
		aq.id(R.id.group_detail_report_rl).clicked(this, clickMethod);
		aq.id(R.id.group_detail_cleanmsg_rl).clicked(this, clickMethod);
		aq.id(R.id.group_detail_joingroup_btn).clicked(this, clickMethod);
		aq.id(R.id.group_detail_quit_btn).clicked(this, clickMethod);
		aq.id(R.id.group_detail_myremarks_rl).clicked(this, clickMethod);
		aq.id(R.id.view_head_share).clicked(this, clickMethod);
	}

	/**
	 * Opens and closes the adapter around one membership lookup, so each call reads the current
	 * database state.
	 */
	private boolean isJoinGroup() {
		boolean isInGroup;
		mUserGroupAdapter.open();
		isInGroup = mUserGroupAdapter.isInUserGroups(SysInfo.getUserid(), groupid);
		mUserGroupAdapter.close();
		return isInGroup;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	private void back() {
		finish();
	}

	/**
	 * Sends each clickable view to its action by view id. The editor cases share request code 0,
	 * and onActivityResult tells them apart by the title they send back.
	 */
	public void detailClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.view_head_back:
			back();
			break;
		case R.id.view_head_share: {
			share();
			break;
		}
		case R.id.group_detail_party_rl:
		case R.id.group_detail_tornenia_btn: {
			// The tag is the first ActivityInfo, attached in setInfoToView. It is passed as an
			// object under the "activityid" key.
			ActivityInfo info = (ActivityInfo) view.getTag();
			intent = new Intent(context, PartyDetailActivity.class);
			intent.putExtra("activityid", info);
			startActivity(intent);
			break;
		}
		case R.id.group_detail_camera: {
			Intent intent_camera = new Intent(context, GroupCameraActivity.class);
			intent_camera.putExtra("groupid", groupid);
			startActivity(intent_camera);
			break;
		}
		case R.id.group_detial_member_grid_rl: {
			Intent intent_member = new Intent(context, GroupEditMemberActivity.class);
			intent_member.putExtra("groupid", groupid);
			intent_member.putExtra("groupname", groupInfo.getGroupname());
			startActivityForResult(intent_member, 1026);

			break;
		}
		case R.id.group_detial_intro_editiv: {
			Intent intro_intent = new Intent(context, GroupEditIntroActivity.class);
			intro_intent.putExtra("groupid", groupid);
			intro_intent.putExtra("title", getResources().getString(R.string.group_detail_intro));
			intro_intent.putExtra("content", groupInfo.getIntro());
			// Request code 0 is shared with the notice, admittance and alias editors. The title
			// extra is what separates their results later.
			startActivityForResult(intro_intent, 0);
			break;
		}
		case R.id.group_detial_notice_editiv: {
			Intent notice_intent = new Intent(context, GroupEditIntroActivity.class);
			notice_intent.putExtra("groupid", groupid);
			notice_intent.putExtra("title", getResources().getString(R.string.group_detail_notice));
			notice_intent.putExtra("content", groupInfo.getNotice());
			startActivityForResult(notice_intent, 0);
			break;
		}
		case R.id.group_detial_admittance_editiv: {
			Intent admittance_intent = new Intent(context, GroupEditIntroActivity.class);
			admittance_intent.putExtra("groupid", groupid);
			admittance_intent.putExtra("title", getResources().getString(R.string.group_detail_admittance));
			admittance_intent.putExtra("content", groupInfo.getAdmittance());
			startActivityForResult(admittance_intent, 0);
			break;
		}
		case R.id.group_detail_myremarks_rl: {
			Intent myremarks_intent = new Intent(context, GroupEditIntroActivity.class);
			myremarks_intent.putExtra("groupid", groupid);
			myremarks_intent.putExtra("title", getResources().getString(R.string.group_detail_myalias));
			myremarks_intent.putExtra("content", myAlias);
			startActivityForResult(myremarks_intent, 0);
			break;
		}
		case R.id.group_detail_invite_rl:
			invite();
			break;
		case R.id.group_detail_report_rl: {
			String[] items = getResources().getStringArray(R.array.array_group_reporter);
			CustomAlert.showAlert(context, context.getString(R.string.lb_alert_title), items, null, new CustomAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					// Report list indexes 0 to 4 map to complaint types 1 to 5; for example,
					// choosing the third item (index 2) sends type 3. Any other index sends
					// nothing.
					if (0 <= whichButton && whichButton <= 4) {
						complainGroup(whichButton + 1);
					}
				}
			}, null);
			break;
		}
		case R.id.group_detail_cleanmsg_rl: {
			// Asks for confirmation first; only OK runs deleteMessage, which removes local data
			// only and sends no network call.
			Dialog builder_cleanmsg = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.group_detail_cleanmsg_tips)).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					deleteMessage();
				}
			}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();
			builder_cleanmsg.show();
			break;
		}
		case R.id.group_detail_joingroup_btn: {
			Intent apply_intent = new Intent(context, GroupApplyActivity.class);
			apply_intent.putExtra("groupinfo", groupInfo);
			// Code 1028 makes onActivityResult call btnApplySet on RESULT_OK, so the bottom
			// buttons show the new application state.
			startActivityForResult(apply_intent, 1028);
			break;
		}
		case R.id.group_detail_quit_btn: {
			// Quitting is confirmed first; sendQuitGroup only sends the request, and the local
			// cleanup waits for the success reply in mHandler.
			Dialog builder = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.group_detail_setting_quit_tips)).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					sendQuitGroup();
				}
			}).setNegativeButton(R.string.lb_CANCEL, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create();

			builder.show();
			break;
		}
		}

	}

	/**
	 * Builds a share record of type 61 with an empty username, and with text made of the group
	 * name, a newline and the intro. It then opens the in-app friend picker with it.
	 */
	private void invite() {
		if (groupInfo != null) {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.setContent(groupInfo.getGroupname() + "\n" + groupInfo.getIntro());
			shareInfo.setResource(groupInfo.getBlogo());
			shareInfo.setInfoid(groupInfo.getGroupid());
			shareInfo.setType(61);
			shareInfo.setUsername("");
			Intent intent = new Intent(context, ShareToFriendActivity.class);
			intent.putExtra("shareInfo", shareInfo);
			startActivity(intent);
		}

	}

	/**
	 * The share board is built the first time and reused afterwards, so later changes to the group
	 * name or logo do not reach it. Unlike invite, it carries the current user's name.
	 */
	private void share() {
		if (groupInfo != null) {

			if (shareBoard == null) {
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setContent(String.format(getResources().getString(R.string.group_detail_sharecontent), groupInfo.getGroupname()));
				shareInfo.setResource(groupInfo.getBlogo());
				shareInfo.setInfoid(groupInfo.getGroupid());
				shareInfo.setType(61);
				shareInfo.setUsername(userInfo.getUsername());
				shareBoard = new CustomShareBoard(this, shareInfo);
			}
			shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The four editors return RESULT_OK with their title and the edited content. A resultCode
		// of 1025 marks this user's membership type as 0 locally and redraws the screen.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String title = data.getExtras().getString("title");
				String content = data.getExtras().getString("content");
				// Relies on the editor echoing back the exact title string it received; a title
				// that matches none of the four is ignored.
				if (title.equals(getResources().getString(R.string.group_detail_intro))) {
					groupInfo.setIntro(content);
					aq.id(R.id.group_detial_intro).text(content);
				} else if (title.equals(getResources().getString(R.string.group_detail_notice))) {
					groupInfo.setNotice(content);
					aq.id(R.id.group_detial_notice).text(content);
				} else if (title.equals(getResources().getString(R.string.group_detail_admittance))) {
					groupInfo.setAdmittance(content);
					aq.id(R.id.group_detial_admittance).text(content);
				} else if (title.equals(getResources().getString(R.string.group_detail_myalias))) {
					myAlias = content;
					// Only the alias is saved to the local table here. The intro, notice and
					// admittance changes update just the in-memory groupInfo and the text views.
					mUserGroupAdapter.open();
					mUserGroupAdapter.updateUserGroupAlias(SysInfo.getUserid(), groupid, content);
					mUserGroupAdapter.close();
					aq.id(R.id.group_detial_myremarks_tv1).text(content);
				}
			} else if (resultCode == 1025) {
				mUserGroupAdapter.open();
				mUserGroupAdapter.updateGroupMemberType(SysInfo.getUserid(),// userid
						groupid,// groupid
						0);
				mUserGroupAdapter.close();
				// Re-reads identity and alias before redrawing, so the edit icons and buttons
				// match the new type 0.
				initMyInfoOfGroup();
				setInfoToView(false);
			}
		} else if (requestCode == 1028) {
			if (resultCode == RESULT_OK) {
				btnApplySet();
			}
		}
	}

	/**
	 * With isInit true, hides every section except the header. With false, fills activity, album,
	 * members, intro, notice and admittance from groupInfo, then lets btnApplySet choose the
	 * buttons.
	 */
	private void setInfoToView(boolean isInit) {

		if (StringUtility.isNotBlank(groupInfo.getBlogo())) {
			String logoUrl = FileUtility.getFileURL(groupInfo.getBlogo(), 3);
			ImageLoaderUtil.loadImage(group_detail_logo, null, new String[] { logoUrl });
		}
		if (StringUtility.isNotBlank(groupInfo.getGroupname())) {
			aq.id(R.id.group_detial_title).text(groupInfo.getGroupname());
		}

		aq.id(R.id.group_detial_id).text(getString(R.string.group_detail_id) + groupInfo.getGroupid());

		// Always hidden first; btnApplySet shows it again only when the local row has state 2.
		aq.id(R.id.group_detail_alreadyin_rl).gone();// 已加入群时的群通知

		if (isInit) {
			aq.id(R.id.group_detail_party_rl).gone();// 活动
			aq.id(R.id.group_detail_camera_rl).gone();// 相册
			aq.id(R.id.group_detail_member_rl).gone();// 群成员
			aq.id(R.id.group_detail_intro_rl).gone();// 简介
			aq.id(R.id.group_detail_notice_rl).gone();// 公告
			aq.id(R.id.group_detail_admittance_rl).gone();// 加入条件
			aq.id(R.id.group_detail_joingroup_btn).gone();// 加入群组按钮
			aq.id(R.id.group_detail_quit_btn).gone();// 退出群组按钮
			aq.id(R.id.group_detail_applying_btn).gone();// 正加入群的按钮
			aq.id(R.id.group_detail_segline).gone();

		} else {
			aq.id(R.id.group_detail_segline).visible();
			// 活动
			ArrayList<ActivityInfo> listActivity = (ArrayList<ActivityInfo>) groupInfo.getListActivity();
			if (listActivity != null && listActivity.size() > 0) {
				aq.id(R.id.group_detail_party_rl).visible();
				ActivityInfo info = listActivity.get(0);
				aq.id(R.id.group_detail_party_rl).tag(info);
				// The discount marker is hidden only when both the female and male rates are
				// exactly 1.
				if (info.getRatefemale() == 1 && info.getRatemale() == 1) {
					aq.id(R.id.group_detail_party_discount).gone();
				} else {
					aq.id(R.id.group_detail_party_discount).visible();
				}
				partyView.setPartyData(info);
				// Membership is checked again here, so the button next to the activity appears
				// only for current members.
				mUserGroupAdapter.open();
				if (mUserGroupAdapter.isInUserGroups(SysInfo.getUserid(), groupid)) {
					aq.id(R.id.group_detail_tornenia_btn).visible();
					aq.id(R.id.group_detail_tornenia_btn).tag(info);
				} else {
					aq.id(R.id.group_detail_tornenia_btn).gone();
				}
				mUserGroupAdapter.close();

			} else {
				aq.id(R.id.group_detail_party_rl).gone();
			}
			List<JSONObject> albumlist = groupInfo.getAlbumList();
			// 相册封面
			if (albumlist != null && albumlist.size() != 0) {
				aq.id(R.id.group_detail_camera_rl).visible();
				// The loop stops before the last child, so only the first childCount minus 1 slots
				// take covers. For example, with 4 children, slots 0 to 2 show albums 0 to 2. Each
				// slot must be a RelativeLayout with the cover at child 0 and the video flag at
				// child 1.
				int childSize = group_detail_camera.getChildCount();
				for (int i = 0; i < childSize; i++) {
					if (i == childSize - 1) {
						break;
					}
					RelativeLayout reLayout = (RelativeLayout) group_detail_camera.getChildAt(i);
					ImageView video_flag_image = (ImageView) reLayout.getChildAt(1);
					ImageView dynamic_image = (ImageView) reLayout.getChildAt(0);
					dynamic_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if (i < albumlist.size()) {
						reLayout.setVisibility(View.VISIBLE);
						int type = JSONHelper.getInt(albumlist.get(i), "type");
						String uuid = JSONHelper.getString(albumlist.get(i), "uuid");
						// An album entry of type 2 shows the video flag over its cover.
						if (type == 2) {
							video_flag_image.setVisibility(View.VISIBLE);
						} else {
							video_flag_image.setVisibility(View.GONE);
						}
						String photoUrl = FileUtility.getFileURL(uuid, 2);
						ImageLoaderUtil.loadImage(dynamic_image, null, new String[] { photoUrl });
					} else {
						// INVISIBLE instead of GONE keeps empty slots taking up space, so the
						// covers keep their positions.
						reLayout.setVisibility(View.INVISIBLE);
					}
				}
			} else {
				aq.id(R.id.group_detail_camera_rl).gone();
			}
			// 群组成员
			memberlist = (ArrayList<String>) groupInfo.getListUsers();
			if (memberlist != null && memberlist.size() > 0) {
				aq.id(R.id.group_detail_member_rl).visible();
				int size = memberlist.size();
				// Removing index 6 again and again trims the list to six entries. For example,
				// size 9 runs the loop three times, and each pass drops whatever is then at index
				// 6.
				if (size > 6) {
					for (int i = 6; i < size; i++) {
						memberlist.remove(6);
					}
				}
				// Grid width is the screen width minus 14 minus px2dip of 30, split into six
				// columns with the fraction dropped. For example, a width of 605 gives columns of
				// 100 (100.83 truncated); the same size is passed to the adapter for the avatars.
				int gridW = UIHelper.getScreenWidth(context) - 14 - UIHelper.px2dip(context, 30);

				int itemW = (int) (gridW / 6.0f);

				group_detail_member_grid.setNumColumns(6);
				group_detail_member_grid.setColumnWidth(itemW);

				GroupDetailMemberAdapter normalAdapter = new GroupDetailMemberAdapter(context, memberlist);
				normalAdapter.setImageSize(itemW);
				group_detail_member_grid.setAdapter(normalAdapter);
			} else {
				aq.id(R.id.group_detail_member_rl).gone();
			}

			// 简介
			aq.id(R.id.group_detail_intro_rl).visible();
			if (StringUtility.isNotBlank(groupInfo.getIntro())) {
				aq.id(R.id.group_detial_intro).text(groupInfo.getIntro());
			}
			// 公告
			aq.id(R.id.group_detail_notice_rl).visible();
			if (StringUtility.isNotBlank(groupInfo.getNotice())) {
				aq.id(R.id.group_detial_notice).text(groupInfo.getNotice());
			}
			// 加入条件
			aq.id(R.id.group_detail_admittance_rl).visible();
			if (StringUtility.isNotBlank(groupInfo.getAdmittance())) {
				aq.id(R.id.group_detial_admittance).text(groupInfo.getAdmittance());
			}

			// Only identity 2 gets the edit icons, and they are bound to detailClick here rather
			// than in setListener.
			if (my_identity == 2) {
				aq.id(R.id.group_detial_intro_editiv).visible();
				aq.id(R.id.group_detial_notice_editiv).visible();
				aq.id(R.id.group_detial_admittance_editiv).visible();
				aq.id(R.id.group_detial_intro_editiv).clicked(this, clickMethod);
				aq.id(R.id.group_detial_notice_editiv).clicked(this, clickMethod);
				aq.id(R.id.group_detial_admittance_editiv).clicked(this, clickMethod);
			} else {
				aq.id(R.id.group_detial_intro_editiv).gone();
				aq.id(R.id.group_detial_notice_editiv).gone();
				aq.id(R.id.group_detial_admittance_editiv).gone();
			}

			// 底部按钮显示
			aq.id(R.id.group_detail_joingroup_btn).visible();// 加入群组按钮
			btnApplySet();
		}
	}

	/**
	 * Chooses the bottom controls from the local row for groupid. State 2 shows the notification
	 * switch, the quit button and the alias row. Otherwise, if num is at least maxnum, the join
	 * button is replaced by the applying button with the "full" text; if not, the join button is
	 * shown. With no row at all, the same full-or-join check applies.
	 */
	private void btnApplySet() {
		mUserGroupAdapter.open();
		UserGroup userGroup = mUserGroupAdapter.queryUserGroupById(groupid);
		if (userGroup != null) {
			if (userGroup.getState() == 2) {
				aq.id(R.id.group_detail_alreadyin_rl).visible();// 消息通知设置的布局加载
				aq.id(R.id.group_detail_joingroup_btn).gone();
				aq.id(R.id.group_detail_quit_btn).visible();
				aq.id(R.id.group_detail_applying_btn).gone();
				receiveMsgBtn = (SwitchButton) aq.id(R.id.group_detial_receivemsg_switchbtn).getView();
				mUserGroupAdapter.open();
				// Reads the saved notification setting again and uses it as both the current and
				// the confirmed value.
				receiveMsg = mUserGroupAdapter.queryUserGroupById(groupid).getConfig();
				preReceiveMsg = receiveMsg;
				mUserGroupAdapter.close();
				receiveMsgBtn.setSwitchState(receiveMsg == 1);
				receiveMsgBtn.setOnSwitchListener(new SwitchButton.OnSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						receiveMsg = isSwitchOn ? 1 : 0;
						// A request is sent only when the new value differs from the confirmed
						// one. The progress dialog opened here is closed by mHandler or by
						// configGroupChat's catch block.
						if (preReceiveMsg != receiveMsg) {
							ProgressDialogUtil.showStyle2Progerss(context);
							configGroupChat();
						}
					}
				});
				// 我的备注
				aq.id(R.id.group_detail_myremarks_rl).visible();
				if (StringUtility.isNotBlank(myAlias)) {
					aq.id(R.id.group_detial_myremarks_tv1).text(myAlias);
				}
			} else if (groupInfo.getNum() >= groupInfo.getMaxnum()) {// 群组人数已满
				aq.id(R.id.group_detail_joingroup_btn).gone();
				aq.id(R.id.group_detail_quit_btn).gone();
				aq.id(R.id.group_detail_applying_btn).visible();
				aq.id(R.id.group_detail_applying_btn).text(getResources().getString(R.string.group_detail_applyjoin_full));
			} else {
				aq.id(R.id.group_detail_joingroup_btn).visible();
				aq.id(R.id.group_detail_quit_btn).gone();
				aq.id(R.id.group_detail_applying_btn).gone();
			}
		} else {
			if (groupInfo.getNum() >= groupInfo.getMaxnum()) {// 群组人数已满
				aq.id(R.id.group_detail_joingroup_btn).gone();
				aq.id(R.id.group_detail_quit_btn).gone();
				aq.id(R.id.group_detail_applying_btn).visible();
				aq.id(R.id.group_detail_applying_btn).text(getResources().getString(R.string.group_detail_applyjoin_full));
			} else {
				aq.id(R.id.group_detail_joingroup_btn).visible();
				aq.id(R.id.group_detail_quit_btn).gone();
				aq.id(R.id.group_detail_applying_btn).gone();
			}
		}
		mUserGroupAdapter.close();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int doneCode = msg.arg1;
			if (msg.what == Command.ID_getGroupInfo) {// 获取群组详细信息
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// The server copy replaces the intent copy, so later edits, shares and quits
					// use the fresh fields.
					groupInfo = (GroupInfo) msg.obj;
					setInfoToView(false);
					// For non-members, scrolls the page to the bottom. It is posted so it runs
					// after this message, once the redrawn views are in place.
					if (!isJoinGroup()) {// 判断是否已经加入群并做相应的布局
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								((GroupDetailScrollView) findViewById(R.id.group_detail_scrollview)).fullScroll(View.FOCUS_DOWN);
							}
						});
					}

				} else {
					String doneMsg = (String) msg.obj;
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(context, doneMsg);
					}
				}
			} else if (msg.what == Command.ID_sendQuitGroup) {// 退出群
				if (doneCode == Constants.DONECODE_SUCCESS) {// 退群成功
					// After the server confirms, removes the local membership row and the group's
					// stored messages. It then either opens GroupChatActivity with from=1, when
					// this screen was opened with from=1, or returns RESULT_OK.
					UIHelper.showToast(context, getResources().getString(R.string.group_detail_quit_success) + groupInfo.getGroupname());
					// 更改用户群表状态
					mUserGroupAdapter.open();
					mUserGroupAdapter.removeUserGroup(SysInfo.getUserid(), groupid);
					mUserGroupAdapter.close();
					deleteMessage();
					if (getIntent().hasExtra("from") && getIntent().getIntExtra("from", -1) == 1) {
						Intent intent = new Intent(context, GroupChatActivity.class);
						intent.putExtra("from", 1);
						startActivity(intent);
						finish();
					} else {
						setResult(RESULT_OK);
						finish();
					}
				}
			} else if (msg.what == Command.ID_configGroupChat) {
				// Closed before the done code is checked, so the dialog goes away on both success
				// and failure.
				ProgressDialogUtil.closeDefalutProgerss();
				if (doneCode == Constants.DONECODE_SUCCESS) {// 设置成功
					// On success the requested value becomes the confirmed one and is saved
					// locally; on failure the switch goes back to the confirmed value.
					preReceiveMsg = receiveMsg;
					mUserGroupAdapter.open();
					mUserGroupAdapter.updateGroupChatConfig(SysInfo.getUserid(), groupid, receiveMsg);
					mUserGroupAdapter.close();
					UIHelper.showToast(context, R.string.group_set_successtip);
				} else {
					receiveMsgBtn.setSwitchState(preReceiveMsg == 1);
					UIHelper.showToast(context, R.string.group_set_failtip);
				}
			} else if (msg.what == Command.ID_complainGroup) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					UIHelper.showToast(context, getResources().getString(R.string.group_detail_setting_report_success));
				}
			} else if (msg.what == Constants.REQUEST_TIME_OUT && msg.arg1 == Constants.DONECODE_FAILED_NETWORK) {
				UIHelper.showToast(context, R.string.network_disabled);
				if (groupRequest == Command.ID_configGroupChat) {
					ProgressDialogUtil.closeDefalutProgerss();
					receiveMsgBtn.setSwitchState(preReceiveMsg == 1);
				}
			}
		}

	};

	private void queryDetailInfo() {
		// Recorded before sending so the timeout branch of mHandler knows which request failed.
		groupRequest = Command.ID_getGroupInfo;
		try {
			mGroupRequest.getGroupInfo(groupid, mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	private void sendQuitGroup() {
		groupRequest = Command.ID_sendQuitGroup;
		try {
			// Sends the group name and the current user's name with the quit request; the result
			// comes back under ID_sendQuitGroup.
			mGroupRequest.sendQuitGroup(groupid, groupInfo.getGroupname(), userInfo.getUsername(), mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	private void configGroupChat() {
		groupRequest = Command.ID_configGroupChat;
		try {
			// If sending fails at once, the progress dialog and switch are restored here, because
			// no reply will reach mHandler.
			mGroupRequest.configGroupChat(SysInfo.getUserid(), groupid, receiveMsg, mHandler);
		} catch (NetworkException e) {
			ProgressDialogUtil.closeDefalutProgerss();
			receiveMsgBtn.setSwitchState(preReceiveMsg == 1);
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	/**
	 * Runs on a new thread. It builds an HTML log of the group chat, uploads it with the shown
	 * header values, and only when the upload reports success sends the complaint with the
	 * returned uuid. A JSON parse failure is only printed, so no complaint is sent.
	 */
	private void complainGroup(final int type) {
		Runnable reportRun = new Runnable() {
			@Override
			public void run() {
				try {
					InputObject bs = getReportContent();
					HashMap<String, String> headerParams = new HashMap<String, String>();
					headerParams.put("restype", "4");
					headerParams.put("src", "51");
					JSONObject ret = wsReq.uploadSinglefile(bs, headerParams);
					int donecode = ret.getInt("doneCode");
					if (donecode == Constants.DONECODE_SUCCESS) {
						String uuid = ret.getString("uuid");
						groupRequest = Command.ID_complainGroup;
						mGroupRequest.complainGroup(groupid, type, uuid, mHandler);
					}
				} catch (NetworkException e) {
					UIHelper.showToast(context, R.string.network_disabled);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(reportRun).start();
	}

	// Escapes chat text before it is embedded in the report HTML
	private static String escapeHtml(String text) {
		// A null input stays null, which String.format then prints as "null".
		return text == null ? null : TextUtils.htmlEncode(text);
	}

	/**
	 * Fills the div template's three placeholders with the sender name, the raw ltime number and
	 * the content, for each text message stored before the current time. The page is written out
	 * through StreamUtil and read back as the upload payload.
	 */
	private InputObject getReportContent() {
		StringBuffer htmlBuffer = new StringBuffer();
		String htmlstart = "<head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head> <body>";
		String htmlend = "</body>";
		htmlBuffer.append(htmlstart);
		String div = "<div class='log-div'>" + "<ul>" + "<li>" + "<div class='log-time'>" + "<span class='fl'>%s</span>" + "<span class='fr fs13'> %s</span>" + "<div class='cl'></div>" + "</div>" + "<div class='log-info'>" + "<p>" + "<font >%s</font>" + "</p>" + "</div>" + "</li>" + "</ul>" + "</div>";
		groupMessageAdapter.open();
		List<GroupChatEntity> chatList = groupMessageAdapter.queryMessageBefore(groupid, SysInfo.getCurrentLTime(), -1L);
		groupMessageAdapter.close();
		for (int i = 0; i < chatList.size(); i++) {
			// only text messages go into the report
			if (chatList.get(i).getType() == 0) {
				// The sender name goes through unicode2UTF before escaping, and both user-supplied
				// fields are HTML-escaped, so markup in a chat message appears as text in the
				// report.
				String formatDiv = String.format(div, escapeHtml(UserHelper.unicode2UTF(chatList.get(i).getUsername())), String.valueOf(chatList.get(i).getLtime()), escapeHtml(chatList.get(i).getContent()));
				htmlBuffer.append(formatDiv);
			}
		}
		htmlBuffer.append(htmlend);
		StreamUtil.writeStrToHtml(htmlBuffer.toString());
		return StreamUtil.readHtmlToInputStream();
	}
}
