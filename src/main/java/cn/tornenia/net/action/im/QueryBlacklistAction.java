/*
 * Parses the server's blacklist into UserInfo and BlackInfo pairs and caches the users. It
 * replaces the stored blacklist only when the server's version differs from the one last saved in
 * preferences. The Handler attached to the packet may be null; parsing and saving still happen
 * then, but nothing is delivered. A message is sent only on success with a "list" array present,
 * so any other reply produces no message.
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
import cn.tornenia.entity.BlackInfo;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryBlacklistAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);

        Handler hd = (Handler) getAttatchment(packet);
        // msg stays null without a Handler; each later use of msg sits behind the same null check
        // on hd.
        Message msg = null;
        if (hd != null) {
            msg = hd.obtainMessage(Command.ID_queryBlacklist);
            msg.arg1 = doneCode;
        }

        if (doneCode == 0) {
            List<UserInfo> useInfoList = new ArrayList<UserInfo>();

            List<BlackInfo> blackInfoList = new ArrayList<BlackInfo>();// 黑名单
            if (body.has("list")) {
                JSONArray list = body.getJSONArray("list");
                // BlackInfo takes every UserInfo field plus status and time, so both are built
                // from the same entry.
                String[] userInfoField = new String[] { "userid", "username", "sex", "shead", "birthday" };
                String[] blackInfoField = new String[] { "userid", "username", "sex", "shead", "birthday", "status",
                        "time" };
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserInfo userInfo = JSONHelper.json2Bean(item, UserInfo.class, userInfoField);
                    BlackInfo blackInfo = JSONHelper.json2Bean(item, BlackInfo.class, blackInfoField);
                    useInfoList.add(userInfo);
                    blackInfoList.add(blackInfo);
                }

                // Users are saved whenever the list is non-empty, independent of the version check
                // below.
                UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
                dbAdapter.open();
                if (useInfoList.size() != 0) {
                    dbAdapter.saveUsers(useInfoList);
                }

                // getInt throws when "version" is missing, so such a reply stops here before the
                // blacklist is saved or a message is sent.
                int version = body.getInt("version");
                int localVersion = SharedPreferencesUtility.getInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, 0);
                Log.i("version", "version = " + version);
                Log.i("version", "localVersion = " + localVersion);
                // Example: stored version 0, the default when nothing is saved, and server version
                // 5 saves the blacklist for SysInfo's user and stores 5; a later reply with 5
                // leaves the table untouched. Any difference, up or down, triggers a save.
                if (localVersion != version) {
                    dbAdapter.saveBlocks(blackInfoList, SysInfo.getUserid());
                    SharedPreferencesUtility.putInt(Constants.PREFERENCES_LOCAL_BLACK_FRIEND_VERSION, version);
                }
                dbAdapter.close();

                // Only reached on success with a list, so failure replies reach no Handler at all.
                if (hd != null) {
                    msg.obj = blackInfoList;
                    hd.sendMessage(msg);
                }
            }
        }
    }
}
