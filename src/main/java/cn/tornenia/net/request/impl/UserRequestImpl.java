/*
 * Builds the user-account requests: profile reads and updates, photos, groups, medals, complaints,
 * passwords, notification settings, impression tags, vehicles, refund account and pay password.
 * Every method returns the int from the inherited sendRequestAttachSequence. Most methods fill a
 * fresh body from createPacketMessageBody; getUserNotificationConfig, removeBgPic and bingMobile
 * use the overload that sends no body. The username and sign fields pass through
 * UserHelper.UTF2Unicode, and all passwords pass through UserHelper.desCrypto with
 * UserHelper.finger. The class holds no state; the only outside value it reads is the group
 * version in shared preferences.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.UserRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class UserRequestImpl extends BaseRequest implements UserRequest {

	@Override
	public int getUserInfo(long tuserId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		return sendRequestAttachSequence(Command.ID_getUserInfo, body, attachment);
	}

	@Override
	public int queryUserInfo(String nameOrumobile, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The search string goes under "condition" without the UTF2Unicode step that the username
		// field gets in updateUserInfo.
		JSONHelper.putString(body, "condition", nameOrumobile);
		return sendRequestAttachSequence(Command.ID_queryUserInfo, body, attachment);
	}

	@Override
	public int updateUserInfo(UserInfo userInfo, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
		JSONHelper.putString(body, "birthday", userInfo.getBirthday());
		JSONHelper.putString(body, "sign", UserHelper.UTF2Unicode(userInfo.getSign()));
		JSONHelper.putInt(body, "sex", userInfo.getSex());
		JSONHelper.putInt(body, "emotion", userInfo.getEmotion());
		JSONHelper.putString(body, "prov", userInfo.getProv());
		JSONHelper.putString(body, "city", userInfo.getCity());
		return sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}
	@Override
	public int updateUserInfo(JSONObject taget, Object... attachment) throws NetworkException {
		// The caller's JSONObject is merged into the fresh body with JSONHelper.concat. This
		// overload does no UTF2Unicode conversion of its own, so any text in it must already be in
		// the form the server expects.
		JSONObject body = createPacketMessageBody();
		JSONHelper.concat(body, taget);
		return sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}
	@Override
	public int updateUserInfo(String type, String info, Object... attachment) throws NetworkException{
		// Only the keys "username" and "sign" are converted, which matches the fields converted in
		// the UserInfo overload. For example, a type of "city" sends info unchanged. A null type
		// skips the conversion and is still used as the key.
		String val = null;
		if (type != null && (type.equals("username") || type.equals("sign"))){
			val = UserHelper.UTF2Unicode(info);
		}else{
			val= info;
		}
		
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, type, val);
		return sendRequestAttachSequence(Command.ID_updateUserInfo, body, attachment);
	}

	@Override
	public int queryUserPhotoList(long tuserId, Pagination p, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Only tuserid is written into the body. Paging reaches sendRequestAttachSequence only as
		// the Pagination argument, unlike the red-packet queries, which also copy page and count
		// into the body.
		JSONHelper.putLong(body, "tuserid", tuserId);
		return sendRequestAttachSequence(Command.ID_queryUserPhotoList, body, p, attachment);
	}

	@Override
	public int deleteUserPhoto(long photoId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "photoid", photoId);
		return sendRequestAttachSequence(Command.ID_deleteUserPhoto, body, attachment);
	}

	@Override
	public int queryUserGroupList(Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The stored group version is read as an int, with 0 when nothing has been stored yet, and
		// is widened to a long for putLong.
		JSONHelper.putLong(body, "version",SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_GROUP_VERSION, 0));
		return sendRequestAttachSequence(Command.ID_queryUserGroupList, body, attachment);
	}

	@Override
	public int queryUserMedalList(long tuserId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		return sendRequestAttachSequence(Command.ID_queryUserMedalList, body, attachment);
	}

	@Override
	public int getUserShortInfo(long tuserId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		return sendRequestAttachSequence(Command.ID_getUserShortInfo, body, attachment);
	}

	@Override
	public int complainUser(long tuserId, int type, String por, Object... attachment) throws NetworkException	{
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		JSONHelper.putInt(body, "type", type);
		// The por argument is sent under the key "resource".
		JSONHelper.putString(body, "resource", por);
		return sendRequestAttachSequence(Command.ID_complainUser, body, attachment);
	}

	@Override
	public int updatePasswd(String oldpasswd, String newpasswd, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// Both the old and the new password go through desCrypto with UserHelper.finger before
		// they are added. The new one is stored under "passwd", not "newpasswd".
		String before = UserHelper.desCrypto(oldpasswd, UserHelper.finger);
		JSONHelper.putString(body, "oldpasswd", before);
		String last = UserHelper.desCrypto(newpasswd, UserHelper.finger);
		JSONHelper.putString(body, "passwd", last);
		return sendRequestAttachSequence(Command.ID_updatePasswd, body, attachment);
	}

	/**
	 * 请求用户通知配置信息
	 */
	@Override
	public int getUserNotificationConfig(Object...attachment) throws NetworkException {
		// This uses the overload without a body, as removeBgPic and bingMobile also do.
		return sendRequestAttachSequence(Command.ID_getUserNotificationConfig, attachment);
	}

	@Override
	public int updateNotificationConfig(int type1, int type2, int type3, int type4, int type5, int type6, String type7, Object... attachment) throws NetworkException {
		// The seven positional settings map in order to open, show, invite, dynamic, sound,
		// vibrate and period, and only period is a string. Swapping two of the int arguments still
		// compiles.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "open", type1);
		JSONHelper.putInt(body, "show", type2);
		JSONHelper.putInt(body, "invite", type3);
		JSONHelper.putInt(body, "dynamic", type4);
		JSONHelper.putInt(body, "sound", type5);
		JSONHelper.putInt(body, "vibrate", type6);
		JSONHelper.putString(body, "period", type7);
		return sendRequestAttachSequence(Command.ID_updateNotificationConfig, body, attachment);
	}

	@Override
	public int removeBgPic(Object... attachment) throws NetworkException {
		return sendRequestAttachSequence(Command.ID_removeBgPic, attachment);
	}

	@Override
	public int setUserImpressTag(long tuserId, String tagIds, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		JSONHelper.putString(body, "tagids", tagIds);
		return sendRequestAttachSequence(Command.ID_setUserImpressTag, body, attachment);
	}

	@Override
	public int removeUserImpressTag(int tagId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "tagid", tagId);
		return sendRequestAttachSequence(Command.ID_removeUserImpressTag, body, attachment);
	}

	@Override
	public int submitMyVehicle(int cartypeId, int plateId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// cartypeId goes under "modelid" and plateId under "vehicleid". removeMyVehicle and
		// approveMyVehicle fill that same "vehicleid" key from their own vehicleId.
		JSONHelper.putInt(body, "modelid", cartypeId);
		JSONHelper.putInt(body, "vehicleid", plateId);
		return sendRequestAttachSequence(Command.ID_submitMyVehicle, body, attachment);
	}

	@Override
	public int removeMyVehicle(int vehicleId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "vehicleid", vehicleId);
		return sendRequestAttachSequence(Command.ID_removeMyVehicle, body, attachment);
	}

	@Override
	public int approveMyVehicle(int vehicleId, String uuids, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "vehicleid", vehicleId);
		JSONHelper.putString(body, "uuids", uuids);
		return sendRequestAttachSequence(Command.ID_approveMyVehicle, body, attachment);
	}

	@Override
	public int queryUserImpressList(long tuserId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "tuserid", tuserId);
		return sendRequestAttachSequence(Command.ID_queryUserImpressList, body, attachment);
	}

	@Override
	public int updateUserRegisterInfo(UserInfo useInfo, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The register body always sends an empty "tags" string and no sign field; only the
		// username is converted.
		JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(useInfo.getUsername()));
		JSONHelper.putInt(body, "sex", useInfo.getSex());
		JSONHelper.putString(body, "birthday", useInfo.getBirthday());
		JSONHelper.putString(body, "tags", "");
		JSONHelper.putString(body, "prov", useInfo.getProv());
		JSONHelper.putString(body, "city", useInfo.getCity());
		return sendRequestAttachSequence(Command.ID_updateUserRegisterInfo, body, attachment);
	}

	@Override
	public int getUserAccount(long userId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// tuserid is written as a string through String.valueOf here, while the other methods in
		// this class put it as a long.
		JSONHelper.putString(body, "tuserid", String.valueOf(userId));
		return sendRequestAttachSequence(10123, body, attachment);
	}

	@Override
	public int setFefundAccount(String aliAccount, String aliName, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putString(body, "alipayaccount", aliAccount);
		JSONHelper.putString(body, "alipayname", aliName);
		return sendRequestAttachSequence(10124, body, attachment);
	}

	@Override
	public int refundAccountBalance(Object... attachment) throws NetworkException {
		// An empty body is still created and sent, unlike removeBgPic, which uses the body-less
		// overload.
		JSONObject body = createPacketMessageBody();
		return sendRequestAttachSequence(10125, body, attachment);
	}

	@Override
	public int updatePayPassword(String payPasswd, Object... attachment) throws NetworkException {
		JSONObject json = createPacketMessageBody();
		// The pay password is run through desCrypto with finger, just like the passwords in
		// updatePasswd. checkPayPassword builds an identical body and differs only in its command
		// id.
		JSONHelper.putString(json,"paypasswd",UserHelper.desCrypto(payPasswd, UserHelper.finger));
		return sendRequestAttachSequence(10126,json,attachment);
	}

	@Override
	public int checkPayPassword(String payPasswd, Object... attachment) throws NetworkException {
		JSONObject json = createPacketMessageBody();
		JSONHelper.putString(json,"paypasswd",UserHelper.desCrypto(payPasswd, UserHelper.finger));
		return sendRequestAttachSequence(10127,json,attachment);
	}
	/**
	 * 绑定手机号码
	 */
	@Override
	public int bingMobile(Object...attachment) throws NetworkException {
		return sendRequestAttachSequence(Command.ID_bingMobile, attachment);
	}

}
