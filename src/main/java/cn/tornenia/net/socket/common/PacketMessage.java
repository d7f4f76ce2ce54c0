/*
 * Builds and parses framed socket packets whose 12-byte header holds a total length, a command id
 * and a private value, followed by a UTF-8 JSON body. getByteArray writes the header and then the
 * body, and the byte-array constructor reads the same layout back. createBody supplies a starting
 * JSON body filled with session fields from SysInfo.
 */
package cn.tornenia.net.socket.common;

import cn.tornenia.common.SysInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cm报文：[总长度:4][commandId:4][privateValue:4][消息体 UTF-8 JSON]，总长度含4字节前缀，大端序.
 */
public class PacketMessage {

	private static final int HEAD_LENGTH = 12;

	private int commandId;
	private int privateValue;
	private String msgBody = "";

	public PacketMessage() {
	}

	/**
	 * 由收到的完整报文（含长度前缀）解析.
	 */
	public PacketMessage(byte[] frame) {
		// Frames shorter than the header are ignored, which leaves the command id and private
		// value at 0 and msgBody empty.
		if (frame.length >= HEAD_LENGTH) {
			// The length is capped at the bytes actually received; e.g. a header length of 40 in a
			// 30-byte frame reads an 18-byte body.
			int len = Math.min(DataChangeUtils.changeByteToInt(frame, 0), frame.length);
			commandId = DataChangeUtils.changeByteToInt(frame, 4);
			privateValue = DataChangeUtils.changeByteToInt(frame, 8);
			msgBody = new String(frame, HEAD_LENGTH, len - HEAD_LENGTH, StandardCharsets.UTF_8);
		}
	}

	/**
	 * 缺省消息体，带会话标识 _uid,_tkn,_ver,_tye.
	 */
	public static JSONObject createBody() {
		JSONObject body = new JSONObject();
		try {
			body.put("_uid", SysInfo.getUserid());
			body.put("_tkn", SysInfo.getToken());
			body.put("_ver", SysInfo.getVersion());
			body.put("_tye", SysInfo.getApptype());
		} catch (JSONException e) {
		}
		return body;
	}

	/**
	 * 完整报文，含长度前缀.
	 */
	public byte[] getByteArray() {
		// A null msgBody gives a header-only frame of length 12.
		byte[] body = msgBody == null ? new byte[0] : msgBody.getBytes(StandardCharsets.UTF_8);
		byte[] frame = new byte[HEAD_LENGTH + body.length];
		// The length field counts the whole frame including the header; e.g. a 5-byte body gives a
		// length of 17.
		System.arraycopy(DataChangeUtils.changeIntToByte(frame.length), 0, frame, 0, 4);
		System.arraycopy(DataChangeUtils.changeIntToByte(commandId), 0, frame, 4, 4);
		System.arraycopy(DataChangeUtils.changeIntToByte(privateValue), 0, frame, 8, 4);
		System.arraycopy(body, 0, frame, HEAD_LENGTH, body.length);
		return frame;
	}

	public int getCommandId() {
		return commandId;
	}

	public void setCommandId(int commandId) {
		this.commandId = commandId;
	}

	public int getPrivateValue() {
		return privateValue;
	}

	public void setPrivateValue(int privateValue) {
		this.privateValue = privateValue;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}
}
