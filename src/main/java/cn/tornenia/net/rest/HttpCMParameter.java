/*
 * Bundles one request forwarded over HTTP: url, command id, an untyped handler object, the HTTP
 * method and a JSON body, all fixed at construction. getInputStream serializes the body again on
 * each call.
 */
package cn.tornenia.net.rest;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 经HTTP转发给cm的请求参数：路径、命令号、回调附件（Handler或AsynRequest）、方法和JSON消息体.
 */
public class HttpCMParameter {

	private String url;
	private int commandId;
	private Object handler;
	private HttpMethod httpMethod;
	private JSONObject body;

	public HttpCMParameter(String url, int commandId, Object handler, HttpMethod httpMethod, JSONObject body) {
		this.url = url;
		this.commandId = commandId;
		this.handler = handler;
		this.httpMethod = httpMethod;
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public int getCommandId() {
		return commandId;
	}

	public Object getHandler() {
		return handler;
	}

	public HttpMethod getHttpMethod() {
		return httpMethod;
	}

	/**
	 * 消息体的UTF-8字节流.
	 */
	public InputStream getInputStream() {
		// A null body is sent as an empty JSON object; otherwise the body's toString text, e.g.
		// {"a":1}, is encoded as UTF-8 bytes.
		String json = body == null ? "{}" : body.toString();
		return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
	}
}
