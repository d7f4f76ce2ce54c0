/*
 * Handles the server's reply to a comment-reply list query and passes the result to the Handler
 * attached to the packet as a Command.ID_queryCommentReplyList message. The return code always
 * travels in arg1. On code 0, each list entry is mapped twice, once to a ReplyInfoEntity and once
 * to a UserInfo. The users are stored through UserInfoAdapter, and the filtered replies go out in
 * obj.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class queryCommentReplyListAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler)getAttatchment(packet);
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = hd.obtainMessage(Command.ID_queryCommentReplyList);
		msg.arg1 = doneCode;

		if(doneCode == 0){
			JSONArray list = body.getJSONArray("list");
			List<ReplyInfoEntity> replyInfoList = new ArrayList<ReplyInfoEntity>();
			List<UserInfo> userinfoList=new ArrayList<UserInfo>();
			
			for(int i=0;i<list.length();i++){
				String[] convertField = new String[]{ "replyid", "userid", "tuserid", "username", "shead", "content", "time","sex","status"};
				ReplyInfoEntity replyInfo = JSONHelper.json2Bean(list.getJSONObject(i), ReplyInfoEntity.class, convertField);
				// Only entries with status 1 reach the caller, but every entry's user is saved;
				// three entries with statuses 1, 0 and 1 give two replies and three stored users.
				if(replyInfo.getStatus() == 1)
				{
					replyInfo.setInterfaceflag(1);
					replyInfoList.add(replyInfo);
					
				}
				String[] convertUserInfoField=new String[]{"userid","username","shead","sex"};
				UserInfo userInfo=JSONHelper.json2Bean(list.getJSONObject(i),UserInfo.class, convertUserInfoField);
				userinfoList.add(userInfo);
			}
			UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
    		dbUserInfoAdapter.open();
    		dbUserInfoAdapter.saveUsers(userinfoList);
			dbUserInfoAdapter.close();
			msg.obj = replyInfoList;
		}
		
		hd.sendMessage(msg);

	}
}
