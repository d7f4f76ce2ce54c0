/*
 * Records the current time, in seconds, as the last receive time each time a ping reply is
 * handled.
 */
package cn.altanor.net.action.busi;

import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.PingThread;
import cn.altanor.net.socket.common.PacketMessage;

public class AppPingAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		// 设置最新通讯时间
		PingThread.setLastReceiveTime(System.currentTimeMillis() / 1000);
	}

}
