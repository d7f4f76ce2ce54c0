/*
 * Relays the return code of an impress-tag setting reply to the attached Handler in arg1, under
 * Command.ID_setUserImpressTag. No obj is sent.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 设置个人印象标签 
 *
 */
public class SetUserImpressTagAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_setUserImpressTag);
		// The code comes straight from the packet; the body is never parsed.
		int doneCode = getReturnCode(packet);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
}
