/*
 * Sends requests to the server by packing a command id, an optional private value and a JSON body
 * string into a PacketMessage and handing it to the socket handler obtained from SysInfo. The
 * private value is either passed in by the caller or, in the sendRequestAttachSequence variants,
 * taken from a fresh sequence number that is then returned. Variants taking an attachment first
 * store at most one object under that same private value through putAttatchment. Pagination
 * variants write page and count into the body before it is serialized, and one variant reports and
 * then clears the stored offline message list.
 */
package cn.tornenia.net.request.common;

import cn.tornenia.common.ApplicationContext;
import cn.tornenia.common.Constants;
import cn.tornenia.common.Pagination;
import cn.tornenia.common.RequestAttachmentMap;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.SharedPreferencesUtility;
import cn.tornenia.common.util.StringUtility;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.socket.SocketHandler;
import cn.tornenia.net.socket.common.PacketMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
	
	/**
	 * Kept overridable, but only the sendRequestAttachSequence overloads without pagination call
	 * it; the pagination ones call SysInfo.getSequence directly.
	 */
	protected int getSequence() {
		return SysInfo.getSequence();
	}
	
	protected JSONObject createPacketMessageBody() {
		return PacketMessage.createBody();
	}
	
	/**
	 * An empty varargs array, such as when a caller passes no extra arguments, stores nothing;
	 * more than one object throws before anything is stored. A single object is stored under
	 * sequence together with a timer for that sequence.
	 */
	protected void putAttatchment(int sequence, Object... attachment) throws NetworkException {
		if (attachment != null) {
			if (attachment.length > 1) {
				throw new NetworkException("Only support one attachment object!");
			}
			// put attachment
			if (attachment.length == 1) {
				RequestAttachmentMap requestAttachmentMap =  (RequestAttachmentMap) ApplicationContext.getBean("requestAttachmentMap");
				requestAttachmentMap.put(sequence, attachment[0]);
				requestAttachmentMap.putTimer(sequence);
			}
		}
	}
	
	/**
	 * No private value is set on this packet, so only the command id and the body go out.
	 */
	protected void sendRequest(int commandid, JSONObject body) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	protected void sendRequest(int commandid, int privateValue, JSONObject body) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(privateValue);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	protected void sendRequest(int commandid, int privateValue, JSONObject body, Object... attachment) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		// The attachment is stored before the packet is built, so too many attachments fail before
		// anything is sent.
		putAttatchment(privateValue, attachment);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(privateValue);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	/**
	 * The sequence is both the packet's private value and the attachment key, and it is returned
	 * so the caller can refer to this request by it.
	 */
	protected int sendRequestAttachSequence(int commandid, JSONObject body, Object... attachment) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		int sequence = getSequence();
		putAttatchment(sequence, attachment);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(sequence);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
		return sequence;
	}
	
	protected void sendRequest(int commandid) throws NetworkException {
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		// The preference holds offline message entries joined by ";", for example "a;b;".
		String offmsgs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		int unread = 0;
		if (StringUtility.isNotBlank(offmsgs)) {
			// stored list ends with a trailing separator
			offmsgs = offmsgs.substring(0, offmsgs.length() - 1);
			String[] split = offmsgs.split(";");
			unread = split.length;
		} else {
			// Any value isNotBlank rejects is sent as the empty string, with unread left at 0.
			offmsgs = "";
		}
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONObject body = PacketMessage.createBody();
		JSONHelper.putInt(body, "unread", unread);
		JSONHelper.putString(body, "offmsgs", offmsgs);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
		// The stored list is cleared only after the send, so it is kept if send throws.
		SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
	}
	
	protected int sendRequestAttachSequence(int commandid, Object... attachment) throws NetworkException {
		int sequence = getSequence();
		putAttatchment(sequence, attachment);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(sequence);
		// The body is a fresh createBody result with nothing added.
		packet.setMsgBody(PacketMessage.createBody().toString());
		socketHandler.send(packet);
		return sequence;
	}
	
	protected void sendRequest(int commandid, JSONObject body, Pagination pagination) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		// Page and count are written into the caller's own body object, which is therefore
		// changed; pagination must not be null.
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	protected void sendRequest(int commandid, int privateValue, JSONObject body, Pagination pagination) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setPrivateValue(privateValue);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	protected int sendRequestAttachSequence(int commandid, JSONObject body, Pagination pagination, Object... attachment) throws NetworkException {
		LogUtil.debug("sender", " commandid = " + commandid + body);
		// Uses SysInfo directly, so an override of getSequence does not affect this overload.
		int sequence = SysInfo.getSequence();
		putAttatchment(sequence, attachment);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setPrivateValue(sequence);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
		return sequence;
	}
	
	protected int sendRequestAttachSequence(int commandid, Pagination pagination, Object... attachment) throws NetworkException {
		int sequence = SysInfo.getSequence();
		putAttatchment(sequence, attachment);
		// The body comes from the overridable createPacketMessageBody and gains only page and
		// count here.
		JSONObject body = createPacketMessageBody();
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setPrivateValue(sequence);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
		return sequence;
	}
}
