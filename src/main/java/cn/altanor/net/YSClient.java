/*
 * Holds an Android Context and a public socket field. sendLoginInfo returns false for any
 * argument.
 */
package cn.altanor.net;

import android.content.Context;

import java.net.Socket;

public class YSClient {
	private static final String BASE_URL = "http://demo.example:8086/app-ws";
	public Socket s;//数据通道套接字
	private Context context;
	
	public YSClient(Context ctx){
		this.context = ctx;
	}

	public boolean sendLoginInfo(Object obj){
		boolean flag = false;
		return flag;
	}

}
