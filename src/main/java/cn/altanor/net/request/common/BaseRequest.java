/*
 * Builds and sends request packets over the shared socket connection for request subclasses. Each
 * send path gets the SocketHandler from SysInfo and fills a PacketMessage with a command id, an
 * optional private value and a JSON body turned into text. It then hands the packet to the
 * handler. The sequenced variants take a number from SysInfo and store at most one attachment
 * under it in the shared RequestAttachmentMap before sending. They also send that number as the
 * private value and return it. The pagination variants write page and count into the body just
 * before it is turned into text.
 */
package cn.altanor.net.request.common;

import android.util.Log;

import cn.altanor.common.ApplicationContext;
import cn.altanor.common.Constants;
import cn.altanor.common.Pagination;
import cn.altanor.common.RequestAttachmentMap;
import cn.altanor.common.SysInfo;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.common.util.SharedPreferencesUtility;
import cn.altanor.common.util.StringUtility;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.socket.SocketHandler;
import cn.altanor.net.socket.common.PacketMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseRequest {
	
	/**
	 * 
	 * 方法说明：根据系统信息获取当前请求的序列号
	 */
	protected int getSequence() {
		// Each call asks SysInfo for a new number. Only the sendRequestAttachSequence variants
		// without a Pagination use this method; the Pagination ones call SysInfo.getSequence
		// directly.
		return SysInfo.getSequence();
	}
	
	/**
	 * 方法说明： 创建消息基础体body的json数据。
	 */
	protected JSONObject createPacketMessageBody() {
		JSONObject body = new JSONObject();
		// A failed put is swallowed, so the caller may get a body missing some of the four keys
		// rather than an exception.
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
	 * 
	 * 方法说明：保存请求的附件对象到内存。
	 * @param sequence 序列号
	 * @param attach 附加对象，只能包含一个对象
	 * @throws NetworkException
	 */
	protected void putAttatchment(int sequence, Object ... attach) throws NetworkException {
		// A null or empty attachment array stores nothing. Two or more throw before anything is
		// stored, so the calling send method stops before sending. With exactly one, both the
		// object and a timer are registered under the sequence.
		if(attach != null) {
			if(attach.length > 1) {
				throw new NetworkException("Only support one attachment object!");
			} else if(attach.length == 1) {
				RequestAttachmentMap requestAttachmentMap = (RequestAttachmentMap) ApplicationContext
						.getBean("requestAttachmentMap");
				requestAttachmentMap.put(sequence, attach[0]);
				requestAttachmentMap.putTimer(sequence);
			}
		}
	}
	
	/**
	 * Sends without a sequence, so no private value is set and nothing is stored.
	 */
	protected  void sendRequest( int commandid, JSONObject body) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}

	protected void sendRequest(int commandid, int privateValue, JSONObject body) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(privateValue);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}
	
	protected int sendRequestAttachSequence(int commandid, JSONObject body, Object... attach) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		int sequence = getSequence();
		// The attachment is stored before the packet goes out, under the same number that becomes
		// the private value. If send then throws, the stored entry stays.
		putAttatchment(sequence, attach);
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
		
		//离线消息
		String offMsgStrs = SharedPreferencesUtility.getString(Constants.PREFERENCES_OFFLINE, "");
		int unread;
		// The stored text is expected to end with a separator that is cut off before counting. For
		// example "a;b;" becomes "a;b", which splits into 2 entries, so unread is 2 and offmsgs is
		// "a;b". A blank value sends unread 0 and an empty string.
		if(StringUtility.isNotBlank(offMsgStrs)) {
			offMsgStrs = offMsgStrs.substring(0, offMsgStrs.length() - 1);
			unread = offMsgStrs.split(";").length;//离线消息条数
		} else {
			offMsgStrs = "";
			unread = 0;
		}
		
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONObject body = PacketMessage.createBody();
		JSONHelper.putInt(body, "unread", unread);
		JSONHelper.putString(body, "offmsgs", offMsgStrs);
		packet.setMsgBody(body.toString());
		// The stored records are cleared only after send returns. If send throws, they stay and
		// are reported again on the next call.
		socketHandler.send(packet);
		// 清除本地已经上报服务端的离线记录
		SharedPreferencesUtility.putString(Constants.PREFERENCES_OFFLINE, "");
	}

	protected int sendRequestAttachSequence(int commandid, Object... attach) throws NetworkException {
		int sequence = getSequence();
		putAttatchment(sequence, attach);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		packet.setPrivateValue(sequence);
		// Unlike the Pagination overload below, this body comes from PacketMessage.createBody
		// rather than createPacketMessageBody.
		packet.setMsgBody(PacketMessage.createBody().toString());
		socketHandler.send(packet);
		return sequence;
	}
	
	protected void sendRequest(int commandid, JSONObject body, final Pagination pagination) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		// A null pagination throws NullPointerException here, before anything is sent.
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}

	protected void sendRequest(int commandid, int privateValue, JSONObject body, final Pagination pagination) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setPrivateValue(privateValue);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
	}

	protected int sendRequestAttachSequence(int commandid, JSONObject body, Pagination pagination, Object ... attach) throws NetworkException {
		Log.d("sender", " commandid = " + commandid + body);
		//为每个请求获取一个序列号
		int sequence = SysInfo.getSequence();
		//将请求的附加对象保存到内存中
		putAttatchment(sequence, attach);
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

	protected int sendRequestAttachSequence(int commandid, Pagination pagination, Object... attach) throws NetworkException {
		//为每个请求获取一个序列号
		int sequence = SysInfo.getSequence();
		//将请求的附加对象保存到内存中
		putAttatchment(sequence, attach);
		//获取请求的基础体json数据
		JSONObject body = createPacketMessageBody();
		SocketHandler socketHandler = SysInfo.getSocketHandler();
		PacketMessage packet = new PacketMessage();
		packet.setCommandId(commandid);
		// This overload starts from createPacketMessageBody, so the body also carries the _uid,
		// _tkn, _ver and _tye fields from SysInfo along with page and count.
		JSONHelper.putInt(body, "page", pagination.getPage());
		JSONHelper.putInt(body, "count", pagination.getCount());
		packet.setPrivateValue(sequence);
		packet.setMsgBody(body.toString());
		socketHandler.send(packet);
		return sequence;
	}
}
