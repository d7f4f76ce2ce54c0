/*
 * Reports a photo-deletion reply to the Handler attached to the request, with only the return code
 * in arg1 and no obj.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

public class DeleteUserPhotoAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_deleteUserPhoto);
		// The code comes straight from the packet, and no body is parsed.
		int doneCode = getReturnCode(packet);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}

}
