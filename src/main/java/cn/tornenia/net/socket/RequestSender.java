/*
 * Sends queued packets to the SocketClient one at a time from its own thread. process adds a
 * packet to a shared list and wakes the loop, which takes the oldest packet, writes it and pauses
 * half a second before the next. A failed write passes the packet to the socket handler's
 * reconnect path, which stores it and starts reconnecting.
 */
package cn.tornenia.net.socket;

import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.LinkedList;
import java.util.List;

/**
 * 方法描述：请求发送线程.
 */
public class RequestSender extends Thread {

	/** 发送队列. */
	private List<PacketMessage> queue = null;
	
	/** SocketClient. */
	private SocketClient socket = null;
	
	private	String TAG="MANY";

	/**
	 * 构造函数.
	 */
	public RequestSender() {
		queue = new LinkedList<PacketMessage>();
	}

	/**
	 * 方法描述：设置socket客户端.
	 * 
	 * @param socket
	 *            socket客户端
	 */
	public void setSocket(SocketClient socket) {
		this.socket = socket;
	}

	/**
	 * 方法描述：进行数据处理.
	 * 
	 * @param packet
	 *            数据
	 */
	public void process(PacketMessage packet) {
		synchronized (queue) {
			queue.add(packet);
			queue.notify();
		}
	}

	public void run() {
		while (!this.isInterrupted()) {
			PacketMessage msg = null;
			synchronized (queue) {
				while (queue.isEmpty()) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						// Leaving the wait with an empty queue yields a null msg, so the outer
						// loop re-checks the restored interrupt flag and exits.
						break;
					}
				}
				if (!queue.isEmpty()) {
					msg = queue.remove(0);
				}
			}
			if (msg != null) {
				try {
					socket.send(msg);
					try {
						sleep(500);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					
					Log.d(TAG,	"RequestSender : send "	+ msg.getCommandId());
				} catch (Exception e) {
					try {
						SysInfo.getSocketHandler().doReconnectByHandler(msg);
					} catch (NetworkException e1) {			
						e1.printStackTrace();
					}

				}
			}
		}

		queue.clear();
		queue = null;
	}

	public void destroy() {
		this.interrupt();
	}
}
