/*
 * Handles the new dynamic-reply list, which may arrive with or without a Handler attached to the
 * packet. With a Handler, it answers as Command.ID_queryNewDynamicReplyList, with the return code
 * in arg1 and the replies in obj. Without one, it adds the reply count to the unread counter in
 * shared preferences. On code 0, non-empty results are saved as new messages through
 * DynamicReplyAdapter and their users through UserInfoAdapter, and the server's time is reported
 * back through the autowired request.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.annotation.Autowired;
import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.db.DynamicReplyAdapter;
import cn.tornenia.db.UserInfoAdapter;
import cn.tornenia.entity.ReplyInfoEntity;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.RecommAndDynamicRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class queryNewDynamicReplyListAction extends BaseAction {
	
	@Autowired private RecommAndDynamicRequest reommAndDynaRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);

		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);

		Message msg = null;
		
		if(hd!=null)
		{
			msg = hd.obtainMessage(Command.ID_queryNewDynamicReplyList);
			msg.arg1 = doneCode;
		}
		
		if (doneCode == 0)
		{
			JSONArray list = body.getJSONArray("list");
			List<ReplyInfoEntity> replyInfoList = new ArrayList<ReplyInfoEntity>();
			List<UserInfo> userinfoList = new ArrayList<UserInfo>();
			for (int i = 0; i < list.length(); i++) 
			{
				String[] convertField = new String[] { "replyid", "infoid", "userid", "username", "shead", "type", "content", "time","sex" };
				ReplyInfoEntity replyInfo = JSONHelper.json2Bean(list.getJSONObject(i), ReplyInfoEntity.class, convertField);
				// Replies from this query are stored as unread (readflag 0) and with interfaceflag
				// 0, unlike the other reply queries, which set interfaceflag 1.
				replyInfo.setReadflag(0);
				replyInfo.setInterfaceflag(0);
				replyInfoList.add(replyInfo);
				
				String[] convertUserInfoField=new String[]{"userid","username","shead","sex"};
				UserInfo userInfo=JSONHelper.json2Bean(list.getJSONObject(i),UserInfo.class, convertUserInfoField);
				userinfoList.add(userInfo);
			}
			
			// no handler attached: count the new replies as unread
			if(hd == null)
			{
				
				// Example: a stored count of 2 and three new replies leave 5.
				int dynamic_count = SharedPreferencesUtility.getInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, 0);
				dynamic_count += replyInfoList.size();
				SharedPreferencesUtility.putInt(Constants.PREFERENCES_ITEM_DYNAMIC_COUNT, dynamic_count);
			}
			
			// Both stores are skipped for an empty list, so no database is opened when nothing is
			// new.
			if (replyInfoList.size() > 0) {
				DynamicReplyAdapter dbNewDynamic = new DynamicReplyAdapter(
						AltaNorApplication.getAppContext());
				dbNewDynamic.open();
				dbNewDynamic.saveNewDynamicMsg(replyInfoList);
				dbNewDynamic.close();

				UserInfoAdapter dbUserInfoAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
				dbUserInfoAdapter.open();
				dbUserInfoAdapter.saveUsers(userinfoList);
				dbUserInfoAdapter.close();
			}

			if(hd!=null)
				msg.obj = replyInfoList;
			
			// The server's time field is reported back only when the list had entries; a missing
			// time falls back to 0.
			if (list.length() != 0)
				reommAndDynaRequest.reportQueryNewDynamicReplyTime(JSONHelper.getLong(body, "time", 0L));
			
		}
		
		if(hd!=null)
			hd.sendMessage(msg);

	}

}
