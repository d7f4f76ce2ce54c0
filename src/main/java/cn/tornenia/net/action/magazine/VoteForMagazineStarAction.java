/*
 * Reports the result of a vote for a magazine star by posting a Command.ID_voteForMagazineStar
 * message to the attached Handler, with the reply code in arg1 and no payload.
 */
package cn.tornenia.net.action.magazine;

import android.os.Handler;
import android.os.Message;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class VoteForMagazineStarAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(Command.ID_voteForMagazineStar);
		msg.arg1 = doneCode;
		mHandler.sendMessage(msg);
	}
}
