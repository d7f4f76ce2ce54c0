/*
 * Relays only the return code of a background-picture removal reply. The code goes to the attached
 * Handler in arg1 under Command.ID_removeBgPic; no body is parsed and obj stays empty.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * 删除个人背景图片 
 *
 */
public class RemoveBgPicAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_removeBgPic);
		// The code is read from the packet itself, not from a parsed body.
		int doneCode = getReturnCode(packet);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);

	}
}
