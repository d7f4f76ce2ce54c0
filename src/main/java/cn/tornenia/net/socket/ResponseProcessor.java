/*
 * Dispatches packets received from the server to action beans on a dedicated thread. The reader
 * hands each packet to processData, which queues it and wakes run; run takes packets in arrival
 * order and passes each to recieveMsgFromServer. That method first checks a doneCode field in the
 * JSON body for session-level outcomes, and calls the bean's excute only when none applies.
 */
package cn.tornenia.net.socket;

import android.util.Log;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.util.BroadCastHelper;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.net.action.common.BaseAction;
import cn.tornenia.net.request.BusiRequest;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 方法描述：返回数据处理线程.
 */
public class ResponseProcessor extends Thread {
	
	private final String Tag="ResponseProcessor";

	/** 队列. */
	private List<PacketMessage> queue = null;

	/**
	 * 构造函数.
	 */
	public ResponseProcessor() {
		queue = new LinkedList<PacketMessage>();
	}

	/**
	 * 方法描述：进行数据处理.
	 * 
	 * @param msg
	 *            返回数据
	 */
	public void processData(PacketMessage msg) {

		synchronized (queue) {
			queue.add(msg);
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
						// Re-sets the interrupt flag, so that with the queue still empty msg stays
						// null and the loop ends on its next check.
						this.interrupt();
						break;
					}
				}
				if (!queue.isEmpty()) {
					msg = queue.remove(0);
				}
			}
			if (msg != null) {
				recieveMsgFromServer(msg);
			}
		}

		queue.clear();
		queue = null;

	}

	public void recieveMsgFromServer(PacketMessage packet) {
		// Bean names are built from the command id; for example, command 7 maps to "action_7". A
		// packet with no matching bean is silently dropped.
		String busiName = "action_" + packet.getCommandId();
		LogUtil.info(Tag," busiName ="+busiName);
		BaseAction busi = (BaseAction) ApplicationContext.getBean(busiName);
			try {
				if (busi != null) {
					
					JSONObject json = JSONHelper
							.string2JSONObject(packet.getMsgBody());
					
					// A missing doneCode reads as 0, which falls through to the normal excute
					// call.
					int doneCode = JSONHelper.getInt(json,"doneCode",0);
					LogUtil.info(Tag," donecode = "+doneCode+" body ="+json);

					if(doneCode==1 ){//被踢出聚会
						// Codes 1 and 3 both broadcast a forced leave, with reason 2 and 3
						// respectively, stamped with the current time in milliseconds.
						BroadCastHelper.broadcastForceLeave(2,System.currentTimeMillis());
						
					}else if(doneCode==-1 ){ //网络错误
						BroadCastHelper.broadcastServerErr();
						
					}else if(doneCode==2 ){ //重连
						BusiRequest busiRequest=(BusiRequest) ApplicationContext.getBean("busiRequest");
						busiRequest.appReconnect();
						
					}else if(doneCode==3 ){ //聚会已关闭
						BroadCastHelper.broadcastForceLeave(3,System.currentTimeMillis());
					}else{
						busi.excute(packet);
					}
				}
			} catch (Exception e) {
				// Any exception from parsing or from the action is logged and the packet is
				// discarded, so the processing thread keeps running.
				Log.e("cn.altanor", "error", e);
			}
		}

	public void destroy() {
		this.interrupt();
	}
	
	/**
	 * Applies the same doneCode dispatch as recieveMsgFromServer to one packet, but on a thread of
	 * its own.
	 */
	class Worker extends Thread{
		PacketMessage packet;
		public Worker(PacketMessage packet) {
			this.packet = packet;
		}
		public void run() {
			
			String busiName = "action_" + packet.getCommandId();
			LogUtil.info(Tag," busiName ="+busiName);
			BaseAction busi = (BaseAction) ApplicationContext.getBean(busiName);
				try {
					if (busi != null) {
						
						JSONObject json = JSONHelper
								.string2JSONObject(packet.getMsgBody());
						
						int doneCode = JSONHelper.getInt(json,"doneCode",0);
						LogUtil.info(Tag," donecode = "+doneCode+" body ="+json);

						if(doneCode==1 ){//被踢出聚会
							BroadCastHelper.broadcastForceLeave(2,System.currentTimeMillis());
							
						}else if(doneCode==-1 ){ //网络错误
							BroadCastHelper.broadcastServerErr();
							
						}else if(doneCode==2 ){ //重连
							BusiRequest busiRequest=(BusiRequest) ApplicationContext.getBean("busiRequest");
							busiRequest.appReconnect();
							
						}else if(doneCode==3 ){ //聚会已关闭
							BroadCastHelper.broadcastForceLeave(3,System.currentTimeMillis());
						}
						
						else{
							busi.excute(packet);
						}
					}
				} catch (Exception e) {
					Log.e("cn.altanor", "error", e);
				}
		}
		
	}
}
