/*
 * Builds the JSON request bodies for user-related calls and hands each one to the inherited
 * sendRequestAttachSequence, together with a fixed numeric code and the caller's attachment
 * varargs. Every method follows the same steps: it creates a body with createPacketMessageBody,
 * fills it through JSONHelper, then returns the int that the send call yields, keeping no state
 * between calls. Username and sign text pass through UserHelper.UTF2Unicode, and passwords pass
 * through UserHelper.desCrypto before they are placed in the body. The photo list also forwards a
 * Pagination, and the notification-config read sends no body at all.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.Pagination;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.UserHelper;
import cn.altanor.entity.UserInfo;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.UserRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * <b>描述：</b> <br/>
 * 用户Action接口表现层实现
 */
public class UserRequestImpl extends BaseRequest implements UserRequest {

    /**
     * {@inheritDoc}
     */
    @Override
    public int getUserInfo(long userid, Object... attachment)
            throws NetworkException {
        // Each method starts from the inherited createPacketMessageBody instead of a new
        // JSONObject, and the user being looked up is written under the key tuserid.
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);

        // Each method in this class passes a different code. Five methods send an identical
        // tuserid-only body, so the code is the only difference between those requests as this
        // class builds them.
        return sendRequestAttachSequence(
                10101,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int queryUserInfo(String condition, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        // The condition string is put as given, with no UTF2Unicode conversion, unlike the
        // username and sign fields in updateUserInfo.
        JSONHelper.putString(body, "condition", condition);

        return sendRequestAttachSequence(
                10110,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateUserInfo(UserInfo userInfo, Object... attachment)
            throws NetworkException {

        // The userInfo getters are called without a null check, so a null argument throws a
        // NullPointerException before anything is sent.
        JSONObject body = createPacketMessageBody();
        // Only username and sign go through UserHelper.UTF2Unicode; head, birthday, prov, city and
        // tags are put unchanged, and sex and emotion are put as ints.
        JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
        JSONHelper.putString(body, "head", userInfo.getShead());
        JSONHelper.putString(body, "birthday", userInfo.getBirthday());
        JSONHelper.putString(body, "sign", UserHelper.UTF2Unicode(userInfo.getSign()));
        JSONHelper.putInt(body, "sex", userInfo.getSex());
        JSONHelper.putInt(body, "emotion", userInfo.getEmotion());
        JSONHelper.putString(body, "prov", userInfo.getProv());
        JSONHelper.putString(body, "city", userInfo.getCity());
        JSONHelper.putString(body, "tags", userInfo.getTagIds());

        return sendRequestAttachSequence(
                10102,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int queryUserPhotoList(long userid, Pagination pagination, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);

        // This overload takes the Pagination next to the body, so paging values are not written
        // into the body here.
        return sendRequestAttachSequence(
                10103,
                body, pagination, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int deleteUserPhoto(long photoid, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "photoid", photoid);

        return sendRequestAttachSequence(
                10104,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int queryUserGroupList(long userid, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);

        return sendRequestAttachSequence(
                10105,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int queryUserMedalList(long userid, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);

        return sendRequestAttachSequence(
                10106,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getUserShortInfo(long userid, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);

        return sendRequestAttachSequence(
                10107,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int complainUser(long userid, int type, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        JSONHelper.putLong(body, "tuserid", userid);
        // The complaint type is copied as the caller gave it, with no range check in this method.
        JSONHelper.putInt(body, "type", type);
        return sendRequestAttachSequence(
                10108,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updatePasswd(String oldpasswd, String passwd, Object... attachment)
            throws NetworkException {
        JSONObject body = createPacketMessageBody();
        // Both passwords go through UserHelper.desCrypto with UserHelper.finger as the second
        // argument rather than being put directly, and each is converted separately.
        JSONHelper.putString(body, "oldpasswd", UserHelper.desCrypto(oldpasswd, UserHelper.finger));
        JSONHelper.putString(body, "passwd", UserHelper.desCrypto(passwd, UserHelper.finger));
        return sendRequestAttachSequence(
                10109,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getUserNotificationConfig(Object... attachment)
            throws NetworkException {
        // No body is built here; this overload sends only the code and the attachment.
        return sendRequestAttachSequence(
                10114, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateNotificationConfig(int open, int show, int invite, int dynamic,
                                        int sound, int vibrate, String period, Object... attachment)
            throws NetworkException {
        // All six switch values are copied as ints without validation, and period as a string, so
        // what their values mean is left to the caller.
        JSONObject body = createPacketMessageBody();
        JSONHelper.putInt(body, "open", open);
        JSONHelper.putInt(body, "show", show);
        JSONHelper.putInt(body, "invite", invite);
        JSONHelper.putInt(body, "dynamic", dynamic);
        JSONHelper.putInt(body, "sound", sound);
        JSONHelper.putInt(body, "vibrate", vibrate);
        JSONHelper.putString(body, "period", period);

        return sendRequestAttachSequence(
                10115,
                body, attachment
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int updateUserRegisterInfo(UserInfo userInfo, Object... attachment)
            throws NetworkException {
        // Sends a subset of updateUserInfo's fields under the same keys: username converted with
        // UTF2Unicode, birthday, sex and tags. It uses its own code.
        JSONObject body = createPacketMessageBody();
        JSONHelper.putString(body, "username", UserHelper.UTF2Unicode(userInfo.getUsername()));
        JSONHelper.putString(body, "birthday", userInfo.getBirthday());
        JSONHelper.putInt(body, "sex", userInfo.getSex());
        JSONHelper.putString(body, "tags", userInfo.getTagIds());
        return sendRequestAttachSequence(
                10113,
                body, attachment
        );
    }
}
