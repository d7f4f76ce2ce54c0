/*
 * Passes results from one thread to a waiting thread by integer key, through a map guarded by the
 * object's monitor. getResult waits until putResult stores a value for the key or the timeout
 * passes. Keys that time out are remembered, so a late putResult for them is dropped.
 */
package cn.altanor.net.request.common;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 
 * 通用的同步请求主要用于网络的同步请求
 *
 */
public class SynchroRequest {
	
	private static final long TIME_OUT = 30;
	private HashMap<Integer, Object> resultMap = new HashMap<Integer, Object>();
	private HashSet<Integer> timeoutKeys = new HashSet<Integer>();
	
	public synchronized Object getResult(int key) {
		// TIME_OUT is multiplied by 60, so the default wait is 30 × 60 = 1800 seconds.
		return getResult(key, TIME_OUT * 60);
	}
	
	public synchronized Object getResult(int key, long timeout) {
		Object returnobj = null;
		long TIME = timeout * 1000;
		long begintime = System.currentTimeMillis();
		timeoutKeys.remove(key);
		// 等到拿到结果、超时或被打断为止
		while (true) {
			try {
				while (true) {
					Object result = resultMap.get(key);
					if (result != null) {
						resultMap.remove(key);
						return result;
					}
					long currenttime = System.currentTimeMillis();
					if(TIME - (currenttime - begintime) <= 0) {
						timeoutKeys.add(key);
						return returnobj;
					}
					wait(TIME - (currenttime - begintime));
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				timeoutKeys.add(key);
				return returnobj;
			} catch (Exception e) {
			}
		}
	}
	
	public synchronized void putResult(int key, Object value) {
		if (timeoutKeys.remove(key)) {
			return;
		}
		resultMap.put(key, value);
		notifyAll();
	}
	
}
