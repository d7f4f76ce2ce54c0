/*
 * Stores the arrival time of each ping reply, in whole seconds, as PingThread's shared
 * last-receive time.
 */
package cn.tornenia.net.action.busi;

import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.PingThread;
import cn.tornenia.net.socket.common.PacketMessage;

/**
 * ping事件
 */
public class AppPingAction extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		PingThread.setLastReceiveTime(System.currentTimeMillis() / 1000);
	}

}
