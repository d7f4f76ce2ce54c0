/*
 * Base for handlers of incoming socket packets. Subclasses implement excute and use these helpers
 * to parse the packet body as JSON, read its doneCode field and fetch the request state stored
 * under the packet's sequence value.
 */
package cn.altanor.net.action.common;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.RequestAttachmentMap;
import cn.altanor.net.socket.common.PacketMessage;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseAction {
	protected JSONObject getBodyObject(PacketMessage packet) throws JSONException {
		return new JSONObject(packet.getMsgBody());
	}

	protected int getReturnCode(JSONObject body) throws JSONException {
		return body.getInt("doneCode");
	}

	protected int getReturnCode(PacketMessage packet) throws JSONException {
		return getBodyObject(packet).getInt("doneCode");
	}

	/**
	 * Cancels the timeout timer registered under this packet's sequence so it cannot fire after
	 * the reply, then returns the object attached to that request, or null if there is none.
	 */
	protected Object getAttatchment(PacketMessage packet) {
		// 取消激活time out handler
		RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext
				.getBean("requestAttachmentMap");
		Timer timer = (Timer) requestAttachmentMap.getTimer(packet
				.getPrivateValue());
		Object attachment = null;
		if (timer != null)
			timer.cancel();

		attachment = requestAttachmentMap.get(packet.getPrivateValue());
		return attachment;
	}

	protected int getSequence(PacketMessage packet) {
		return packet.getPrivateValue();
	}

	public abstract void excute(PacketMessage packet) throws Exception;
}
