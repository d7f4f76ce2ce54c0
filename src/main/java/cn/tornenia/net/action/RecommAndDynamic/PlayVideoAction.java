/*
 * Turns a server reply packet into an Android Handler message. The body's return code becomes arg1
 * of a Command.ID_playVideo message, which is sent to the Handler attached to the packet with no
 * payload object.
 */
package cn.tornenia.net.action.RecommAndDynamic;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.common.SynchroRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 播放动态视频
 *
 */
public class PlayVideoAction extends BaseAction {
	
    @Autowired
	private SynchroRequest synchroRequest;

	@Override
	public void excute(PacketMessage packet) throws Exception {
		
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		// The attachment must be a Handler; another type throws ClassCastException and null fails
		// on obtainMessage.
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_playVideo);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);

	}
}
