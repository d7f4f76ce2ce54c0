/*
 * Handles the connection reply and posts its return code as arg1 of message 10001 to the packet's
 * Handler. On code 0 it marks the connection state as 1, stores the heartbeat interval and server
 * clock gap, and starts the ping thread if it is not already running.
 */
package cn.altanor.net.action.busi;

import android.os.Handler;
import android.os.Message;

import cn.altanor.annotation.Autowired;
import cn.altanor.common.SysInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.IMRequest;
import cn.altanor.net.socket.PingThread;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class AppConnectAction extends BaseAction {
	@Autowired
	private IMRequest imRequest;
	
	/**
	 * This counter is reset to 0 on success and grows on each failure until it reaches 6.
	 */
	private int retryCount = 0;
	
	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);
		int doneCode = getReturnCode(body);
		Handler mHandler = (Handler) getAttatchment(packet);
		Message msg = mHandler.obtainMessage(10001);
		msg.arg1 = doneCode;
		if (doneCode == 0) {
			// 设置为已认证状态
			SysInfo.setBusiConnectionState(1);
			retryCount = 0;//认证成功后，设置retryCount为0
			// 设置心跳时间
			long hbInterval = body.getLong("hbinterval") * 1000;
			SysInfo.setHbinterval(hbInterval);
			
			// 设置是时间误差，以服务器时间为准
			long serverTime = body.getLong("curtime");
			long curTime = System.currentTimeMillis() / 1000;
			// The gap is in seconds and is positive when the server clock is ahead: 1000 − 990
			// gives 10.
			long timeGap = serverTime - curTime;
			SysInfo.setTimeGap(timeGap);

			// 启动心跳线程。
			PingThread pingThread = SysInfo.getSocketHandler().getPingThread();
			if (!pingThread.isRunning()) {
				pingThread.start();
			}
		} else {// 认证失败的重试计数
			if (retryCount <= 5) {
				retryCount++;
			}
		}
		mHandler.sendMessage(msg);
	}

}
