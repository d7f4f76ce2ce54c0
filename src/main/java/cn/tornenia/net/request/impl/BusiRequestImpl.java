/*
 * Manages the lifecycle of the shared socket connection and sends the app-level requests that
 * travel over it. appConnect and appReconnect register a SocketHandler in SysInfo, open or reopen
 * it, then send an identifying packet. isConnected, disconnectCauseNetworkState and appDisconnect
 * read that same handler back from SysInfo. Both reconnect methods and appDisconnect read the
 * offline-message list kept in shared preferences, and only appDisconnect clears it. The other
 * methods send one command with an optional small body.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.SystemUtils;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.request.common.BaseRequest;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class BusiRequestImpl extends BaseRequest implements BusiRequest
{

	@Override
	public boolean isConnected() 
	{
		// If the handler cannot be fetched from SysInfo, the failure is logged and reported as not
		// connected, so callers never see the exception.
		boolean isConnected = false;
		try
		{
			SocketHandler socketHandler = SysInfo.getSocketHandler();
			isConnected = socketHandler.isConnected();
		} 
		catch (NetworkException e)
		{
			e.printStackTrace();
		}
		
		return isConnected;
	}
	
	@Override
	public void disconnectCauseNetworkState()
	{
		try
		{
			// If no handler can be fetched, the exception is only logged, so the call does nothing
			// instead of failing.
			SocketHandler socketHandler = SysInfo.getSocketHandler();
			socketHandler.destroy();
		} 
		catch (NetworkException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void appConnect(Object... attachment) throws NetworkException
	{
		SocketHandler socketHandler = new SocketHandler();
		// The new handler is stored in SysInfo before connect is tried, so it replaces any earlier
		// one even when the connection then fails.
		SysInfo.setSocketHandler(socketHandler);

		if (!socketHandler.connect()) 
		{
			throw new NetworkException("AppConnect Connect CM Server error!");
		}

		JSONObject jBody = PacketMessage.createBody();
		// The same IMEI value is saved under the preference key imei and sent twice, as both imei
		// and guid.
		String imei = SysInfo.getIMEI();
		String clientid = SysInfo.getClientId();
		SharedPreferencesUtility.putString("imei", imei);
		JSONHelper.putString(jBody, "imei", imei);
		JSONHelper.putString(jBody, "clientid", clientid);
		JSONHelper.putString(jBody, "manufacturer",SystemUtils.getAndroidManufacturer());
		JSONHelper.putString(jBody, "model", SystemUtils.getAndroidModel());
		JSONHelper.putString(jBody, "osversion",SystemUtils.getAndroidVersionRelease());
		JSONHelper.putString(jBody, "guid", imei);

		sendRequestAttachSequence(Command.ID_appConnect, jBody,attachment);
	}

	@Override
	public void appReconnect() throws NetworkException
	{
		SocketHandler socketHandler;
		// An existing handler is reused; a new one is created and registered only when SysInfo
		// cannot supply one.
		try 
		{
			socketHandler = SysInfo.getSocketHandler();
		} 
		catch (NetworkException e) 
		{
			socketHandler = new SocketHandler();
			SysInfo.setSocketHandler(socketHandler);
		}

		if (!socketHandler.reconnect()) 
		{
			throw new NetworkException("AppReconnect CM Server error!");
		}

		JSONObject jBody = PacketMessage.createBody();
		String clientid = SysInfo.getClientId();
		String imei = SysInfo.getIMEI();
		JSONHelper.putString(jBody, "imei", imei);
		JSONHelper.putString(jBody, "clientid", clientid);
		
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		// The stored list ends with a separator, so the last character is dropped: a stored value
		// of a;b; is sent as a;b. An empty value is sent unchanged.
		if (!offmsgs.equals("")) 
		{
			// 去掉末尾的分隔符
			offmsgs = offmsgs.substring(0, offmsgs.length() - 1);
		}
		
		JSONHelper.putString(jBody, "offmsgs", offmsgs);
		// Unlike the overload that takes attachments, this one sends without a sequence number or
		// attachment.
		sendRequest(Command.ID_appReconnect, jBody);
	}
	
	@Override
	public void appReconnect(Object... attachment) throws NetworkException
	{
		SocketHandler socketHandler;
		try 
		{
			socketHandler = SysInfo.getSocketHandler();
		} 
		catch (NetworkException e) 
		{
			socketHandler = new SocketHandler();
			SysInfo.setSocketHandler(socketHandler);
		}

		if (!socketHandler.reconnect()) 
		{
			throw new NetworkException("AppReconnect CM Server error!");
		}

		JSONObject jBody = PacketMessage.createBody();
		String clientid = SysInfo.getClientId();
		String imei = SysInfo.getIMEI();
		JSONHelper.putString(jBody, "imei", imei);
		JSONHelper.putString(jBody, "clientid", clientid);
		
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		if (!offmsgs.equals("")) 
		{
			// 去掉末尾的分隔符
			offmsgs = offmsgs.substring(0, offmsgs.length() - 1);
		}
		
		JSONHelper.putString(jBody, "offmsgs", offmsgs);
		sendRequestAttachSequence(Command.ID_appReconnect, jBody, attachment);
	}
	
	@Override
	public void appLogout(Object attachment) throws NetworkException
	{	
		sendRequestAttachSequence(Command.ID_appLogout, attachment);
	}
	
	@Override
	public void appDisconnect() throws NetworkException
	{		
		JSONObject jBody = PacketMessage.createBody();
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		int unread = 0;
		
		if (!offmsgs.equals("")) 
		{
			offmsgs = offmsgs.substring(0, offmsgs.length() - 1);
			// Unread is the number of semicolon-separated entries left after trimming: a;b;
			// becomes a;b and gives 2. With nothing stored it stays 0.
			unread = offmsgs.split(";").length;
		}
		
		JSONHelper.putInt(jBody, "unread", unread);
		JSONHelper.putString(jBody, "offmsgs", offmsgs);

		sendRequest(Command.ID_appDisconnect, jBody);
		// The stored list is cleared only after the send, so it is kept if send throws.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
		
		try 
		{
			// Waits about two seconds after sending before the socket is destroyed; an interrupt
			// only ends the wait early.
			Thread.sleep(2000);
		}
		catch (InterruptedException e) 
		{
		}
		
		// getSocketHandler is called outside any try here, so if it throws, the connection state
		// is not reset to 0.
		SysInfo.getSocketHandler().destroy();
		SysInfo.setBusiConnectionState(0);
	}

	@Override
	public int appQueryVersion(Object... attachment) throws NetworkException
	{	
		return sendRequestAttachSequence(Command.ID_appQueryVersion, attachment);
	}

	@Override
	public int appQuerySystemConfig(Object... attachment) throws NetworkException
	{
		return sendRequestAttachSequence(Command.ID_appQuerySystemConfig, attachment);
	}	
	
	@Override
	public int appAdvice(String content, Object... attachment) throws NetworkException
	{
		JSONObject jBody = PacketMessage.createBody();
		JSONHelper.putString(jBody, "content", content);
		
		return sendRequestAttachSequence(Command.ID_appAdvice, jBody, attachment);
	}
	
	@Override
	public int logDaijia(String driver, Object... attachment) throws NetworkException
	{
		JSONObject jBody = PacketMessage.createBody();
		JSONHelper.putString(jBody, "driver", driver);
		
		return sendRequestAttachSequence(Command.ID_logDaijia, jBody, attachment);
	}

}
