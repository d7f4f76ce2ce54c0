/*
 * Handles the praise-reply list reply and answers the packet's Handler with
 * Command.ID_queryPraiseReplyList, carrying the return code in arg1. On code 0, each list entry
 * becomes both a ReplyInfoEntity, flagged with interfaceflag 1, and a UserInfo. All users are
 * stored in one UserInfoAdapter session, and the replies go to the Handler in obj in list order.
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

public class queryPraiseReplyListAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler)getAttatchment(packet);
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		Message msg = hd.obtainMessage(Command.ID_queryPraiseReplyList);
		msg.arg1 = doneCode;
		
		if(doneCode == 0){
			JSONArray list = body.getJSONArray("list");
			
			List<ReplyInfoEntity> replyInfoList = new ArrayList<ReplyInfoEntity>();
			List<UserInfo> userinfoList=new ArrayList<UserInfo>();
			for(int i = 0; i < list.length(); i++)
			{
				// Praise entries carry no content or target user, so only the identity, time and
				// sex fields are copied; unlike comment replies, no status filter applies and
				// every entry is kept.
				String[] convertField = new String[]{ "replyid", "userid", "username", "shead", "time","sex"};
				ReplyInfoEntity replyInfo = JSONHelper.json2Bean(list.getJSONObject(i), ReplyInfoEntity.class, convertField);
				replyInfo.setInterfaceflag(1);
				replyInfoList.add(replyInfo);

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
