/*
 * Handles notice that a friendship was removed. It acknowledges offline delivery when flagged,
 * deletes the friend link between that user and the logged-in user from the local database, and
 * broadcasts a buddy-change intent so listeners refresh.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.UserHelper;
import cn.altanor.db.UserInfoAdapter;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class ReceiveRemoveFriendAction extends BaseAction {

	public ReceiveRemoveFriendAction() {

	}

	@Override
	public void excute(PacketMessage packet) throws Exception
	{
			JSONObject body = getBodyObject(packet);
			// userid is required; without it, nothing is deleted and no broadcast is sent.
			long userid = body.getLong("userid");
			
			boolean isOff = body.has("_off");
			if(isOff){
				String _off = body.getString("_off");
				UserHelper.offlineMessageFeedback(_off);
			}
			
			UserInfoAdapter dbAdapter = new UserInfoAdapter(AltaNorApplication.getAppContext());
			dbAdapter.open();
			dbAdapter.deleteUserFriend(userid,SysInfo.getUserid());
			dbAdapter.close();
			
			Intent intent = new Intent("cn.altanor.msg.action.BUDDY_CHANGE");
			AltaNorApplication.getAppContext().sendBroadcast(intent);
	}

}
