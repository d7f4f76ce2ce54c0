/*
 * Builds the red-packet requests. Each method fills a fresh body from createPacketMessageBody and
 * sends it through the inherited sendRequestAttachSequence. Every method here is void, so the int
 * that call returns is dropped. The paged queries copy page and count from the Pagination into the
 * body and also pass the Pagination itself ahead of the attachments. Text fields go through
 * UserHelper.UTF2Unicode.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.common.util.UserHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.RedPacketRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class RedPacketRequestImpl extends BaseRequest implements RedPacketRequest {

	@Override
	public void queryRedPacketSendList(int year, Pagination p, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body,"year",year);
		JSONHelper.putInt(body,"page",p.getPage());
		JSONHelper.putInt(body,"count",p.getCount());
		super.sendRequestAttachSequence(Command.ID_QueryRedPacketSendList,body,p,attachment);	
	}

	@Override
	public void queryRedPacketReceiveList(int year, Pagination p, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body,"year",year);
		JSONHelper.putInt(body,"page",p.getPage());
		JSONHelper.putInt(body,"count",p.getCount());
		super.sendRequestAttachSequence(Command.ID_QueryRedPacketReceiveList,body,p,attachment);
	}
	@Override
	public void prepareRedPacket(double amount, int num, String content, 
			int type,int paytype, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// 金额换算为分，向上取整（先取到千分之一分，免得浮点误差把1.10元算成111分）
		JSONHelper.putDouble(body,"amount",Math.ceil(Math.round(amount*100000)/1000.0));
		JSONHelper.putInt(body,"num",num);
		JSONHelper.putString(body,"content",UserHelper.UTF2Unicode(content));
		JSONHelper.putInt(body,"type",type);
		JSONHelper.putInt(body,"paytype",paytype);
		// The command id is a numeric literal rather than a Command constant;
		// getRedPacketOnlinePayResult does the same.
		super.sendRequestAttachSequence(10901,body,attachment);			
	}
	@Override
	public void getRedPacketOnlinePayResult(long orderId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body,"orderid",orderId);
		super.sendRequestAttachSequence(10902,body,attachment);		
	}


	@Override
	public void prepareGetRedPacket(long packetId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body,"packetid",packetId);
		super.sendRequestAttachSequence(Command.ID_PrepareGetRedPacket,body,attachment);
	}

	@Override
	public void sendGetRedPacket(String username, long packetId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		// The username passes through UTF2Unicode, while the packet id is written as a plain long.
		JSONHelper.putString(body,"username",UserHelper.UTF2Unicode(username));
		JSONHelper.putLong(body,"packetid",packetId);
		super.sendRequestAttachSequence(Command.ID_SendGetRedPacket,body,attachment);	
	}

	@Override
	public void getRedPacketDetail(Pagination p, long packetId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body,"packetid",packetId);
		JSONHelper.putInt(body,"page",p.getPage());
		JSONHelper.putInt(body,"count",p.getCount());
		super.sendRequestAttachSequence(Command.ID_GetRedPacketDetail,body,p,attachment);
	}

	@Override
	public void sendRedPacketComment(String content, long packetId, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body,"packetid",packetId);
		JSONHelper.putString(body,"content",UserHelper.UTF2Unicode(content));
		super.sendRequestAttachSequence(Command.ID_SendRedPacketComment,body,attachment);	
	}

}
