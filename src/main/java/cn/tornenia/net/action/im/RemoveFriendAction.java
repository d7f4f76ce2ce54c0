/*
 * Passes the server's reply to a remove-friend request to the packet's attached Handler as a
 * Command.ID_sendRemoveFriend message with the return code in arg1.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 删除好友回调
 * 
 */
public class RemoveFriendAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);

		Handler mHandler = (Handler) getAttatchment(packet);

		Message msg = mHandler.obtainMessage(Command.ID_sendRemoveFriend);
		msg.arg1 = doneCode;
		// sendMessage queues the message on the Handler's own thread, not on the thread running
		// excute.
		mHandler.sendMessage(msg);
	}

}
