/*
 * Parses a club's member list from the server reply and posts it to the attached Handler as
 * ClubUserInfo objects. Each object wraps a UserInfo built from the same JSON entry.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.Constants;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.UserInfo;
import cn.tornenia.entity.club.ClubUserInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** @desc  获取群组用户列表   
 */
public class QueryUserInSomeClubAction extends BaseAction{
	
	@Override
	public void excute(PacketMessage pm) throws Exception {
		Handler hd = (Handler)this.getAttatchment(pm);
		Message msg =  hd.obtainMessage(Command.ID_queryUserInSomeClub);
		JSONObject json = this.getBodyObject(pm);
		int doneCode = this.getReturnCode(json);
		msg.arg1 = doneCode;
		if(doneCode == Constants.DONECODE_SUCCESS) {
			List<ClubUserInfo> clubUserList = new ArrayList<ClubUserInfo>();
			ClubUserInfo cui;
			UserInfo userInfo;
			JSONArray list = json.getJSONArray("list");
			JSONObject obj;
			// Each entry is read twice: these fields fill the UserInfo, and the next array fills
			// the membership data. userid is in both arrays, so both objects carry it.
			String[] convertFieldUserInfo  = {"userid","username","sign","birthday","sex","shead","medal"};
			String[] convertFieldClubUser  = {"type","seattype","seat","time","userid"};
			for(int i=0; i<list.length(); i++) {
				obj=list.getJSONObject(i);
				userInfo = JSONHelper.json2Bean(obj, UserInfo.class, convertFieldUserInfo);
				cui = JSONHelper.json2Bean(list.getJSONObject(i), ClubUserInfo.class, convertFieldClubUser);
				cui.setUserInfo(userInfo);
				clubUserList.add(cui);
			}
			// On failure obj is left null, and only the code in arg1 is meaningful.
			msg.obj = clubUserList;
		}
		hd.sendMessage(msg);
	}
}
