package cn.altanor.net.request.common;

import java.util.HashMap;

/**
 * 
 * 通用的同步请求主要用于网络的同步请求
 *
 */
public class SynchroRequest {
	
	private static final long TIME_OUT = 30;
	private HashMap<Integer, Object> resultMap = new HashMap<Integer, Object>();
	
	public synchronized Object getResult(int key) {
		return getResult(key, TIME_OUT * 60);
	}
	
	public synchronized Object getResult(int key, long timeout) {
		Object returnobj = null;
		long TIME = timeout * 1000;
		long begintime = System.currentTimeMillis();
		// 等待被打断时继续等待，直到拿到结果或超时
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
						return returnobj;
					}
					wait(TIME - (currenttime - begintime));
				}
			} catch (Exception e) {
			}
		}
	}
	
	public synchronized void putResult(int key, Object value) {
		resultMap.put(key, value);
		notifyAll();
	}
	
}
