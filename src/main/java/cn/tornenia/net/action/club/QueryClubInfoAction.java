/*
 * Turns the server's reply to a club-info query into a Handler message. arg1 carries the return
 * code, and on success obj carries a ClubInfo built from the body.
 */
package cn.tornenia.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.ClubInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/** 
 * @desc  查找群组信息
 *
 */
public class QueryClubInfoAction extends BaseAction{

	@Override
	public void excute(PacketMessage pm) throws Exception {
		Handler hd = (Handler)this.getAttatchment(pm);
		Message msg = hd.obtainMessage(Command.ID_queryClubInfo);
		
		JSONObject json = this.getBodyObject(pm);
		int doneCode = this.getReturnCode(json);
		msg.arg1 = doneCode;
		// On a nonzero code obj stays null, so receivers must check arg1 before reading it.
		if(doneCode == 0) {
			ClubInfo clubInfo = JSONHelper.json2Bean(json, ClubInfo.class, new String[]{"clubid","clubname","lng","lat"});
			msg.obj = clubInfo;
		}
		
		hd.sendMessage(msg);
	}
}
