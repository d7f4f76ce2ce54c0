/*
 * Parses the server's attention list into AttentionInfo objects, each linked to a UserInfo built
 * from the same JSON entry. It caches those users in the local database and posts the list to the
 * attached Handler. A message is sent on every reply: arg1 holds the done code, and obj holds the
 * list only when the code is 0 and the body has a "list" array.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.AttentionInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryAttentionListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {

        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Handler hd = (Handler) getAttatchment(packet);
        Message msg = hd.obtainMessage(Command.ID_queryAttentionList);
        msg.arg1 = doneCode;

        if (doneCode == 0) {
            List<AttentionInfo> attentionInfoList = new ArrayList<AttentionInfo>();
            List<UserInfo> useInfoList = new ArrayList<UserInfo>();
            if (body.has("list")) {
                JSONArray list = body.getJSONArray("list");
                // The two field sets overlap; UserInfo also takes medal and birthday, so the
                // cached user row carries more than the attention record.
                String[] attentionInfoField = new String[] { "userid", "username", "sex", "shead", "contract", "status" };
                String[] userInfoField = new String[] { "userid", "username", "sex", "shead", "contract", "status",
                        "medal", "birthday" };
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    AttentionInfo attentionInfo = JSONHelper.json2Bean(item, AttentionInfo.class,
                            attentionInfoField);
                    UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    // The entry's "time" becomes the attention's create time.
                    attentionInfo.setCreatetime(JSONHelper.getLong(item, "time"));
                    attentionInfo.setUserInfo(userInfo);
                    attentionInfoList.add(attentionInfo);
                    useInfoList.add(userInfo);
                }

                // The database is opened only when at least one user was parsed, so an empty list
                // costs no database work.
                if (useInfoList.size() > 0) {
                    UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
                    dbAdapter.open();
                    dbAdapter.saveUsers(useInfoList);
                    dbAdapter.close();
                }
                // With a list present, obj is set even when the list is empty.
                msg.obj = attentionInfoList;
            }
        }
        // Reached on every path; on failure, or without a "list", obj stays null.
        hd.sendMessage(msg);
    }
}
