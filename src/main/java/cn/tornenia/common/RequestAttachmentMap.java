/*
 * Keeps per-sequence attachments and 15-second timeout timers, both guarded by the instance lock.
 * put stores an attachment and get removes it. putTimer starts a timer that, if the attachment is
 * still present when it fires, sends REQUEST_TIME_OUT with DONECODE_FAILED_NETWORK to the attached
 * Handler, or to the Handler of an attached AsynRequest.
 */
package cn.tornenia.common;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 请求附件缓存
 */
public class RequestAttachmentMap {
	/**
	 * 调用上下文信息的缓存Map
	 */
	private HashMap<Integer, Object> attachments = new HashMap<Integer, Object>();
	/**
	 * 超时定时器的缓存Map
	 */
	private HashMap<Integer, Object> timers = new HashMap<Integer, Object>();

	/**
	 * 设置序列号与附件的映射关系
	 */
	public synchronized void put(int sequence, Object attachment) {
		attachments.put(sequence, attachment);
	}

	/**
	 * 根据序列号取出并移除附件
	 */
	public synchronized Object get(int sequence) {
		// Removal means a timer firing later peeks null and sends no timeout.
		return attachments.remove(sequence);
	}
	
	private synchronized Object peek(int sequence){
		return attachments.get(sequence);
		}
	
	public synchronized void putTimer(final int sequence){
        // A reused sequence cancels its earlier timer, so only one timeout can fire per sequence.
        if(timers.containsKey(sequence)){
            Timer timer=(Timer)timers.remove(sequence);
            timer.cancel();
        }

		final Timer timer = new Timer();

		// 15秒后仍未响应则通知网络失败
		timer.schedule(new TimerTask(){
				public void run() {
					Handler handler=null;
					try{
						handler=(Handler)peek(sequence);
	
						if(handler==null){
							return;
						}
					}catch(Exception e){
						// 附件不是Handler时，按AsynRequest取其Handler
						if(peek(sequence)!=null){
						AsynRequest request=(AsynRequest)(peek(sequence));
						if(request!=null){
							handler=request.getHandler();					
						}
						}
						if(handler==null){
							return;
						}
					}

					Message msg=handler.obtainMessage(Constants.REQUEST_TIME_OUT);
					msg.arg1=Constants.DONECODE_FAILED_NETWORK;
					handler.sendMessage(msg);	
				     synchronized(RequestAttachmentMap.this){
				     // Removes the entry only if it is still this timer, leaving a newer timer for
				     // the same sequence in place.
				     if(timers.get(sequence)==timer) timers.remove(sequence);
				     }
				}
			},15000L);	

		timers.put(sequence, timer);
	}
	
	public synchronized Object getTimer(int sequence) {
		return timers.remove(sequence);
	}
}
