/*
 * Turns the reply to a club-info query into message 10401 for the attached Handler. The return
 * code goes in arg1, and only when that code is 0 does obj get a ClubInfo built from the body's
 * clubid, clubname, lng and lat.
 */
package cn.altanor.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.ClubInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * Query Club Info in Map Response Action class
 */
public class QueryClubInfoAction extends BaseAction {
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		// The Message is obtained before the body is parsed, so a parsing exception leaves it
		// unsent.
		Message msg = hd.obtainMessage(10401);

		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		
		msg.arg1 = doneCode;
		// For any non-zero code obj stays null, so receivers must check arg1 before reading obj.
		if(doneCode == 0) {
			String[] convertField = new String[]{
					"clubid",
					"clubname",
					"lng",
					"lat"};
			ClubInfo clubInfo = (ClubInfo) JSONHelper.json2Bean(body, ClubInfo.class, convertField);
			msg.obj = clubInfo;
		}
		hd.sendMessage(msg);
	}

}
