/*
 * Shows and manages the members of one group, whose id and name come from the launching intent.
 * Members are read from a local table through GroupMemberAdapter, filtered by sex in update, and
 * regrouped by convertList into managers, secretaries, an optional set-secretary row and plain
 * members before they reach the list adapter. The network calls (version check, promote, remove
 * and server-side sort) reply on mHandler. On success the handler writes the change to the local
 * table and rebuilds the list through refreshListManager. selectWhich decides whether that rebuild
 * reads the table or asks the server to sort again.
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

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UIHelper;
import cn.tornenia.db.GroupMemberAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.party.R;
import cn.tornenia.view.BaseActivity;
import cn.tornenia.view.component.CustomAlert;
import cn.tornenia.view.group.adapter.GroupEditMemberListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 群管理界面
 *
 */
public class GroupEditMemberActivity extends BaseActivity {

	/**
	 * showlist holds the members that pass the current sex filter, and memberlist holds every
	 * member loaded from the table; refreshListWithDb and initData refill both together.
	 */
	private List<GroupMember> showlist;
	private List<GroupMember> memberlist;
	private Context context;
	private ListView group_member_list;
	private long groupid;
	private String groupname;
	private GroupMemberAdapter groupMemberAdapter;
	
	/**
	 * Sort keys from a string array resource; selectWhich is used as an index into it, and
	 * managerSelect only ever stores 0 to 3.
	 */
	private String[] orderbys;
	
	private final String TAG = GroupEditMemberActivity.class.getSimpleName();
	private GroupRequest mGroupRequest = (GroupRequest)ApplicationContext.getBean("groupRequest");
	/**
	 * Passed to update to mean no sex filter; other values are compared directly with
	 * UserInfo.getSex.
	 */
	private final int SEX_ALL = 2;
	/**
	 * Negative user id that marks the placeholder row convertList inserts; onItemClick recognises
	 * that row by this id.
	 */
	private final int SET_SECRETARY_LINE = -2;
	
	/**
	 * Identity codes returned by getUserIdentity: member type 2 maps to MANAGER, 1 to SECRETARY,
	 * and any other type to MEMBER_OR_NOIN.
	 */
	private final int MANAGER = -1;
	private final int SECRETARY = -2;
	private final int MEMBER_OR_NOIN = -3;
	
	
	private GroupEditMemberListAdapter adapter;
	// 当前用户的身份
	private int my_identity = -3;
	
	// -1表示不排序，从数据库读取
	private int selectWhich = -1;
	
