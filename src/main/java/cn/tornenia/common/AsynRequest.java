/*
 * Pair fixed in the constructor and only readable afterwards: the Handler to notify and an opaque
 * content object that the requester gets back with the reply.
 */
package cn.tornenia.common;

import android.os.Handler;

/**
 * 异步请求附件：回复到达时通知的Handler，以及请求方附带的内容.
 */
public class AsynRequest {

	private Handler handler;
	private Object content;

	public AsynRequest(Handler handler, Object content) {
		this.handler = handler;
		this.content = content;
	}

	public Handler getHandler() {
		return handler;
	}

	public Object getContent() {
		return content;
	}
}
