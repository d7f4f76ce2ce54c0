/*
 * Applies a pushed system config the same way a successful connect does: the heartbeat interval
 * scaled by 1000, plus the second and millisecond clock offsets. It sends no Handler reply.
 */
package cn.tornenia.net.action.busi;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 配置系统事件
 */
public class AppQuerySystemConfigAction extends BaseAction {

	@Override
	public void excute(PacketMessage androidPacket) throws Exception {
		JSONObject body = getBodyObject(androidPacket);

		SysInfo.setHbinterval(body.getLong("hbinterval") * 1000);

		long timeGap = body.getLong("curtime") - System.currentTimeMillis() / 1000;
		SysInfo.setTimeGap(timeGap);
		long ltimeGap = body.getLong("curltime") - System.currentTimeMillis();
		SysInfo.setLTimeGap(ltimeGap);
	}

}
