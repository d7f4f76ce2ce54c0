/*
 * Reports the outcome of joining a magazine star by posting a Command.ID_joinInMagazineStar
 * message to the attached Handler, with the reply code in arg1 and no payload.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.annotation.Autowired;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.request.common.SynchroRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class JoinInMagazineStarAction extends BaseAction {
	@Autowired
	private SynchroRequest synchroRequest;
	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler hd = (Handler) getAttatchment(packet);
		Message msg = hd.obtainMessage(Command.ID_joinInMagazineStar);
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
        msg.arg1 = doneCode;
		// This runs for every code, success or not.
		hd.sendMessage(msg);
	
	}
	

}
