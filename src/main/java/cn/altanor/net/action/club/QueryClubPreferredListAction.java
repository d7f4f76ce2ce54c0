/*
 * Builds the preferred-club list from a query reply for the attached Handler. Each element of the
 * body's list array is mapped into a ClubInfo and collected in the server's order. The list is
 * sent as obj of message 10412, with the return code in arg1.
 */
package cn.altanor.net.action.club;

import android.os.Handler;
import android.os.Message;

import cn.altanor.common.util.JSONHelper;
import cn.altanor.entity.ClubInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Query Preferred Club List Response Action class
 */
public class QueryClubPreferredListAction extends BaseAction {
	private final int LIST = 1;
	private final int PREFERRED = 2;
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		// Without a body or a Handler nothing is sent, so the caller gets no reply in that case.
		if(body != null && mHandler != null) {
			int doneCode = getReturnCode(body);
			Message msg = mHandler.obtainMessage(10412);
			msg.arg1 = doneCode;
			if(doneCode == 0) {
				ClubInfo clubInfo = null;
				List<ClubInfo> clubs = new ArrayList<ClubInfo>();
				String[] convertField = new String[]{
						"clubid",
						"clubname",
						"lng",
						"lat",
						"saysth",
						"signinnow",
						"matched"};
			    // A successful reply with no list key still delivers an empty list, not null.
			    if(body.has("list")){
			    	JSONArray list = body.getJSONArray("list");
			    	for(int i=0;i<list.length();i++){
			    		JSONObject o = list.getJSONObject(i);
						// Besides the four fields QueryClubInfoAction maps, each entry here also
						// maps saysth, signinnow and matched.
						clubInfo = (ClubInfo) JSONHelper.json2Bean(o, ClubInfo.class, convertField);
						clubs.add(clubInfo);
				    }
			    }
				msg.obj = clubs;
			}
			mHandler.sendMessage(msg);
		}
	}

}
