/*
 * Applies the system configuration reply without posting to any Handler. It stores the heartbeat
 * interval converted from seconds to milliseconds, and the clock gap in seconds.
 */
package cn.altanor.net.action.busi;

import cn.altanor.common.SysInfo;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 查询系统配置
 */
public class AppQuerySystemConfigAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		JSONObject body = getBodyObject(packet);

		// 设置心跳时间
		long hbInterval = body.getLong("hbinterval") * 1000;
		SysInfo.setHbinterval(hbInterval);

		// 设置是时间误差，以服务器时间为准
		long serverTime = body.getLong("curtime");
		long curTime = System.currentTimeMillis() / 1000;
		// Server time minus local time: 1000 − 990 stores 10, meaning the server is ahead.
		long timeGap = serverTime - curTime;
		SysInfo.setTimeGap(timeGap);
	}
}
