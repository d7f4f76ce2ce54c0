/*
 * Handles an incoming typing-state packet and re-broadcasts it as an Intent carrying the sender's
 * userid and state, so a listening chat screen can react. The broadcast goes out only when the app
 * and chat screen are in front and the packet concerns the buddy currently being chatted with.
 */
package cn.altanor.net.action.im;

import android.content.Intent;

import cn.altanor.AltaNorApplication;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.UIHelper;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;
import cn.altanor.view.ChatActivity;

import org.json.JSONObject;

public class ReceiveTypingStateAction extends BaseAction
{

	@Override
	public void excute(PacketMessage message) throws Exception
	{

		JSONObject result = getBodyObject(message);

		// Both keys must exist in the body or the JSON getters throw before any check runs.
		long userid = result.getLong("userid");
		int state = result.getInt("type");

		// All four conditions must hold: for example, a packet from user 42 while
		// ChatActivity.activeBuddyId is 7 is dropped with no broadcast.
		if (!UIHelper.isScreenLocked(AltaNorApplication.getAppContext())
				&& UIHelper.isTopActivity(AltaNorApplication.getAppContext())
				&& SysInfo.isAtTop(ChatActivity.class) && userid == ChatActivity.activeBuddyId)
		{
			Intent intent = new Intent("cn.altanor.msg.action.chat.input.status");
			intent.putExtra("userid", userid);
			intent.putExtra("type", state);
			AltaNorApplication.getAppContext().sendBroadcast(intent);
		}
	}
}
