/*
 * Sends a heartbeat packet to the server at a fixed interval, and tears down the whole socket
 * handler when nothing has been received for too long. Received traffic is reported through the
 * static setLastReceiveTime. This loop compares that time against the clock, in whole seconds,
 * each time it wakes. Interrupting it through destroy ends the loop.
 */
package cn.tornenia.net.socket;

import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONObject;

public class PingThread extends Thread {
	
	private final String Tag = "PingThread";
	private boolean running = false;
	/**
	 * Seconds since the epoch, and static, so every PingThread shares it; callers of
	 * setLastReceiveTime must pass seconds to match.
	 */
	private static long lastReceiveTime;
	
	@Override
	public void run() {
		running = true;
		lastReceiveTime = System.currentTimeMillis()/1000;
		while (!isInterrupted()) {
			try {
				sleep(SysInfo.getHbinterval());
			} catch (InterruptedException e) {
				running = false;
				Log.i(Tag, "PingThread Interupted");
				return;
			}
			
			// The interval is in milliseconds, so with 10000 the thread sleeps 10 s and destroys
			// the handler once more than 30 s pass without a receive.
			if ((System.currentTimeMillis() / 1000 - lastReceiveTime) > (3L * SysInfo.getHbinterval() / 1000)) {
				try {
					SocketHandler socketHandler = SysInfo.getSocketHandler();
					socketHandler.destroy();
				} catch (NetworkException e) {				
					e.printStackTrace();
				}
			}
			
			if(running){
				try {
					SocketHandler socketHandler = SysInfo.getSocketHandler();
					PacketMessage packet = new PacketMessage();
					packet.setCommandId(Command.ID_appPing);
					JSONObject body = PacketMessage.createBody();
					packet.setMsgBody(body.toString());
					socketHandler.send(packet);
				} catch (NetworkException e) {
				}
			}
		}
	}
	
	public static void setLastReceiveTime(long lastReceiveTime) {
		PingThread.lastReceiveTime = lastReceiveTime;
	}

	public boolean isRunning(){
		return running;
	}

	public void destroy(){
		running = false;
		interrupt();
		Log.i(Tag, "PingThread Destroy");
	}
}
