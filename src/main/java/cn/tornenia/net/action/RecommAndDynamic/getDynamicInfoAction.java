/*
 * Maps a single-dynamic reply into one DynamicInfo for the Handler attached to the packet, reading
 * the fields from the body itself rather than from list elements. On return code 0 the body
 * becomes a DynamicInfo. Optional comments and praises arrays become ReplyInfoEntity lists tagged
 * by type, an optional loc sets lat and lng, and a UserInfo mapped from the same body is attached.
 * The finished object goes out as msg.obj of a Command.ID_getDynamicInfo message, and arg1 always
 * carries the code.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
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

public class getDynamicInfoAction extends BaseAction {
	
    @Override
	public void excute(PacketMessage packet) throws Exception {
		
        Handler hd = (Handler) getAttatchment(packet);
        JSONObject body = getBodyObject(packet);

        int doneCode = getReturnCode(body);
        Message msg = hd.obtainMessage(Command.ID_getDynamicInfo);
        msg.arg1 = doneCode;
        // Only code 0 fills obj; any other code sends arg1 alone and the body is not read further.
        if (doneCode == 0) {
            // 传递成功响应结果
            DynamicInfo dynamicInfo = JSONHelper.json2Bean(body, DynamicInfo.class,
                    new String[]{"infoid", "userid", "username", "shead", "sex", "type", "content", "resource",
                            "time", "praiseid", "praise", "comment", "ressize", "npraise", "ncomment", "nplay","addr"});

            if (body.has("comments")) {
                JSONArray commentsArray = body.getJSONArray("comments");
                List<ReplyInfoEntity> commentList = new ArrayList<ReplyInfoEntity>();
                for (int j = 0; j < commentsArray.length(); j++) {
                    JSONObject commentJson = commentsArray.getJSONObject(j);
                    // Comment entries also map a type key, but setType(1) just below overrides it,
                    // so every comment ends up with type 1 whatever the server sent.
                    ReplyInfoEntity replyInfo = JSONHelper.json2Bean(commentJson,
                            ReplyInfoEntity.class, new String[]{"replyid", "userid", "username", "shead", "tuserid", "type", "content", "time"});
                    replyInfo.setInterfaceflag(1);
                    replyInfo.setType(1);
                    commentList.add(replyInfo);
                }
                dynamicInfo.setCommentsList(commentList);

            }
            // Praises are tagged interfaceflag 1 and type 0, so consumers tell them from comments
            // (type 1) by type alone.
            if (body.has("praises")) {
                List<ReplyInfoEntity> praiseList = new ArrayList<ReplyInfoEntity>();
                JSONArray praisesArray = body.getJSONArray("praises");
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
            // otherwise, and excute exits before the message is sent.
            if(body.has("loc")) {
                JSONObject locTarget = body.getJSONObject("loc");
                dynamicInfo.setLat(locTarget.getDouble("lat"));
                dynamicInfo.setLng(locTarget.getDouble("lng"));
            }


            // This UserInfo is built from the body with the key list birthday and medal, while the
            // list action's UserInfo also lists userid, username, shead and sex.
            UserInfo userInfo = JSONHelper.json2Bean(body,
                    UserInfo.class, new String[]{"birthday", "medal"});

            dynamicInfo.setUserInfo(userInfo);

            msg.obj = dynamicInfo;
        }
        // The message is sent on every return code; any JSON exception thrown above leaves excute
        // before this line, so the Handler then gets nothing.
        hd.sendMessage(msg);
	}

    
}
