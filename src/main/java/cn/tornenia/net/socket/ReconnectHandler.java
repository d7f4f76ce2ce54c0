/*
 * Retries connecting the given SocketClient every three seconds until it succeeds. It then starts
 * the client's reader thread if needed and sends one reconnect packet carrying the device IMEI,
 * the client id and the stored offline messages. The thread ends after the first packet that sends
 * without error, or when interrupted.
 */
package cn.tornenia.net.socket;

import cn.tornenia.common.Constants;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

/**
 * 进行多次连接cm的线程.
 */
public class ReconnectHandler extends Thread {

	/** socket客户端. */
	private SocketClient socket;

	/**
	 * 构造函数.
	 * 
	 * @param socket
	 *            socket客户端
	 */
	public ReconnectHandler(SocketClient socket) {
		this.socket = socket;
	}

	/**
	 * 方法描述：连接cm.
	 */
	public void run() {
		while (!isInterrupted()) {
			// 连接cm.
			if (socket.connect()) {

				if (!socket.isAlive()) {
					// SocketClient is itself a thread and can be started only once, hence the
					// alive check.
					socket.start();
				}

				// 准备连接报文
				JSONObject body = PacketMessage.createBody();

				// 1.put IMEI.
				JSONHelper.putString(body, "imei", SysInfo.getIMEI());
				
				// 2.put clientId.
				JSONHelper.putString(body, "clientid", SysInfo.getClientId());
		
				String offmsgs = SharedPreferencesUtility
						.getString(Constants.PREFERENCES_OFFLINE,"");
				if(!offmsgs.equals("")){
					// Drops the last character of the stored string, so "a,b," would go out as
					// "a,b".
					offmsgs=offmsgs.substring(0, offmsgs.length()-1);
				}
				JSONHelper.putString(body, "offmsgs", offmsgs);

				// 准备连接报文
				PacketMessage packet = new PacketMessage();
				packet.setCommandId(Command.ID_appReconnect);

				packet.setMsgBody(body.toString());
				
	
				try {
					socket.send(packet);
					return;
				} catch (NetworkException e1) {
				}
			}

			try {
				sleep(3000);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that sleep cleared, so the loop condition sees it
				// and exits.
				interrupt();
			}
		}
	}

}
