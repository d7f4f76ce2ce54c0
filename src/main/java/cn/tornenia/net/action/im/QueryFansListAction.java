/*
 * Parses the server's fan list into UserInfo objects, fills in missing contract data from the
 * local database, saves the result and posts it to the attached Handler. The database stays open
 * across the whole parse because lookups happen inside the loop.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFansListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Handler hd = (Handler) getAttatchment(packet);
        Message msg = hd.obtainMessage(Command.ID_queryFansList);
        msg.arg1 = doneCode;

        if (doneCode == Constants.DONECODE_SUCCESS) {
            List<UserInfo> useInfoList = new ArrayList<UserInfo>();

            UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
            // Opened on every successful reply, even one without a "list".
            dbUserInfoAdapter.open();
            // append fans info
            if (body.has("list")) {
                JSONArray list = body.getJSONArray("list");
                String[] userInfoField = new String[] { "userid", "username", "sex", "shead", "status", "contract",
                        "medal", "birthday" };

                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    // When the entry has no "contract", the value already cached for that user id
                    // is copied in, so the save below keeps it; users not in the database keep
                    // whatever json2Bean left.
                    if (!item.has("contract")) {
                        UserInfo _userInfo = dbUserInfoAdapter.getUserInfoById(userInfo.getUserid());
                        if (_userInfo != null) {
                            userInfo.setContract(_userInfo.getContract());
                        }
                    }
                    // Unlike the mapped fields, "time" is read with getLong, which throws when the
                    // key is missing.
                    userInfo.setCreatetime(item.getLong("time"));
                    useInfoList.add(userInfo);
                }

                // obj is set only when a "list" array is present; without one it stays null.
                msg.obj = useInfoList;
            }
            // save all fans info into db
            dbUserInfoAdapter.saveUsers(useInfoList);
            dbUserInfoAdapter.close();
        }
        // The message goes out on every path, failure included, with the done code in arg1.
        hd.sendMessage(msg);
    }
}
