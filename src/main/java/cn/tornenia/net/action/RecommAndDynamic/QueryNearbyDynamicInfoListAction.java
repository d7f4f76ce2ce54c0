/*
 * Converts a nearby-dynamics list reply into DynamicInfo objects for the Handler attached to the
 * packet. When the return code is 0 and the body has a list array, each element is mapped twice,
 * into a DynamicInfo and into a UserInfo. Optional comments, praises and loc parts of the element
 * are added to the DynamicInfo. All collected users are saved through UserInfoAdapter, and the
 * DynamicInfo list goes out as msg.obj of a Command.ID_queryNearbyDynamicInfoList message. In
 * every other case only the return code is sent, in arg1.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryNearbyDynamicInfoListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception{
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);

        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_queryNearbyDynamicInfoList);
        msg.arg1 = doneCode;
        // 传递成功响应结果数据对象
        if (doneCode == 0 && body.has("list")) {
            List<DynamicInfo> dynamicInfosList = new ArrayList<DynamicInfo>();
            List<UserInfo> userInfoList = new ArrayList<UserInfo>();
            JSONArray list = body.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject target = list.getJSONObject(i);

                // The same element is mapped again just below into a UserInfo, so userid,
                // username, shead and sex feed both objects from one JSON object.
                DynamicInfo dynamicInfo = JSONHelper.json2Bean(target, DynamicInfo.class, new String[]{"scope", "infoid", "userid", "username", "shead", "sex", "type", "content", "resource", "time", "praiseid", "praise", "comment", "ressize", "addr", "npraise", "ncomment", "nplay",});
                // birthday and medal are read from the top level of each element, not from a
                // nested user object.
                UserInfo userInfo = JSONHelper.json2Bean(target, UserInfo.class, new String[]{"userid", "username", "shead", "sex", "birthday", "medal"});
                dynamicInfo.setUserInfo(userInfo);
                // An element without comments skips setCommentsList entirely; each comment is
                // tagged interfaceflag 1 and type 1, against type 0 for praises, so consumers can
                // tell the two kinds apart by type.
                if (target.has("comments")) {
                    JSONArray commentsArray = target.getJSONArray("comments");
                    List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
                    for (int j = 0; j < commentsArray.length(); j++) {
                        JSONObject commentJson = commentsArray.getJSONObject(j);
                        ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson,
                                ReplyInfoEntity.class, new String[]{"replyid", "userid", "username", "shead", "tuserid", "content", "time",});
                        replyInfo.setInterfaceflag(1);
                        replyInfo.setType(1);
                        commentList.add(replyInfo);
                    }
                    dynamicInfo.setCommentsList(commentList);

                }
                // Praise entries list no tuserid or content keys; each is tagged interfaceflag 1
                // and type 0.
                if (target.has("praises")) {
                    JSONArray praisesArray = target.getJSONArray("praises");
                    List<ReplyInfoEntity> praiseList = new ArrayList<ReplyInfoEntity>();
                    for (int j = 0; j < praisesArray.length(); j++) {
                        JSONObject praiseJson = praisesArray.getJSONObject(j);
                        ReplyInfoEntity replyInfo = JSONHelper.json2Bean(praiseJson,
                                ReplyInfoEntity.class, new String[]{"replyid", "userid", "username", "shead", "time"});
                        replyInfo.setInterfaceflag(1);
                        replyInfo.setType(0);
                        praiseList.add(replyInfo);
                    }
                    dynamicInfo.setPraisesList(praiseList);

                }
                // A present loc must hold numeric lat and lng; getDouble throws JSONException
                // otherwise, and that exception leaves excute before any message is sent.
                if(target.has("loc")) {
                    JSONObject locTarget = target.getJSONObject("loc");
                    dynamicInfo.setLat(locTarget.getDouble("lat"));
                    dynamicInfo.setLng(locTarget.getDouble("lng"));
                }
                dynamicInfosList.add(dynamicInfo);
                // userInfoList stays parallel to dynamicInfosList, one user per dynamic, so a
                // poster with two dynamics is handed to saveUsers twice.
                userInfoList.add(userInfo);
            }
            // Users are cached with the application context; open must come before saveUsers, and
            // close follows it.
            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
            dbUserInfoAdapter.open();
            dbUserInfoAdapter.saveUsers(userInfoList);
            dbUserInfoAdapter.close();

            // An empty list array still yields an empty, non-null list in obj and an empty
            // saveUsers call.
            msg.obj = dynamicInfosList;
        }
        hd.sendMessage(msg);
    }
}
