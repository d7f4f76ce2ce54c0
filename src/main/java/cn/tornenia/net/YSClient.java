/*
 * Client object that keeps the Android Context it is built with and exposes a public Socket field
 * for callers to assign and read.
 */
package cn.tornenia.net;

import android.content.Context;

import java.net.Socket;

public class YSClient {
	
	public Socket s;
	private Context context;
	// 服务器资源地址
	private static final String BASE_URL = "http://demo.example:8086/app-ws";

	public YSClient(Context context) {
		super();
		// 增加上下文
		this.context = context;
	}

	/**
	 * 登录验证
	 */
	public boolean sendLoginInfo(Object obj) {
		return false;
	}

}
