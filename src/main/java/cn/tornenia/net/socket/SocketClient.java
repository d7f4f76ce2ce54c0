/*
 * Owns one TCP connection to the server. connect opens the socket and its streams, send writes
 * whole encoded packets, and run, executed as this thread, reads length-prefixed packets and hands
 * each to the ResponseProcessor. The running flag links these: connect sets it, destroy clears it,
 * and run loops only while it holds. When reading fails while still running, the client tears down
 * the whole SocketHandler rather than just itself.
 */
package cn.tornenia.net.socket;

import cn.tornenia.common.SysInfo;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.common.DataChangeUtils;
import cn.tornenia.net.socket.common.PacketMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * 向cm请求数据的socket.
 */
public class SocketClient extends Thread {

	/** 创建socket的地址. */
	private String addr;

	/** 创建socket的端口. */
	private int port;

	/** requested socket. */
	private Socket socket;
	private OutputStream output;
	private InputStream input;

	/** 返回数据处理. */
	private ResponseProcessor processor;

	/** 线程的状态. */
	private volatile boolean running;

	/**
	 * 构造函数.
	 * 
	 * @param addr
	 *            地址
	 * @param port
	 *            端口
	 */
	public SocketClient(String addr, int port) {

		this.addr = addr;
		this.port = port;
		running = false;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * 方法描述：获得线程的状态，true：运行状态，false：停止状态.
	 * 
	 * @return boolean
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * 方法描述：设置返回数据处理.
	 * 
	 * @param processor
	 *            ResponseProcessor
	 */
	public void setProcessor(ResponseProcessor processor) {
		this.processor = processor;
	}

	/**
	 * 方法描述：连接服务器.
	 * 
	 * @return 是否连接成功
	 */
	public synchronized boolean connect() {
		boolean result = false;
		try {
			socket = new Socket(addr, port);
			input = socket.getInputStream();
			output = socket.getOutputStream();
			// Set here so that SocketHandler.isConnected reports true as soon as the streams
			// exist, before run starts.
			running = true;
			result = true;
		} catch (Exception e) {
		}

		return result;
	}
	
	/**
	 * 方法描述：发送请求到cm.
	 * 
	 * @param packet
	 *            PacketMessage
	 * @throws NetworkException
	 *             网络异常
	 */
	public void send(PacketMessage packet) throws NetworkException {
		
		send(packet.getByteArray());
	}

	/**
	 * 方法描述：数据发送.
	 * 
	 * @param buf
	 *            byte[]
	 * @throws NetworkException
	 *             网络异常
	 */
	private void send(byte[] buf) throws NetworkException {
		try {
			// After destroy the stream is null, so the resulting exception surfaces as a
			// NetworkException like any other write failure.
			this.output.write(buf);
			this.output.flush();
		} catch (Exception ex) {
			throw new NetworkException(ex);
		}
	}

	/**
	 * 方法描述：测试网络中网络连接的情况.
	 * 
	 * @return 是否有网络连接
	 */
	public boolean isConnectBySendTestData() {
		
		boolean isConnected = true;
		try {
			socket.sendUrgentData(0xFF);
		} catch (IOException e) {
			isConnected = false;
		}
		
		return isConnected;
	}

	/**
	 * 方法描述：读取报文：先读4字节长度前缀，再读完整报文.
	 */
	public void run() {
		InputStream stream = null;
		byte[] packetBuf = new byte[4];
		int readed = 0;
		// The buffer holds the whole packet, prefix included, so totalLen becomes the prefix value
		// itself, which must be at least 4.
		int totalLen = 4;
		boolean isReadingFirstPrefix = true;

		try {

			stream = input;

			while (running) {
				
				int len = stream.read(packetBuf, readed, packetBuf.length - readed);
				
				if (len == -1) {
					throw new IOException("Disconnect from CM");
				}

				readed += len;

				if (readed == packetBuf.length && readed < totalLen) {
					// Grows a full buffer by doubling, capped at totalLen; for a 20000-byte packet
					// it goes from 8192 to 16384, then to 20000.
					int newSize = (int) Math.min((long) totalLen, 2L * packetBuf.length);
					packetBuf = Arrays.copyOf(packetBuf, newSize);
					continue;
				}

				if (readed >= totalLen) {
					
					if (isReadingFirstPrefix) {
						int packetLength = DataChangeUtils.changeByteToInt(packetBuf, 0);

						if (packetLength < 4) {
							throw new IOException("Invalid packet length: " + packetLength);
						}

						byte[] newPacketBuf = new byte[Math.min(packetLength, 8192)];
						// Writes the prefix back into the start of the new buffer, so the
						// PacketMessage sees the length followed by the body.
						System.arraycopy(DataChangeUtils.changeIntToByte(packetLength), 0, newPacketBuf, 0, 4);
						packetBuf = newPacketBuf;
						
						readed = 4;
						totalLen = packetLength;
						isReadingFirstPrefix = false;
						
						continue;
					}

					PacketMessage packet = new PacketMessage(packetBuf);
					processor.processData(packet);
					
					packetBuf = new byte[4];
					totalLen = 4;
					readed = 0;
					isReadingFirstPrefix = true;
					
				}
			}
			
		} catch (Exception ex) {
			// A failure after destroy, such as a read on a closed stream, is expected and ends the
			// thread quietly.
			if (!running) {
				return;
			}
			running = false;

			try {
				SysInfo.getSocketHandler().destroy();
			} catch (NetworkException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 方法描述：停止线程、释放资源.
	 */
	public void destroy() {
		// Cleared before closing so that run, which then fails on the closed stream, treats
		// destroy as the cause and returns without tearing down the handler.
		this.running = false;
		try {

			if (input != null) {
				input.close();
			}
			if(output != null){
				output.close();
			}
			if(socket != null){
				socket.close();
			}
		} catch (Exception ex) {

		}finally{
			input = null;
			output = null;
			socket = null;
					
			this.running = false;	
		}
	}
}
