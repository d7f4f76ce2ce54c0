/*
 * Parses the current user's own attention list and caches the users it contains. It replaces the
 * stored attention records only when the server's version differs from the one saved in
 * preferences. Each AttentionInfo is linked to the UserInfo built from the same entry. When a
 * Handler is attached, a message is sent for every reply that gets through parsing: arg1 holds the
 * done code, and obj holds the list on success.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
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

public class QuerySelfAttentionListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);

        Handler hd = (Handler) getAttatchment(packet);
        // msg stays null without a Handler; each use of msg is guarded by a null check on msg or
        // hd.
        Message msg = null;
        if (hd != null) {
            msg = hd.obtainMessage(Command.ID_querySelfAttentionList);
            msg.arg1 = doneCode;
        }

        if (doneCode == 0) {
            List<UserInfo> useInfoList = new ArrayList<UserInfo>();
            List<AttentionInfo> attentionInfoList = new ArrayList<AttentionInfo>();

            if (body.has("list")) {
                JSONArray list = body.getJSONArray("list");
                // UserInfo here omits status and contract, which only the attention record keeps.
                String[] userInfoField = new String[] { "userid", "username", "sex", "shead", "medal", "birthday" };
                String[] attentionInfoField = new String[] { "userid", "username", "sex", "shead", "contract",
                        "status" };
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class, userInfoField);

                    AttentionInfo attentionInfo = JSONHelper.json2Bean(item, AttentionInfo.class,
                            attentionInfoField);

                    // The entry's "time" becomes the attention's create time.
                    attentionInfo.setCreatetime(JSONHelper.getLong(item, "time"));
                    attentionInfo.setUserInfo(userInfo);

                    useInfoList.add(userInfo);
                    attentionInfoList.add(attentionInfo);
                }

                UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
                dbAdapter.open();
                // Users are saved whenever the list is non-empty, regardless of the version check
                // below.
                if (useInfoList.size() != 0) {
                    dbAdapter.saveUsers(useInfoList);
                }

                // getInt throws when "version" is absent, which ends the handler before any
                // message is sent.
                int version = body.getInt("version");
                int localVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION,
                        0);
                // Example: saved version 3 and server version 4 rewrites the attention rows for
                // SysInfo's user and stores 4; a second reply at 4 leaves them alone.
                if (localVersion != version) {
                    dbAdapter.saveAttentions(attentionInfoList, SysInfo.getUserid());
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_USER_ATTENTION_VERSION, version);
                }
                dbAdapter.close();
            }

            // On success without a "list", obj is an empty list, not null.
            if (msg != null) {
                msg.obj = attentionInfoList;
            }
        }

        // Failure replies are still sent, with only arg1 set and obj null.
        if (hd != null) {
            hd.sendMessage(msg);
        }
    }
}
