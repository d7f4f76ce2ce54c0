/*
 * Handles a server push that forces the app offline: it tears down the socket, sends a logout
 * request and broadcasts a forced leave with the server's type and time.
 */
package cn.altanor.net.action.busi;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.BroadCastHelper;
import cn.altanor.net.action.common.BaseAction;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.net.socket.SocketHandler;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class CmForceAppOfflineAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		//断开Socket连接
		SysInfo.getSocketHandler().destroy();
		JSONObject body = getBodyObject(packet);
		int type = body.getInt("type");
		long time = body.getLong("time");
		
		// 通知服务器退出
		BusiRequest br = (BusiRequest) ApplicationContext.getBean("busiRequest");
		br.appLogout(null);
		
		SocketHandler socketHandler = SysInfo.getSocketHandler(); 
		if(socketHandler != null )
			socketHandler.destroy();
		
		// The packet time is in seconds and the broadcast takes milliseconds, so 5 becomes 5000.
		BroadCastHelper.broadcastForceLeave(type, time * 1000);
	}

}
