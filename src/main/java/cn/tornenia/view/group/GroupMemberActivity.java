/*
 * Lists the members of one group and, depending on the launching intent, lets the user do one of
 * four things with a member: open their space, pick them to @ in chat, send them an activity
 * invite, or promote them after a confirm dialog. Cached members from the local database are shown
 * first. A server query then runs, keyed by a per-group version kept in shared preferences, and
 * its success reloads the list from the database. memberlist holds the members kept after
 * removeManager, showlist is the sex-filtered subset the adapter displays, and mHandler routes
 * each network reply by msg.what.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.GroupMemberAdapter;
import cn.tornenia.entity.ShareInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.group.adapter.GroupMemberListAdapter;
import cn.tornenia.view.group.interf.GroupInitable;
import cn.tornenia.view.myview.UserSpaceActivity;
import cn.tornenia.view.party.service.PartyDynamicService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMemberActivity extends BaseActivity implements GroupInitable {

	private Context context;
	private ListView group_member_list;
	private GroupMemberListAdapter adapter;
	/**
	 * Members loaded from the database minus those removeManager drops; every filter in update
	 * starts from this list.
	 */
	private List<GroupMember> memberlist;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
	 * the same reference, and notifyDataSetChanged must follow each change.
	 */
	private List<GroupMember> showlist;
	private GroupRequest mGroupRequest = (GroupRequest) ApplicationContext
			.getBean("groupRequest");
	private long groupid;
	/**
	 * True when launched to pick a member to @; the chosen name is returned as the result instead
	 * of opening a profile.
	 */
	private boolean isAt = false;
	private ActivityRequest activityRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
	/**
	 * Non-null when launched to invite a member to an activity; its userid is set on each tap and
	 * it is cleared after a successful invite.
	 */
	private ActivityInvite activityInvite;
	/**
	 * Member last tapped in the @/invite branch; the invite reply reads it to build the share
	 * text, so it must stay set until that reply arrives.
	 */
	private GroupMember member;
	private String groupname;

	/**
	 * These equal the item indexes of R.array.select_sex_array and the switch cases in update; the
	 * female and male values also match the getSex() values update compares against.
	 */
	private final int SEX_FEMALE = 0;
	private final int SEX_MALE = 1;
	private final int SEX_ALL = 2;
	/**
	 * When true, taps on other members offer promotion, and removeManager strips the current user
	 * and type-1 members from the list.
	 */
	private boolean isSetSecretary = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, which attaches the adapter to the ListView that
		// initView finds, and setListener needs the intent flags that initData reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		initView();
		initData();
		setListener();
		// 从服务器获取群成员数据
		queryGroupUserList();
	}

	/**
	 * Alert for a refused promotion; it cannot be cancelled, so the only exit is OK, which returns
	 * result code 1027 to the caller and closes the screen.
	 */
	private void showDialogNoPermission(String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.lb_alert)
				.setMessage(msg)
				.setPositiveButton(R.string.lb_OK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								setResult(1027);
								finish();
							}
						}).create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 初始化数据
	 */
	@Override
	public void initData() {
		context = this;
		isSetSecretary = getIntent().getBooleanExtra("isSetSecretary", false);
		// getExtras() is read directly, so the launching intent must carry extras; groupid keys
		// both the database query and the version preference.
		groupid = getIntent().getExtras().getLong("groupid");
		groupname = getIntent().getStringExtra("groupname");
		isAt = getIntent().getBooleanExtra("isAt", false);
		activityInvite = (ActivityInvite) getIntent().getSerializableExtra("activityInvite");
		showlist = new ArrayList<GroupMember>();
		memberlist = new ArrayList<GroupMember>();
		adapter = new GroupMemberListAdapter(context, showlist);
		group_member_list.setAdapter(adapter);
		// 加载本地数据
		List<GroupMember> _list = loadDataFromDb(groupid);
		// With no cached members, the stored version for this group is reset to 0, so the server
		// query onCreate issues next sends version 0; otherwise the cache is shown at once with no
		// filter.
		if (_list.size() == 0) {
			SharedPreferencesUtility.putInt(
					Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, 0);
		} else {
			memberlist.addAll(_list);
			removeManager();
			showlist.addAll(memberlist);
			update(SEX_ALL);
		}
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initView() {
		group_member_list = (ListView) findViewById(R.id.group_member_list);
		// 标题
		aq.id(R.id.view_head_title).text(
				getResources().getString(R.string.lb_group_member_title));
	}

	/**
	 * 设置监听
	 */
	@Override
	public void setListener() {
		
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		aq.id(R.id.view_head_more).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String[] items = getResources().getStringArray(R.array.select_sex_array);
				CustomAlert.showAlert(context, context
						.getString(R.string.lb_alert_title), items, null,
						new CustomAlert.OnAlertSelectId() {

							@Override
							public void onClick(int whichButton) {
									// Only indexes 0 to 2 change the view; any other value keeps
									// the current filter. For example, choosing index 1 calls
									// update(SEX_MALE) and shows only members whose getSex() is 1.
									if(whichButton >= SEX_FEMALE && whichButton <= SEX_ALL){
											update(whichButton);
									}
							}
						}, null);
			}
		});
		
		// Outside invite and @ mode, taps only open a member's space or, in promotion mode, offer
		// promotion; the return keeps the invite/@ listener below from replacing these listeners.
		if ((activityInvite == null) && !isAt) {
			if(isSetSecretary){
				group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						GroupMember member = (GroupMember) adapter.getItem(position);
						long userid =member.getUserInfo().getUserid();
						LogUtil.error("GroupMemberActivity", "userid>>>>"+userid);
						// Promotion is offered only for other members whose type is not 1; tapping
						// yourself or a type-1 member opens that member's space instead. The
						// dialog names the member by alias if set, else by username, wrapped in
						// brackets.
						if (SysInfo.getUserid() != userid&&member.getType()!=1) {
							String s = "";
							if (StringUtility.isBlank(member.getAlias())) {
								s = member.getUserInfo().getUsername();
							} else {
								s = member.getAlias();
							}
							showDialog(String.format(
									getResources().getString(
											R.string.group_editmember_up), "【"+s+"】"),member.getUserInfo());
						} else{
							Intent intent = new Intent(context,UserSpaceActivity.class);
							intent.putExtra("userid", userid);
							context.startActivity(intent);
						} 
					}
				});
			}else{
				group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						GroupMember member = (GroupMember) adapter.getItem(position);
						long userid =member.getUserInfo().getUserid();
							Intent intent = new Intent(context,UserSpaceActivity.class);
							intent.putExtra("userid", userid);
							context.startActivity(intent);
						}
				});
			}
			return;
		}
		
		// Reached when activityInvite is non-null or isAt is true; @ mode is checked first, so
		// with both set a tap picks a name rather than sending an invite.
		group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				member = (GroupMember) adapter.getItem(position);
				long userid = member.getUserInfo().getUserid();
				LogUtil.error("GroupMemberActivity", "userid>>>>"+userid);
				if (isAt) {
					if (SysInfo.getUserid() == userid) {
						UIHelper.showToast(GroupMemberActivity.this, "您不能@自己");
					} else {
						Intent intent = new Intent();
						if(StringUtility.isBlank(member.getAlias())){
							// The result carries the alias when present, else the username, passed
							// through UserHelper.unicode2UTF, and the screen then closes with
							// RESULT_OK.
							intent.putExtra("userName",
								    UserHelper.unicode2UTF(member.getUserInfo().getUsername()));	
						}else{
							intent.putExtra("userName",
								    UserHelper.unicode2UTF(member.getAlias()));	
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					if (SysInfo.getUserid() == userid) {
						UIHelper.showToast(GroupMemberActivity.this, "您不能邀请自己");
					} else {
						// The shared invite object is retargeted at the tapped user before
						// sending; its reply is handled under Command.ID_sendActivityInvite.
						activityInvite.setUserid(userid);
						sendActivityInvite();
					}
				}
			}

		});
	}
    /**
     * Iterates over a copy so that removing from memberlist inside the loop does not shift the
     * indexes being read; does nothing unless isSetSecretary is true.
     */
    private void removeManager(){
		if(isSetSecretary){
			List<GroupMember> membersCopy = new ArrayList<GroupMember>();
			membersCopy.addAll(memberlist);
			int size = membersCopy.size();
			for(int i = 0;i<size;i++){
				if(SysInfo.getUserid() == membersCopy.get(i).getUserInfo().getUserid()||membersCopy.get(i).getType()==1){
					memberlist.remove(membersCopy.get(i));
				}
			}
		}
	}
	/**
	 * Confirm dialog for promotion; OK sends the request for the given user, Cancel does nothing,
	 * and touches outside the dialog do not close it.
	 */
	private void showDialog(String content,final UserInfo userInfo)
	{
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.about)
		.setMessage(content)
		.setNegativeButton(R.string.lb_CANCEL, null)
		.setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface arg0, int arg1) {
				setMemberToSecretary(userInfo);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	/**
	 * 本地数据加载
	 * 
	 * @param groupid
	 */
	private List<GroupMember> loadDataFromDb(long groupid) {
		// Opens the database adapter only for this one query and closes it before returning, so
		// each call is its own open/close pair.
		GroupMemberAdapter dbMemberAdapter = new GroupMemberAdapter(this);
		dbMemberAdapter.open();
		List<GroupMember> list = dbMemberAdapter.queryGroupList(groupid);
		dbMemberAdapter.close();
		return list;
	}

	/**
	 * 更新列表
	 * 
	 * @param whichButton
	 */
	private void update(int whichButton) {
		// Each case rebuilds showlist from memberlist rather than from showlist, so switching from
		// female to male still finds every male member. Values outside 0 to 2 change nothing.
		switch (whichButton) {
		case SEX_FEMALE:
			showlist.clear();
			for (int i = 0; i < memberlist.size(); i++) {
				if (memberlist.get(i).getUserInfo().getSex() == 0) {
					showlist.add(memberlist.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case SEX_MALE:
			showlist.clear();
			for (int i = 0; i < memberlist.size(); i++) {
				if (memberlist.get(i).getUserInfo().getSex() == 1) {
					showlist.add(memberlist.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			break;
		case SEX_ALL:
			showlist.clear();
			showlist.addAll(memberlist);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 邀请用户参加活动
	 */
	private void sendActivityInvite() {
		try {
			activityRequest.sendActivityInvite(activityInvite, mHandler);
		} catch (NetworkException e) {
			e.printStackTrace();
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	/**
	 * 获取群用户信息
	 * 
	 */
	private void queryGroupUserList() {
		// The request body holds groupid and the locally stored version for that group, 0 if none
		// is stored; the AsynRequest carries groupid back with the reply.
		try {
			WSRequest wsRequest = (WSRequest) ApplicationContext
					.getBean("wsRequest");
			JSONObject body = new JSONObject();
			int localVersion = SharedPreferencesUtility.getInt(
					Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, 0);
			JSONHelper.putLong(body, "groupid", groupid);
			JSONHelper.putInt(body, "version", localVersion);
			wsRequest.excute(new HttpCMParameter("/service/excute",
					10513,
					new AsynRequest(mHandler, groupid), HttpMethod.POST, body));
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	private void setMemberToSecretary(UserInfo userInfo) {
		try {
			// The promotion request passes the value 1, and the success branch writes the same
			// value 1 to the member's local row; the AsynRequest carries the userid that the reply
			// handler reads from msg.obj.
			mGroupRequest.sendPromoteGroupUser(userInfo.getUserid(),userInfo.getUsername(),groupid, groupname, 1, new AsynRequest(
					mHandler, userInfo.getUserid()));
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}

	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the done code for every reply; msg.what selects which request the reply
			// answers.
			int doneCode = msg.arg1;

			// 群用户信息
			if (msg.what == Command.ID_queryGroupUserList) {
				if (doneCode == Constants.DONECODE_SUCCESS) {
					// On success the list is reloaded from the database rather than taken from the
					// message; update(SEX_ALL) then rebuilds showlist from the pruned memberlist,
					// which drops any sex filter.
					List<GroupMember> _list = loadDataFromDb(groupid);
					memberlist.clear();
					memberlist.addAll(_list);
					removeManager();
					showlist.clear();
					showlist.addAll(_list);
					adapter.notifyDataSetChanged();
					update(SEX_ALL);
				}
			} else if (msg.what == Command.ID_sendActivityInvite) {
				// 活动邀请回应
				if (doneCode == Constants.DONECODE_SUCCESS) {
					//活动发布成功则关闭相关的界面（发布活动里面）
					if(AltaNorApplication.activity != null){
						// GroupMineActivity stores itself in this shared field, so a successful
						// invite closes that group list too and clears the reference.
						AltaNorApplication.activity.finish();
						AltaNorApplication.activity = null;
					}
					UIHelper.showToast(GroupMemberActivity.this, "邀请发送成功");
					// The share text names the invitee and the activity and is posted to this
					// group as a message; the caller then gets RESULT_OK with invite=true.
					String content = "我邀请了"+member.getUserInfo().getUsername()+"加入了"+activityInvite.getActivityname()+"，快来和我们一起报名参加吧！";
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setContent(content);
					shareInfo.setType(62);
					shareInfo.setResource(activityInvite.getBlogo());
					shareInfo.setInfoid(activityInvite.getActivityid());
					PartyDynamicService service = new PartyDynamicService(GroupMemberActivity.this);
					service.sendGroupMessage(groupid, shareInfo, true);
	
					Intent intent = new Intent();
					intent.putExtra("invite", true);
					setResult(RESULT_OK, intent);
					activityInvite=null;
					finish();
				} else {
					UIHelper.showToast(GroupMemberActivity.this, "邀请发送失败");
				}
			 } else if (msg.what == Command.ID_sendPromoteGroupUser) {
				// On success and on the generic failure branch, a non-blank doneMsg is shown as a
				// toast; code 105201 instead shows it in the no-permission dialog.
				String doneMsg = msg.getData().getString("doneMsg");
				if (doneCode == Constants.DONECODE_SUCCESS) {
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(context, doneMsg);
					}
					// msg.obj is unboxed to long; it is the userid given to AsynRequest in
					// setMemberToSecretary.
					long userid = (Long) msg.obj;
					GroupMemberAdapter dbMemberAdapter = new GroupMemberAdapter(
							context);
					dbMemberAdapter.open();
					dbMemberAdapter.updateGroupMember(groupid, userid, 1);
					dbMemberAdapter.close();
					setResult(RESULT_OK);
					finish();
				}else if(doneCode == 105201){
					showDialogNoPermission(doneMsg);
				} else {
					if (StringUtility.isNotBlank(doneMsg)) {
						UIHelper.showToast(context, doneMsg);
					}
				}
			}
		}
	};

}
