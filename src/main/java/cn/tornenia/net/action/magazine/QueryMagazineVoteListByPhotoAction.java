/*
 * Converts a reply listing the users who voted for a photo into VotedUser objects and posts them
 * to the attached Handler under Command.ID_queryMagazineVoteListByPhoto, with the reply code in
 * arg1.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.entity.VotedUser;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueryMagazineVoteListByPhotoAction extends BaseAction{

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(Command.ID_queryMagazineVoteListByPhoto);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			List<VotedUser> users = new ArrayList<VotedUser>();
			JSONArray list = body.getJSONArray("list");
			for(int i=0;i<list.length();i++){
				String[] convertField = new String[] {"userid","username","shead","time","sex",};
				VotedUser user=JSONHelper.json2Bean(list.getJSONObject(i) , VotedUser.class,convertField);
				// Each time value is scaled by 1000; for example, 1500 becomes 1500000. The long
				// literal makes the multiplication use long arithmetic.
				user.setTime(user.getTime()*1000L);
				users.add(user);
			}
			msg.obj = users;
		}
		mHandler.sendMessage(msg);
	}

}
