/*
 * Converts the member array of a successful activity-user reply into GroupMember objects and sends
 * them to the Handler attached to the packet. Each array entry is read into a UserInfo, wrapped in
 * a new GroupMember and appended in array order. A non-success code leaves obj null.
 */
package cn.tornenia.net.action.activity;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.group.GroupMember;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryActivityUserListAction extends BaseAction {
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_queryActivityUserList);
		
		JSONObject body = getBodyObject(packet);
		
		int doneCode = getReturnCode(body);
		msg.arg1 = doneCode;
		if (doneCode == Constants.DONECODE_SUCCESS) {
			List<GroupMember> userList = new ArrayList<GroupMember>();
			JSONArray list = body.getJSONArray("list");
			// Only these seven keys are copied into each UserInfo.
			String[] field = new String[]{"userid","username","sign","birthday","sex","shead","medal"};
            for(int i=0; i<list.length(); i++)
            {
            	UserInfo userInfo = JSONHelper.json2Bean(list.getJSONObject(i), UserInfo.class, field);
            	GroupMember groupMember = new GroupMember();
            	groupMember.setUserInfo(userInfo);
            	// Every member built here gets type 0, whatever the entry contains.
            	groupMember.setType(0);
            	userList.add(groupMember);
            }
            msg.obj = userList;
		}		
        hd.sendMessage(msg);	
	}

}
