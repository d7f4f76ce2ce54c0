/*
 * Coordinates one connection to the server and the worker threads around it: a SocketClient for
 * reading, a RequestSender for writing, a ResponseProcessor for dispatch and a PingThread for
 * heartbeats. send hands packets to the sender while the socket is running; otherwise it stores
 * them and starts a ReconnectHandler. The connect and reconnect paths build a fresh SocketClient
 * each time but reuse the existing sender and processor by pointing them at it. Setup and teardown
 * synchronize on a shared lock object.
 */
package cn.tornenia.net.socket;

import android.util.Log;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理socket数据的类.
 */
public class SocketHandler {

	private SocketClient socket = null;
	private ReconnectHandler reconnectHandler = null;
	private RequestSender sender = null;
	private ResponseProcessor processor;
	private PingThread pingThread;
	/**
	 * Packets collected by doReconnectByHandler while the connection is down; within this class
	 * only getQueue exposes them.
	 */
	private List<PacketMessage> queue = null;
	
	private	String lock="lock";
	private	String TAG="MANY";

	/**
	 * 构造函数.
	 */
	public SocketHandler() {

		if (queue == null) {
			queue = new ArrayList<PacketMessage>();
		}
	}

	/**
	 * 方法描述：temp socket has connected.
	 * 
	 * @return 是否处于连接的状态
	 */
	public boolean isConnected() {
		
		boolean result = false;

		if (socket == null) {
			result = false;
		} else {
			result = socket.isRunning();
		}

		return result;
	}

	/**
	 * 方法描述：连接服务器.
	 * 
	 * @return 连接服务器是否成功
	 */
	public boolean connect() {
		return doConnect();
	}

	/**
	 * 方法描述：重连服务器.
	 * 
	 * @return 重连服务器是否成功
	 */
	public boolean reconnect() {
		if (socket != null) {
			socket.destroy();
		}

		boolean reconnect = doConnect();

		return reconnect;
	}

	/**
	 * 方法描述：connect to server.
	 * 
	 * @return 连接服务器是否成功
	 */
	private boolean doConnect() {
		
		synchronized (lock) {
			
			socket = new SocketClient(SysInfo.getCmAddr(), SysInfo.getCmPort());
			
			// Connects synchronously on the caller's thread, so on success the reader and sender
			// can start at once.
			if (socket.connect()) {
				
				if (processor == null) {
					processor = new ResponseProcessor();
					processor.start();

					socket.setProcessor(processor);
				} else {
					socket.setProcessor(processor);
				}
				socket.start();

				if (sender == null) {
					sender = new RequestSender();
					sender.setSocket(socket);
					sender.start();
				} else {
					sender.setSocket(socket);
				}

				if (pingThread == null) {
					pingThread = new PingThread();
				}

				return true;
			}

			return false;
		}
	}
	
	public void removeReconnectHandler() {
		reconnectHandler = null;
	}
	
	public List<PacketMessage> getQueue() {
		return queue;
	}

	/**
	 * 方法描述：发送请求到cm.
	 * 
	 * @param packet
	 *            PacketMessage
	 * @throws NetworkException
	 *             网络异常
	 */
	public synchronized void send(PacketMessage packet) throws NetworkException {

		// 检查网络状态, 进行请求的实际数据发送
		if (SysInfo.getNetworkConnectionState() == 0) {
			// A connection state of 0 rejects the packet outright; it is neither sent nor queued.
			throw new NetworkException("Can not connect to the internet!");
		}

		if (socket == null || !socket.isRunning()) {
			doReconnectByHandler(packet);
		} else {
			if (sender != null) {
				sender.process(packet);				
				Log
						.d(TAG,
								"SocketHandler : send "
										+ packet.getCommandId());
			}
		}
	}

	/**
	 * 方法描述：缓存请求并启动重连线程.
	 * 
	 * @param packet
	 *            待发送的请求
	 */
	public synchronized void doReconnectByHandler(PacketMessage packet) {
		synchronized (lock) {

			queue.add(packet);
			// Only the first failure starts a ReconnectHandler; later calls just add packets until
			// removeReconnectHandler clears the field.
			if (reconnectHandler == null) {
				if (pingThread == null) {
					pingThread = new PingThread();
				}

				if (processor == null) {
					processor = new ResponseProcessor();
					processor.start();
				}

				if (socket != null) {
					socket.destroy();
					socket = null;
				}

				// Created unconnected; the ReconnectHandler connects it and starts its reader,
				// while the sender already points at it.
				socket = new SocketClient(SysInfo.getCmAddr(), SysInfo
						.getCmPort());

				socket.setProcessor(processor);

				if (sender == null) {
					sender = new RequestSender();
					sender.setSocket(socket);
					sender.start();
				} else {
					sender.setSocket(socket);
				}

				reconnectHandler = new ReconnectHandler(socket);
				reconnectHandler.start();
			}
		}
	}

	public PingThread getPingThread() {
		return pingThread;
	}

	/**
	 * Stops the threads and closes the socket, but leaves queue and reconnectHandler as they are.
	 */
	public void destroy() {

		// lock
		synchronized (lock) {

			if (sender != null) {
				sender.destroy();
				sender = null;
			}

			if (pingThread != null) {
				pingThread.destroy();
				pingThread = null;
			}

			if (processor != null) {
				processor.destroy();
				processor = null;
			}

			if (socket != null) {
				socket.destroy();
				socket = null;
			}
		}
	}
}
