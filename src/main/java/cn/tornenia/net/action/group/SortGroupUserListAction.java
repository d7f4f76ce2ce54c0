/*
 * Turns the server's sorted member list for a group into GroupMember objects and delivers them to
 * the Handler attached to the request packet. The done code goes in arg1 and the return message
 * goes in a Bundle under "doneMsg" on every reply. Only on success does the Bundle also get
 * "orderby" and msg.obj get the member list. Each list entry is mapped into a UserInfo, then
 * wrapped together with its type, alias and value.
 */
package cn.tornenia.net.action.group;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SortGroupUserListAction extends BaseAction {

    @Override
    public void excute(PacketMessage packet) throws Exception {
        JSONObject body = getBodyObject(packet);
        int doneCode = getReturnCode(body);

        Handler mHandler = (Handler) getAttatchment(packet);
        Message msg = mHandler.obtainMessage(Command.ID_sortGroupUserList);
        msg.arg1 = doneCode;
        Bundle bundle = new Bundle();
        bundle.putString("doneMsg", getReturnMsg(packet));

        // A failed reply skips all parsing, so receivers see obj as null and only doneMsg in the
        // Bundle.
        if (doneCode == Constants.DONECODE_SUCCESS) {
            String orderby = JSONHelper.getString(body, "orderby");
            bundle.putString("orderby", orderby);

            List<GroupMember> persons = new ArrayList<GroupMember>();
            JSONArray list = body.getJSONArray("list");
            // Only these keys are copied into UserInfo by json2Bean; the entry's alias, type,
            // value and latesttime are read separately below.
            String[] convertField = { "userid", "username", "sign", "birthday", "sex", "shead", "medal", "lat", "lng",
                    "status" };
            for (int i = 0; i < list.length(); i++) {
                GroupMember groupMember = new GroupMember();
                UserInfo userInfo = JSONHelper
                        .json2Bean(list.getJSONObject(i), UserInfo.class, convertField);
                // The entry's "latesttime" is stored in the UserInfo create-time field.
                userInfo.setCreatetime(JSONHelper.getLong(list.getJSONObject(i), "latesttime"));
                // type falls back to 0 when the entry lacks it.
                int type = JSONHelper.getInt(list.getJSONObject(i), "type", 0);
                String alias = JSONHelper.getString(list.getJSONObject(i), "alias");
                long value = JSONHelper.getLong(list.getJSONObject(i), "value");
                // Both the user name and the alias pass through unicode2UTF before they are stored
                // on the member.
                userInfo.setUsername(UserHelper.unicode2UTF(userInfo.getUsername()));
                groupMember.setUserInfo(userInfo);
                groupMember.setType(type);
                groupMember.setAlias(UserHelper.unicode2UTF(alias));
                groupMember.setValue(value);
                persons.add(groupMember);
            }
            msg.obj = persons;
        }
        // The Bundle is attached on failure too, so doneMsg is always readable.
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
}
