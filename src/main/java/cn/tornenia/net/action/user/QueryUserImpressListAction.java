/*
 * Hands a user impression list reply to the Handler attached to the request, with the return code
 * in arg1 and the parsed body in obj.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

public class QueryUserImpressListAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {

		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd
				.obtainMessage(Command.ID_queryUserImpressList);
		// The code is read from the packet rather than from the parsed body.
		int doneCode = getReturnCode(packet);
		msg.arg1 = doneCode;
		msg.obj = getBodyObject(packet);
		hd.sendMessage(msg);

	}

}
