/*
 * Handles a server order forcing the app offline. It destroys the socket, reads the type and time,
 * logs out through the busi request bean, destroys any socket handler again and broadcasts a
 * forced leave.
 */
package cn.tornenia.net.action.busi;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class CmForceAppOfflineAction extends BaseAction {

	@Override
	public void excute(PacketMessage packet) throws Exception {
		SysInfo.getSocketHandler().destroy();

		// getInt and getLong throw a JSONException when type or time is absent, and by then the
		// socket is already destroyed.
		JSONObject body = getBodyObject(packet);
		int type = body.getInt("type");
		long time = body.getLong("time");
		
		BusiRequest busiRequest = (BusiRequest)ApplicationContext.getBean("busiRequest");
		busiRequest.appLogout(null);
		
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		if(socketHandler != null)
			socketHandler.destroy();
		
		// server time is in seconds
		BroadCastHelper.broadcastForceLeave(type, time*1000);
	}
	

}
