/*
 * Drives the socket session by opening or reopening the SocketHandler kept in SysInfo. It then
 * sends numbered commands through the BaseRequest send helpers. Sequenced commands return the
 * number sent as the packet's private value.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.SystemUtils;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.BusiRequest;
import cn.altanor.net.request.common.BaseRequest;
import cn.altanor.net.socket.SocketHandler;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class BusiRequestImpl extends BaseRequest implements BusiRequest {

	@Override
	public boolean isConnected() {
		// Any NetworkException while fetching the handler from SysInfo is reported as not
		// connected.
		try {
			SocketHandler socketHandler = SysInfo.getSocketHandler();
			return socketHandler.isConnected();
		} catch (NetworkException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 方法说明：因为网络状态而断开socket长连接
	 */
	@Override
	public void disconnectCauseNetworkState() {
		try {
			SocketHandler socketHandler = SysInfo.getSocketHandler();
			socketHandler.destroy();
		} catch (NetworkException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void appConnect(Object... attach) throws NetworkException {
		// The new handler is stored in SysInfo before connect, so it stays there even when connect
		// fails and the exception below is thrown.
		SocketHandler socketHandler = new SocketHandler();
		SysInfo.setSocketHandler(socketHandler);
		// 连接CM Server
		if (!socketHandler.connect()) {
			throw new NetworkException("Connect CM Server error!");
		}
		JSONObject body = PacketMessage.createBody();
		String imei = SysInfo.getIMEI();
		String clientId = SysInfo.getClientId();
		SharedPreferencesUtility.putString("imei", imei);
		JSONHelper.putString(body, "imei", imei);
		JSONHelper.putString(body, "clientid", clientId);
		// 将手机的信息发送到服务器
		JSONHelper.putString(body, "manufacturer", SystemUtils.getAndroidManufacturer());
		JSONHelper.putString(body, "model", SystemUtils.getAndroidModel());
		JSONHelper.putString(body, "osversion", SystemUtils.getAndroidVersionRelease());
		// The sequence returned here is dropped, so callers cannot get it from this method.
		sendRequestAttachSequence(10001, body, attach);
	}

	@Override
	public void appReconnect() throws NetworkException {
		SocketHandler socketHandler;
		try {
			// An existing handler is reused. Only when SysInfo throws is a new one created and
			// stored.
			socketHandler = SysInfo.getSocketHandler();
		} catch (NetworkException e) {
			socketHandler = new SocketHandler();
			SysInfo.setSocketHandler(socketHandler);
		}
		// 连接CM Server
		if (!socketHandler.reconnect()) {
			throw new NetworkException("Reconnect CM Server error!");
		}

		JSONObject body = PacketMessage.createBody();
		String clientId = SysInfo.getClientId();
		JSONHelper.putString(body, "imei", SysInfo.getIMEI());
		JSONHelper.putString(body, "clientid", clientId);

		sendRequest(10002, body);
	}

	@Override
	public void appLogout(Object attactment) throws NetworkException {
		// Because attactment has static type Object, this resolves to the overload without a body.
		// The argument is wrapped in a one-element array, so even null passes the
		// single-attachment check.
		sendRequestAttachSequence(10004, attactment);

	}

	@Override
	public void appDisconnect() throws NetworkException {
		// The one-argument sendRequest also reports and clears the locally stored offline records.
		sendRequest(10003);
		// 注意：这里加了一个线程休眠的操作，主要是为了保证通知服务端链接断开前，能保证将消息发送到服务端。
		try {
			// An interruption during the 2000 ms pause is swallowed without restoring the
			// interrupt flag, and the method goes on to destroy the handler.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		SysInfo.getSocketHandler().destroy();
		SysInfo.setBusiConnectionState(0);
	}

	@Override
	public int appQueryVersion(Object... attach) throws NetworkException {
		int sequence = sendRequestAttachSequence(10007, attach);
		return sequence;
	}

	@Override
	public int appQuerySystemConfig(Object... attach) throws NetworkException {
		int sequence = sendRequestAttachSequence(10006, attach);
		return sequence;
	}

	@Override
	public int appAdvice(String content, Object... attach) throws NetworkException {
		JSONObject body = PacketMessage.createBody();
		JSONHelper.putString(body, "content", content);
		int sequence = sendRequestAttachSequence(10008, body, attach);
		return sequence;
	}

	@Override
	public int logDaijia(String driver, Object... attach) throws NetworkException {
		JSONObject body = PacketMessage.createBody();
		JSONHelper.putString(body, "driver", driver);
		int sequence = sendRequestAttachSequence(10009, body, attach);
		return sequence;
	}
}
