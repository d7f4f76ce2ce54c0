/*
 * Stores one attachment and one timeout timer per request sequence number, with every map access
 * under the instance lock. putTimer schedules a 15-second task that takes the attachment out. If
 * that attachment is a Handler, or an AsynRequest carrying one, the task sends it message 1011
 * with the network-failure code. get and getTimer both remove what they return, so each attachment
 * goes to either the caller or the timeout, never both.
 */
package cn.altanor.common;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RequestAttachmentMap {
	
	private HashMap<Integer, Object> map = new HashMap<Integer, Object>();
	private HashMap<Integer, Object> mapTimer = new HashMap<Integer, Object>();
	
	public synchronized void put(int sequence, Object attachment){
		map.put(sequence, attachment);
	}
	
	public synchronized Object get(int sequence){
		Object o = map.remove(sequence);
		return o;
	}
	
	public synchronized void putTimer(final int sequence){
		// Re-arming a sequence cancels its earlier timer, so at most one timeout is pending per
		// sequence.
		if(mapTimer.containsKey(sequence)){
			Object o = mapTimer.remove(sequence);
			Timer t = (Timer) o;
			t.cancel();
		}
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Handler handler = null;
				// get() removes the attachment, so it is read only once
				Object attachment = get(sequence);
				try {
					// A non-Handler attachment throws ClassCastException here, and the catch then
					// tries it as an AsynRequest.
					handler = (Handler)attachment;
				} catch (Exception e) {
					if(attachment != null) {
            			 AsynRequest ar = (AsynRequest)attachment;
            			 if(ar != null) {
            				 handler = ar.getHandler();
            			 }
            		}
				} finally {
					 if(handler != null) {
      					Message msg = handler.obtainMessage(1011);
       		            msg.arg1 = Constants.DONECODE_FAILED_NETWORK;

    		            handler.sendMessage(msg);
       				}
    		        
		            synchronized (RequestAttachmentMap.this) {
		            	// Removes the entry only if it is still this timer; a later putTimer for
		            	// the same sequence may have replaced it.
		            	if(mapTimer.get(sequence) == timer) {
		            		mapTimer.remove(sequence);
		            	}
		            }
				}
			} 
		}, 15000);
		mapTimer.put(sequence, timer);
	}
	
	public synchronized Object getTimer(int sequence){
		// Removes the timer without cancelling it.
		Object o = mapTimer.remove(sequence);
		return o;
	}
}
