/*
 * Reports an online-payment query to the requesting Handler as message 10517, with doneCode in
 * arg1 and, on success only, the pay value in obj.
 */
package cn.altanor.net.action.group;

import android.os.Handler;
import android.os.Message;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 查询活动在线支付结果
 * 
 */
public class GetActivityOnlinePayResultAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		Handler mHandler = (Handler) getAttatchment(packet);
		JSONObject body = getBodyObject(packet);

		int doneCode = getReturnCode(body);
		Message msg = mHandler.obtainMessage(10517);
		msg.arg1 = doneCode;

		if (doneCode == 0) {
			int pay = body.getInt("pay");
			// The int is autoboxed to Integer because obj holds an Object.
			msg.obj = pay;
		}

		mHandler.sendMessage(msg);
	}

}
