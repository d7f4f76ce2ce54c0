/*
 * Relays the return code of a vehicle-submission reply to the attached Handler in arg1, under
 * Command.ID_submitMyVehicle. No obj is sent.
 */
package cn.tornenia.net.action.user;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

public class SubmitMyVehicleAction extends BaseAction {

	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_submitMyVehicle);
		// This reads the code from the packet, with no parsed body.
		int doneCode = getReturnCode(packet);
		msg.arg1 = doneCode;
		hd.sendMessage(msg);
	}
}
