/*
 * Parses the server's friend list into UserInfo and FriendInfo records, saves both to the local
 * database under the current user's id, and records the list version in preferences. Delivery to
 * the attached Handler is optional: with no Handler the data is still saved. A message is sent
 * only when the done code is 0.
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
import cn.tornenia.entity.FriendInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFriendListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {

        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);
        Handler hd = (Handler) getAttatchment(packet);
        // msg stays null without a Handler; the later use is behind the same null check on hd.
        Message msg = null;
        if (hd != null) {
            msg = hd.obtainMessage(Command.ID_queryFriendList);
            msg.arg1 = doneCode;
        }

        if (doneCode == 0) {
            List<UserInfo> useInfoList = new ArrayList<UserInfo>();
            List<FriendInfo> friendList = new ArrayList<FriendInfo>();

            UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
            if (body.has("list")) {
                JSONArray list = body.getJSONArray("list");
                String[] userInfoField = new String[] { "userid", "username", "sex", "shead", "status", "medal",
                        "birthday" };
                // FriendInfo keeps only the id, src and status; profile fields go to the user
                // table through UserInfo.
                String[] friendInfoField = new String[] { "userid", "src", "status" };
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class, userInfoField);

                    FriendInfo friendInfo = JSONHelper.json2Bean(item, FriendInfo.class, friendInfoField);
                    useInfoList.add(userInfo);
                    friendList.add(friendInfo);
                }

                // The adapter is opened only after parsing, and only when a list is present.
                dbAdapter.open();
                if (useInfoList.size() != 0) {
                    dbAdapter.saveUsers(useInfoList);
                }

                if (friendList.size() != 0) {
                    // Friends are stored against the current user's id from SysInfo.
                    dbAdapter.saveFriends(friendList, SysInfo.getUserid());
                }
                dbAdapter.close();

                // The version is stored whenever it is present, without comparing it to the saved
                // one, and the friend table is written whenever the list is non-empty.
                if (body.has("version")) {
                    int version = body.getInt("version");
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_FRIEND_VERSION, version);
                }
            }
            // On success without a "list", the Handler still gets an empty friend list rather than
            // null.
            if (hd != null) {
                msg.obj = friendList;
                hd.sendMessage(msg);
            }
        }
    }
}
