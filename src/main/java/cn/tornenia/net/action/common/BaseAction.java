/*
 * Shared base for reply handlers: a dispatcher calls excute with one incoming packet. Subclasses
 * use these helpers to parse the JSON body, read doneCode and doneMsg, and fetch the object stored
 * for the request under the packet's private value, which getSequence also exposes.
 */
package cn.tornenia.net.action.common;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.net.socket.common.PacketMessage;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction {
	/**
	 * 获取JSON结构的消息体
	 * 
	 * @param packet
	 * @return
	 */
	protected JSONObject getBodyObject(PacketMessage packet) throws JSONException {
		// Parses the body text anew on every call, so callers that need several fields parse once
		// and reuse the returned object.
		return new JSONObject(packet.getMsgBody());
	}

	/**
	 * 获取doneCode
	 * 
	 * @param obj
	 * @return
	 */
	protected int getReturnCode(JSONObject obj) throws JSONException {
		return obj.getInt("doneCode");
	}

	/**
	 * 获取JSON消息体的doneCode
	 * 
	 * @param packet
	 * @return
	 */
	protected int getReturnCode(PacketMessage packet) throws JSONException {
		return getBodyObject(packet).getInt("doneCode");
	}
	
	protected String getReturnMsg(PacketMessage packet) throws JSONException {
		String doneMsg="";
		// A missing doneMsg yields the empty string rather than a JSONException; each
		// getBodyObject call here parses the body again.
		if(getBodyObject(packet).has("doneMsg")){
			doneMsg = getBodyObject(packet).getString("doneMsg");
		}
		return doneMsg;
	}
	
	/**
	 * 获取线程传递的参数
	 * 
	 * @param p
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected Object getAttatchment(PacketMessage p) {
		RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext.getBean("requestAttachmentMap");
		// The private value keys both the pending Timer and the stored attachment; cancelling the
		// Timer discards its scheduled tasks now that a reply has arrived.
		Timer timer = (Timer) requestAttachmentMap.getTimer(p.getPrivateValue());
		if (timer != null)
			timer.cancel();
		return requestAttachmentMap.get(p.getPrivateValue());
	}

	protected int getSequence(PacketMessage p) {
		return p.getPrivateValue();
	}

	/**
	 * 执行数据包
	 * 
	 * @param p
	 */
	public abstract void excute(PacketMessage p) throws Exception;
}
