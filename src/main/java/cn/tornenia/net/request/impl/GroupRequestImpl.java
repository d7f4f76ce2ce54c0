/*
 * Builds the JSON bodies of group, group-member and activity requests and passes them to the send
 * helpers inherited from BaseRequest. Each method starts from createPacketMessageBody, fills named
 * fields through JSONHelper, then hands the body and a command id to sendRequestAttachSequence and
 * returns the int it gives back. List queries also pass their Pagination along. Names and free
 * text mostly go through UTF2Unicode before being put. The class declares no fields, and the only
 * stored value it reads is the per-group member version in shared preferences; sendGroupMessage
 * alone goes through sendRequest and returns nothing.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.GroupRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class GroupRequestImpl extends BaseRequest implements GroupRequest {

	/**
	 * Sends the user's citycode and the chosen selcitycode as given. The Pagination is not copied
	 * into the body here but only handed to sendRequestAttachSequence.
	 */
	@Override
	public int queryGroupList(String citycode, String selcitycode, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		JSONHelper.putString(body, "selcitycode", selcitycode);
		
		return sendRequestAttachSequence(Command.ID_queryGroupList, body, pagination, attached);
	} 
	/**
	 * Builds the same body as queryGroupList but passes no Pagination, so it uses the send
	 * overload that takes only the body and attached values.
	 */
	@Override
	public int queryNewGroupList(String citycode, String selcitycode, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		JSONHelper.putString(body, "selcitycode", selcitycode);
		return sendRequestAttachSequence(Command.ID_queryNewGroupList, body, attached);
	} 

	/**
	 * The body carries only the group id, and the result is whatever sendRequestAttachSequence
	 * returns for this command.
	 */
	@Override
	public int getGroupInfo(long groupid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		return sendRequestAttachSequence(Command.ID_getGroupInfo, body, attached);
	} 
	
	/**
	 * The stored version is only read here, never updated, and goes out under "version" next to
	 * the group id. The preference key is the constant with the group id appended, so group 42
	 * reads the constant followed by "42".
	 */
	@Override
	public int queryGroupUserList(long groupid, Object... attached) throws NetworkException {
		// Falls back to 0 when no version has been stored, so the first call sends version 0. Each
		// group keeps its own version.
		int local_member_version = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUPMEMBER_VERSION + groupid, 0);

		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putInt(body, "version", local_member_version);
		return sendRequestAttachSequence(Command.ID_queryGroupUserList, body, attached);
	} 

	/**
	 * Only the group id goes into the body; paging reaches the send helper through the Pagination
	 * argument.
	 */
	@Override
	public int queryGroupAlbumList(long groupid, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		return sendRequestAttachSequence(Command.ID_queryGroupAlbumList, body, pagination, attached);
	} 

	/**
	 * Mixes arguments with fields of applyInfo: citycode and groupname come from the parameters,
	 * while the group id, username, shead, content and time come from applyInfo. Username and
	 * content pass through UTF2Unicode, and groupname and shead are put as given. A null applyInfo
	 * throws a NullPointerException at getGroupid, before anything is sent.
	 */
	@Override
	public int sendApplyJoinInGroup(String citycode, String groupname, GroupChatEntity applyInfo, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "citycode", citycode);
		JSONHelper.putLong(body, "groupid", applyInfo.getGroupid());
		JSONHelper.putString(body, "groupname", groupname);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(applyInfo.getUsername()));
		JSONHelper.putString(body, "shead", applyInfo.getShead());
		JSONHelper.putString(body, "content", UserHelper.UTF2Unicode(applyInfo.getContent()));
		JSONHelper.putLong(body, "time", applyInfo.getTime());
		return sendRequestAttachSequence(Command.ID_sendApplyJoinInGroup, body, attached);
	}

	/**
	 * Only the username is converted with UTF2Unicode; the group name goes out unchanged.
	 */
	@Override
	public int sendQuitGroup(long groupid, String groupname, String username, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putString(body, "groupname", groupname);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(username));
		return sendRequestAttachSequence(Command.ID_sendQuitGroup, body, attached);
	} 

	@Override
	public int getActivityInfo(long activityid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return sendRequestAttachSequence(Command.ID_getActivityInfo, body, attached);
	}

	/**
	 * Builds the same one-field body as getActivityInfo but sends it under a literal command id
	 * rather than a Command constant.
	 */
	@Override
	public int getActivityOnlinePayResult(long activityid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		return sendRequestAttachSequence(10608, body, attached);
	}

	/**
	 * Unlike most methods here it returns nothing and hands the caller's groupcmdid to sendRequest
	 * next to the fixed message command. seq is the current time at the moment of sending, while
	 * time and ltime are copied from the message. The sender fields all come from
	 * groupmsg.getUserInfo(), so that must not be null.
	 */
	@Override
	public void sendGroupMessage(int groupcmdid, GroupMessage groupmsg, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "seq", SysInfo.getCurrentTime());
		JSONHelper.putLong(body, "userid", groupmsg.getUserInfo().getUserid());
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(groupmsg.getUserInfo().getUsername()));
		JSONHelper.putString(body, "shead", groupmsg.getUserInfo().getShead());
		JSONHelper.putString(body, "birthday", groupmsg.getUserInfo().getBirthday());
		JSONHelper.putInt(body, "sex", groupmsg.getUserInfo().getSex());
		JSONHelper.putLong(body, "groupid", groupmsg.getGroupid());
		// Only type 4 content is run through UTF2Unicode; any other type, for example 1, sends
		// content exactly as stored in the message.
		if(groupmsg.getType() == 4){
			JSONHelper.putString(body, "content", UserHelper.UTF2Unicode(groupmsg.getContent()));
		}else{
			JSONHelper.putString(body, "content", groupmsg.getContent());
		}
		JSONHelper.putInt(body, "type", groupmsg.getType());
		JSONHelper.putLong(body, "time", groupmsg.getTime());
		JSONHelper.putLong(body, "ltime", groupmsg.getLtime());
		// alias is converted whatever the message type, unlike content above.
		JSONHelper.putString(body, "alias", UserHelper.UTF2Unicode(groupmsg.getAlias()));
		JSONHelper.putDouble(body, "lng", groupmsg.getLng());
		JSONHelper.putDouble(body, "lat", groupmsg.getLat());
		
		sendRequest(Command.ID_sendGroupMessage, groupcmdid, body, attached);	
	}

	/**
	 * config is sent as an int next to both the user and group ids; its values are not checked
	 * here.
	 */
	@Override
	public int configGroupChat(long userid, long groupid, int config, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "userid", userid);
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putInt(body, "config", config);
		return sendRequestAttachSequence(Command.ID_configGroupChat, body, attached);
	}

	/**
	 * type is an int but goes through putLong, so it is widened to a long in the body. resource is
	 * sent without conversion.
	 */
	@Override
	public int complainGroup(long groupid, int type, String resource, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putLong(body, "type", type);
		JSONHelper.putString(body, "resource", resource);
		return sendRequestAttachSequence(Command.ID_complainGroup, body, attached);
	}

	
	/**
	 * The alias is converted with UTF2Unicode, the same way sendGroupMessage converts the alias it
	 * sends.
	 */
	@Override
	public int setUserAlias(long groupid, String alias, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putString(body, "alias", UserHelper.UTF2Unicode(alias));
		return sendRequestAttachSequence(Command.ID_setUserAlias, body, attached);
	}

	/**
	 * The member is named only by tuserid inside groupid, and no name fields are sent.
	 */
	@Override
	public int sendRemoveGroupUser(long groupid, long tuserid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putLong(body, "tuserid", tuserid);
		return sendRequestAttachSequence(Command.ID_sendRemoveGroupUser, body, attached);
	}

	/**
	 * The role argument goes out under the key "type", and the member's name goes under "username"
	 * after UTF2Unicode. groupname is sent as given.
	 */
	@Override
	public int sendPromoteGroupUser(long tuserid, String member_username, long groupid, String groupname, int role, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(member_username));
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putString(body, "groupname", groupname);
		JSONHelper.putInt(body, "type", role);

		return sendRequestAttachSequence(Command.ID_sendPromoteGroupUser, body, attached);
	}
	
	/**
	 * Only groupid is always present. Each text field is added only when StringUtility.isNotBlank
	 * accepts it, so a rejected value leaves its key out entirely instead of sending it empty.
	 * groupsketch goes under "intro" and groupnotice under "notice". For example, if only the
	 * notice "meet at 8" passes the check, the body holds groupid and notice alone.
	 */
	@Override
	public int updateGroupInfo(long groupid, String groupsketch, String groupnotice, String admittance, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		if(StringUtility.isNotBlank(groupsketch)){
			JSONHelper.putString(body, "intro", groupsketch);	
		}
		if(StringUtility.isNotBlank(groupnotice)){
			JSONHelper.putString(body, "notice", groupnotice);	
		}
		if(StringUtility.isNotBlank(admittance)){
			JSONHelper.putString(body, "admittance", admittance);	
		}
		return sendRequestAttachSequence(Command.ID_updateGroupInfo, body, attached);
	}
	
	/**
	 * type and reason are always sent. content is optional: it is converted with UTF2Unicode and
	 * put only when isNotBlank accepts it.
	 */
	@Override
	public int sendApprovalJoinInGroup(long groupid, long tuserid, int type, String content, int reason, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putLong(body, "tuserid", tuserid);
		JSONHelper.putInt(body, "type", type);
		if(StringUtility.isNotBlank(content)){
			JSONHelper.putString(body, "content", UserHelper.UTF2Unicode(content));	
		}
		JSONHelper.putInt(body, "reason", reason);

		return sendRequestAttachSequence(Command.ID_sendApprovalJoinInGroup, body, attached);
	}
	
	/**
	 * Builds the same body as getGroupInfo; only the command id differs.
	 */
	@Override
	public int getGroupShortInfo(long groupid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		return sendRequestAttachSequence(Command.ID_getGroupShortInfo, body, attached);
	}
	
	/**
	 * orderby is passed through as a plain string, and the values it may take are not checked
	 * here.
	 */
	@Override
	public int sortGroupUserList(long groupid, String orderby, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		JSONHelper.putString(body, "orderby", orderby);

		return sendRequestAttachSequence(Command.ID_sortGroupUserList, body, attached);
	}


	/**
	 * Builds the same group-id body as queryGroupAlbumList and also forwards the Pagination; only
	 * the command id passed differs.
	 */
	@Override
	public int queryGroupPhotoList(long groupid, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "groupid", groupid);
		return sendRequestAttachSequence(Command.ID_receiveRemoveGroupUser, body, pagination, attached);
	}

	/**
	 * mobile is sent as given and billing as an int; neither is validated before sending.
	 */
	@Override
	public int sendApplyTakePartInActivity(long activityid, String mobile, int billing, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "activityid", activityid);
		JSONHelper.putString(body, "mobile", mobile);
		JSONHelper.putInt(body, "billing", billing);
		return sendRequestAttachSequence(Command.ID_configGroupChat, body, attached);
	}

}
