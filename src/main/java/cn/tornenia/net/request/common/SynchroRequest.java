/*
 * Lets a caller block until a result for a given sequence number is delivered by another thread
 * through putResult or a timeout passes. Both methods synchronize on the same instance, and wait
 * releases that lock so putResult can store a result and wake the waiters.
 */
package cn.tornenia.net.request.common;

import java.util.HashMap;

public class SynchroRequest {
	
	private HashMap<Integer, Object> resultMap = new HashMap<Integer, Object>();
	
	private static final long TIME_OUT = 30;

	public SynchroRequest() {
	}

	public synchronized Object getResult(int sequence) {
		// The default is 30 * 60 = 1800 seconds, which becomes 1,800,000 ms below.
		return getResult(sequence, TIME_OUT * 60);
	}
	
	// timeOut is given in seconds; returns null if no result arrived in time
	public synchronized Object getResult(int sequence, long timeOut) {
		timeOut *= 1000;
		Object result = null;
		long startTime = System.currentTimeMillis();
		// Each pass rechecks the map because notifyAll wakes waiters for any sequence, and waits
		// only for the time still left. A found result is removed, so it can be taken only once.
		while(true) {
			try {
				result = resultMap.get(sequence);
				if(result != null) {
					resultMap.remove(sequence);
					break;
				}
			long curTime = System.currentTimeMillis();
			if(timeOut-(curTime - startTime) > 0){
				wait(timeOut-(curTime - startTime));
			}else {
				break;
			}
			} catch (InterruptedException e) {
				// Restores the interrupt flag and stops waiting, returning whatever result was
				// found, which here is null.
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public synchronized void putResult(int sequence, Object result) {
			resultMap.put(sequence, result);
			// Wakes every waiting caller; each checks for its own sequence.
			notifyAll();
	}
}
