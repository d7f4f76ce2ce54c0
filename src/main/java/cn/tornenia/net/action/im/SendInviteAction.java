/*
 * Forwards the server's reply to a sent friend invite to the Handler attached to the packet. It
 * does so as a Command.ID_sendInvite message whose arg1 is the return code.
 */
package cn.tornenia.net.action.im;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.common.SynchroRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 好友邀请发送回调
 *
 */
public class SendInviteAction extends BaseAction {

	@Autowired
	private SynchroRequest synchroRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		// The return code is read from the body before the Handler is fetched, and nothing else in
		// the body is used.
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		
		Message msg = mHandler
				.obtainMessage(Command.ID_sendInvite);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);

	}
}