	/**
	 * Dispatches on msg.what; msg.arg1 carries the done code and msg.obj the payload, which for
	 * promote and remove is the user id that was given to AsynRequest.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			final int doneCode = msg.arg1;
			
			if(msg.what == Command.ID_sortGroupUserList){
				if(doneCode == Constants.DONECODE_SUCCESS){
					msg.getData().getInt("orderby");
					
					List<GroupMember> _list = (List<GroupMember>)msg.obj;
					// convertList keeps the server's order within each role group.
					_list = convertList(_list);
					
					// 判断身份，从而改变标题栏显示
					GroupMemberAdapter dbMemberAdapter = new GroupMemberAdapter(context);
					dbMemberAdapter.open();
					// 该群当前用户的身份
					int type = dbMemberAdapter.getGroupMemberType(groupid,SysInfo.getUserid());
					dbMemberAdapter.close();
					my_identity = getUserIdentity(type);
					setViewMore(my_identity);
					
					adapter.updateData(_list, my_identity,selectWhich);
				}
				
				// The message is shown whether or not the sort succeeded.
				String doneMsg = msg.getData().getString("doneMsg");
				if(StringUtility.isNotBlank(doneMsg)){
					UIHelper.showToast(context, doneMsg);
				}
				
			}else if(msg.what == Command.ID_queryGroupUserList){
				if(doneCode == Constants.DONECODE_SUCCESS){
					// Success here means the local member table now matches the server, so the
					// list is rebuilt, keeping any chosen sort.
					refreshListManager();
				}
			}else if(msg.what == Command.ID_sendPromoteGroupUser){
				String doneMsg = msg.getData().getString("doneMsg");
				// Success updates the table and rebuilds the list, the permission-refused code
				// opens a blocking dialog that reloads, and any other code only shows its message.
				if(doneCode == Constants.DONECODE_SUCCESS){
					if(StringUtility.isNotBlank(doneMsg)){
						UIHelper.showToast(context, doneMsg);
					}
					// Unboxes the user id that sendPromoteGroupUser passed to AsynRequest.
					long userid =(Long)msg.obj;
					// 更新数据库
					groupMemberAdapter.open();
					// Stores type 0 for the user, the same value getMemberList groups as a plain
					// member.
					groupMemberAdapter.updateGroupMember(groupid, userid, 0);
					groupMemberAdapter.close();
					refreshListManager();
				}else if(doneCode == 105201){
					// 不可以对创建者或权限大的人操作
					showDialogNoPermission(doneMsg);
				}else if(StringUtility.isNotBlank(doneMsg)){
					UIHelper.showToast(context, doneMsg);
				}
				
			}else if(msg.what == Command.ID_sendRemoveGroupUser){
				String doneMsg = msg.getData().getString("doneMsg");
				if(doneCode == Constants.DONECODE_SUCCESS){
					
					if(StringUtility.isNotBlank(doneMsg)){
						UIHelper.showToast(context, doneMsg);
					}

					long userid = (Long)msg.obj;
					// 更新数据库
					groupMemberAdapter.open();
					// Deleting the row means the rebuilt list no longer shows the member.
					groupMemberAdapter.deleteGroupMember(groupid, userid);
					groupMemberAdapter.close();
					refreshListManager();
				}else if(doneCode == 105111){
					// 不可以对创建者或权限大的人操作
					showDialogNoPermission(doneMsg);
				}else if(StringUtility.isNotBlank(doneMsg)){
					UIHelper.showToast(context, doneMsg);
				}
				
			}
		}
	};
	/**
	 * The dialog cannot be dismissed by back, and its OK button reruns queryGroupUserList so the
	 * local table is brought back in line with the server after a refused change.
	 */
	private void showDialogNoPermission(String msg){
		AlertDialog dialog=new AlertDialog.Builder(context).setTitle(R.string.lb_alert).setMessage(msg).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// 那就重新加载
				queryGroupUserList();
			}
		}).create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * With selectWhich at -1 (no sort chosen) the list is rebuilt from the table; otherwise the
	 * last sort is requested again, e.g. selectWhich 2 sends orderbys[2] and the result arrives as
	 * ID_sortGroupUserList.
	 */
	private void refreshListManager(){
		if(selectWhich==-1){
			refreshListWithDb();
		}else{
			sortGroupUserList(orderbys[selectWhich]);
		}
	}
	/**
	 * Both lists are replaced and update shows all sexes, so an earlier sex filter is dropped.
	 */
	private void refreshListWithDb(){
		// 本地群成员与服务器群成员一致了，刷新应用群成员列表
		List<GroupMember> _list = loadDataFromDb(groupid);
		memberlist.clear();
		memberlist.addAll(_list);
		showlist.clear();
		showlist.addAll(_list);
		update(SEX_ALL);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_member);
		// Order matters: initView finds the ListView that initData attaches the adapter to,
		// setListener reads that adapter on item clicks, and the query runs last so its reply
		// finds the lists and adapter already built.
		initView();
		initData();
		setListener();
		// 查询群成员列表与服务器是否一致
		queryGroupUserList();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        // Request code 0 is the set-secretary screen started from onItemClick; RESULT_OK rebuilds
        // from the current data, while result code 1027 triggers a full recheck with the server.
        if(requestCode == 0){
        	if(resultCode==RESULT_OK){
        		refreshListManager();
        	}else if(resultCode==1027){
        		queryGroupUserList();
        	}
        }
	}
	private View.OnClickListener editClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row view's tag holds its GroupMember. The alias is shown when set, else the
			// username. Type 1 rows use the group_editmember_down text, type 0 rows the
			// group_editmember_remove text, and other types open no dialog.
			GroupMember member = (GroupMember)v.getTag();
			UserInfo userInfo = member.getUserInfo();
			int type = member.getType();
			String showname ;
			if(StringUtility.isBlank(member.getAlias())){
				showname = userInfo.getUsername();
			}else{
				showname = member.getAlias();
			}
			if(type==1){
				
				// The name is wrapped in the CJK lenticular brackets U+3010 and U+3011 before
				// being formatted into the message.
				showDialog(String.format(getResources().getString(R.string.group_editmember_down), "\u3010" + showname + "\u3011"), type, userInfo);
			}else if(type==0){
				
				showDialog(String.format(getResources().getString(R.string.group_editmember_remove), "\u3010" + showname + "\u3011"), type, userInfo);
			}
		}
	};

	/**
	 * On OK, type 1 calls sendPromoteGroupUser and type 0 calls sendRemoveGroupUser; Cancel does
	 * nothing.
	 */
	private void showDialog(String content,final int type,final UserInfo userInfo){
		Dialog dialog=new AlertDialog.Builder(context).setTitle(R.string.about).setMessage(content).setNegativeButton(R.string.lb_CANCEL, null).setPositiveButton(R.string.lb_OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(type==1){
					sendPromoteGroupUser(userInfo);
				}else if(type==0){
					sendRemoveGroupUser(userInfo.getUserid());
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	private void initData() {
		context = this;
		orderbys = context.getResources().getStringArray(R.array.array_group_manager_select_orderby);
		groupMemberAdapter = new GroupMemberAdapter(context);
		// The launching intent must carry the groupid and groupname extras.
		groupid = getIntent().getExtras().getLong("groupid");
		groupname = getIntent().getExtras().getString("groupname");
		showlist = new ArrayList<GroupMember>();
		memberlist = new ArrayList<GroupMember>();
		adapter = new GroupEditMemberListAdapter(context, showlist);
		adapter.setEditClickListener(editClickListener);
		group_member_list.setAdapter(adapter);
		// 从数据库拿到数据转给memberlist
		List<GroupMember> _list = loadDataFromDb(groupid);
		// With no local rows the stored version is reset, so the next query sends version 0
		// instead of a stale one. The preference key is per group.
		if(_list.size()==0){
			// 表示没有群成员的信息，那么群成员版本置为0
			SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, 0);
		}else{
			memberlist.addAll(_list);
			showlist.addAll(_list);
			update(SEX_ALL);
		}
		
	}

	private void initView(){
		group_member_list = (ListView)findViewById(R.id.group_member_list);
		aq.id(R.id.view_head_title).text(getResources().getString(R.string.lb_group_member_title));
	}
	private void setListener(){
		aq.id(R.id.view_head_back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		aq.id(R.id.view_head_more).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				memberSelect();
			}
		});
		aq.id(R.id.view_head_more_tv).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				managerSelect();
			}
		});
		
		group_member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				GroupMember member = (GroupMember)adapter.getItem(position);
				// Only the placeholder row reacts to clicks; it opens GroupMemberActivity in
				// set-secretary mode with request code 0, whose result onActivityResult handles.
				if(member.getUserInfo().getUserid()==SET_SECRETARY_LINE){
					// 进入设置秘书页面
					Intent intent = new Intent(context,GroupMemberActivity.class);
					intent.putExtra("isSetSecretary", true);
					intent.putExtra("groupid", groupid);
					intent.putExtra("groupname", groupname);
					startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	private void managerSelect(){
		String[] items = getResources().getStringArray(R.array.array_group_manager_select);
		CustomAlert.showAlert(context, context.getString(R.string.lb_alert_title), 
				items, null, new CustomAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// The index is kept in selectWhich, so later refreshes repeat this sort.
				if(whichButton>=0&&whichButton<4){
					selectWhich = whichButton;
					sortGroupUserList(orderbys[selectWhich]);
				}
			}
		}, null);
	}
	private void memberSelect(){
		String[] items = getResources().getStringArray(R.array.select_sex_array);
		CustomAlert.showAlert(context, context.getString(R.string.lb_alert_title), 
				items, null, new CustomAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// The choice index is passed straight through as the sex filter, and index 2
				// equals SEX_ALL.
				if(whichButton>=0&&whichButton<=2)
					update(whichButton);
				
			}
		}, null);
	}
	
	
	/**
	 * Besides returning the rows, this refreshes my_identity and the header buttons, so callers
	 * get the identity that update and convertList then read.
	 */
	private List<GroupMember> loadDataFromDb(long groupid){
		GroupMemberAdapter dbMemberAdapter = new GroupMemberAdapter(this);
		dbMemberAdapter.open();
		List<GroupMember> list = dbMemberAdapter.queryGroupList(groupid);
		// 该群当前用户的身份
		int type = dbMemberAdapter.getGroupMemberType(groupid,SysInfo.getUserid());
		dbMemberAdapter.close();
		my_identity = getUserIdentity(type);
		setViewMore(my_identity);
		return list;
	}
	
	/**
	 * Plain members and non-members get view_head_more, which opens the sex filter; managers and
	 * secretaries get view_head_more_tv, which opens the sort menu.
	 */
	private void setViewMore(int identity){
		if(identity==MEMBER_OR_NOIN){
			aq.id(R.id.view_head_more).visible();
			aq.id(R.id.view_head_more_tv).gone();
		}else{
			aq.id(R.id.view_head_more).gone();
			aq.id(R.id.view_head_more_tv).visible();
		}
	}
	private int getUserIdentity(int type){
		return type == 2?MANAGER:(type == 1?SECRETARY:MEMBER_OR_NOIN);
	}
	/**
	 * Orders type 2, then type 1, then the placeholder row when my_identity is MANAGER, then type
	 * 0; other types are dropped and null gives an empty list. Example: [A type 0, B type 2, C
	 * type 1] as MANAGER gives [B, C, placeholder, A].
	 */
	private List<GroupMember> convertList(List<GroupMember> showlist){
		List<GroupMember> list = new ArrayList<GroupMember>();
		if(showlist!=null){
			List<GroupMember> managerList = getManagerList(showlist);
			if(managerList.size()>0){
				list.addAll(managerList);
			}
			List<GroupMember> secretaryList = getSecretaryList(showlist);
			if(secretaryList.size()>0){
				list.addAll(secretaryList);
			}
			
			// 群主模式
			if(my_identity==MANAGER){
				GroupMember secretary_setline = new GroupMember();
				UserInfo mUserInfo1 = new UserInfo();
				mUserInfo1.setUserid(SET_SECRETARY_LINE);
				secretary_setline.setUserInfo(mUserInfo1);
				list.add(secretary_setline);
			}
			
			List<GroupMember> memberList = getMemberList(showlist);
			if(memberList.size()>0){
				list.addAll(memberList);
			}
		}
		return list;
	}

	private List<GroupMember> getManagerList(List<GroupMember> showlist){
		List<GroupMember> managerList = new ArrayList<GroupMember>();
		for (GroupMember member : showlist) {
			if(member.getType()==2){
				managerList.add(member);
			}
		}
		return managerList;
	}
	
	private List<GroupMember> getSecretaryList(List<GroupMember> showlist){
		List<GroupMember> secretaryList = new ArrayList<GroupMember>();
		for (GroupMember member : showlist) {
			if(member.getType()==1){
				secretaryList.add(member);
			}
		}
		return secretaryList;
	}
	
	private List<GroupMember> getMemberList(List<GroupMember> showlist){
		List<GroupMember> memberList = new ArrayList<GroupMember>();
		for (GroupMember member : showlist) {
			if(member.getType()==0){
				memberList.add(member);
			}
		}
		return memberList;
	}
	
	/**
	 * whichButton 0 or 1 keeps members whose sex equals it, while SEX_ALL keeps everyone; the
	 * result is regrouped and sent to the adapter with the current identity and sort choice.
	 */
	private void update(int whichButton){
		if(my_identity==MANAGER||my_identity==SECRETARY){
			aq.id(R.id.view_head_title).text(R.string.lb_group_member_title_manager);
		}else{
			aq.id(R.id.view_head_title).text(R.string.lb_group_member_title);
		}

		Iterator<GroupMember> it = memberlist.iterator();
		showlist.clear();
		if(whichButton!=SEX_ALL){
			while (it.hasNext()) {
				GroupMember member = it.next();
				if(member.getUserInfo().getSex()==whichButton){
					showlist.add(member);
				}
			}
		}else{
			showlist.addAll(memberlist);
		}
		List<GroupMember> list = convertList(showlist);
		adapter.updateData(list, my_identity,selectWhich);
	}
	
	
	private void queryGroupUserList(){
		try {
			WSRequest wsRequest = (WSRequest)ApplicationContext.getBean("wsRequest");
			JSONObject body = new JSONObject();
			// The stored member version for this group, 0 if none, is sent so the server can
			// compare; the reply arrives on mHandler as ID_queryGroupUserList.
			int localVersion =  SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid,0);
			JSONHelper.putLong(body, "groupid", groupid);
			JSONHelper.putInt(body, "version", localVersion);
			wsRequest.excute(new HttpCMParameter("/service/excute", 10513, new AsynRequest(mHandler, groupid), HttpMethod.POST, body));
		} catch (NetworkException e) {
			// On a NetworkException only a toast is shown and the list keeps its current contents;
			// the other request methods do the same.
			UIHelper.showToast(context, R.string.network_disabled);
		}
		
	}
	
	private void sendPromoteGroupUser(UserInfo userInfo){
		try {
			// The user id is the AsynRequest payload, so the handler knows which table row to
			// update.
			mGroupRequest.sendPromoteGroupUser(userInfo.getUserid(), userInfo.getUsername(), groupid, groupname, 0, new AsynRequest(mHandler, userInfo.getUserid()));
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}
	private void sendRemoveGroupUser(long userid){
		try {
			mGroupRequest.sendRemoveGroupUser(groupid,userid, new AsynRequest(mHandler, userid));
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}
	
	private void sortGroupUserList(String orderby){
		try {
			// The handler is passed directly; the reply arrives as ID_sortGroupUserList.
			mGroupRequest.sortGroupUserList(groupid,orderby,mHandler);
		} catch (NetworkException e) {
			UIHelper.showToast(context, R.string.network_disabled);
		}
	}
}
