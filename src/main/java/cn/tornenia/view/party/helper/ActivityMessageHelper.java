/*
 * Builds chat messages from the signed-in user into an activity chat and sends them. The
 * constructor loads the user's own profile from the local database once. createActivityMessage
 * stamps a chat entity with that profile, the current times and a sequence number, stores it, and
 * updates the latest-message record with the activity name. sendActivityMessage calls it first, so
 * the message is stored locally before the network request. It then copies the same data into an
 * ActivityMessage for the server and reports a NetworkException to the shared application handler.
 */
package cn.tornenia.view.party.helper;

import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.AsynRequest;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.db.ActivityMessageAdapter;
import cn.tornenia.db.LatestMessageAdapter;
import cn.tornenia.db.UserActivityAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserActivity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.activity.ActivityChatEntity;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.ActivityRequest;

import java.util.HashMap;
import java.util.Map;

public class ActivityMessageHelper {
    /**
     * Message code posted on the shared application handler when sending throws; whoever handles
     * that handler's messages must use the same value.
     */
    private final int INNER_MSG_SEND_ERROR = 101;

    private UserInfo selfInfo;

    public ActivityMessageHelper() {
        UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
        dbUserInfoAdapter.open();
        // The profile is read only once here, so an existing helper does not see later profile
        // changes; both methods below use this copy.
        selfInfo = dbUserInfoAdapter.getUserInfoById(SysInfo.getUserid());
        dbUserInfoAdapter.close();
    }

    public ActivityChatEntity createActivityMessage(long activityid, String content, int type, int status) {
        //获取活动信息
        UserActivityAdapter dbUaAdapter = new UserActivityAdapter(AltaNorApplication.getAppContext());
        dbUaAdapter.open();
        // The activity is looked up only for its name, which is used when updating the
        // latest-message entry below.
        UserActivity userActivity = dbUaAdapter.queryUserActivityById(activityid);
        dbUaAdapter.close();
        ActivityChatEntity chatEntity = new ActivityChatEntity();
        chatEntity.setActivityid(activityid);
        chatEntity.setUserid(SysInfo.getUserid());
        // The target user id is set to the sender's own id as well.
        chatEntity.setTuserid(SysInfo.getUserid());
        chatEntity.setUsername(selfInfo.getUsername());
        chatEntity.setSex(selfInfo.getSex());
        chatEntity.setShead(selfInfo.getShead());
        chatEntity.setContent(content);
        chatEntity.setStatus(status);
        chatEntity.setLtime(SysInfo.getCurrentLTime());
        chatEntity.setTime(SysInfo.getCurrentTime());
        chatEntity.setType(type);
        // This sequence number is passed to the send request, and the entity itself travels in the
        // AsynRequest map.
        chatEntity.setSeq(SysInfo.getSequence());
        ActivityMessageAdapter dbgAmAdapter = new ActivityMessageAdapter(AltaNorApplication.getAppContext());
        dbgAmAdapter.open();
        long msgId = dbgAmAdapter.saveActivityMessage(chatEntity);
        // The row id returned by the save becomes the entity's msgid, so the returned entity
        // carries its stored id.
        chatEntity.setMsgid(msgId);
        dbgAmAdapter.close();

        LatestMessageAdapter dbLmAdapter = new LatestMessageAdapter(AltaNorApplication.getAppContext());
        dbLmAdapter.open();
        dbLmAdapter.updateActivityMessage(chatEntity, userActivity.getActivityname());
        dbLmAdapter.close();
        return chatEntity;
    }

    public void sendActivityMessage(long activityid, String content, int type, int status) {
        ActivityChatEntity chatEntity = createActivityMessage(activityid, content, type, status);
        ActivityMessage msg = new ActivityMessage();
        msg.setUserInfo(selfInfo);
        msg.setActivityid(activityid);

        //设置时间
        msg.setTime(chatEntity.getTime());
        msg.setLtime(chatEntity.getLtime());
        msg.setType(chatEntity.getType());
        // Only the outgoing copy is converted with UTF2Unicode; the stored entity keeps the
        // original text.
        msg.setContent(UserHelper.UTF2Unicode(chatEntity.getContent()));
        // Position comes from the last known location held in SysInfo.
        msg.setLat(SysInfo.getLastLocation().getLatitude());
        msg.setLng(SysInfo.getLastLocation().getLongitude());

        ActivityRequest groupRequest = (ActivityRequest) ApplicationContext.getBean("activityRequest");
        Map reqMap = new HashMap();
        reqMap.put("entity", chatEntity);
        try {
            groupRequest.sendActivityMessage(chatEntity.getSeq(), msg, new AsynRequest(ApplicationContext.getHandler(), reqMap));
        } catch (NetworkException ne) {
            // On failure, code 101 is posted with the already stored entity as its object; the
            // stored row is not removed here.
            Message errMsg = ApplicationContext.getHandler().obtainMessage(INNER_MSG_SEND_ERROR, chatEntity);
            ApplicationContext.getHandler().sendMessage(errMsg);
        }
    }
}
