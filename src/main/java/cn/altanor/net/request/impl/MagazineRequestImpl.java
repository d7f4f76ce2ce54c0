/*
 * Sends magazine and magazine-star requests. Each method either sends no body or wraps magid,
 * orderby and photoid values in one, and returns the int from sendRequestAttachSequence. Methods
 * taking a Pagination pass it along as its own argument instead of writing page keys into the
 * body.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.Pagination;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.MagazineRequest;
import cn.altanor.net.request.common.BaseRequest;

import org.json.JSONObject;

public class MagazineRequestImpl extends BaseRequest implements MagazineRequest {

	
	@Override
	public int queryCurrentMagazineList(Object... attachment) throws NetworkException {
		// Neither a body nor paging is sent, only the code and the attachment.
		return sendRequestAttachSequence(10701, attachment);
	}

	
	@Override
	public int queryHistoryMagazineList(Pagination pagination, Object... attachment) throws NetworkException {
		// This overload sends the Pagination without any message body.
		return sendRequestAttachSequence(10702, pagination, attachment);
	}

	
	@Override
	public int getMagazineInfo(int magid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		// magid is an int throughout this class, while photoid in the methods below is a long.
		JSONHelper.putInt(msgbody, "magid", magid);
		return sendRequestAttachSequence(10703, msgbody, attachment);
	}

	
	@Override
	public int queryMagazineStarList(int magid, String orderby, Pagination pagination, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putInt(msgbody, "magid", magid);
		// orderby is stored as the caller's string, with no check against any set of allowed
		// values.
		JSONHelper.putString(msgbody, "orderby", orderby);
		return sendRequestAttachSequence(10704, msgbody, pagination, attachment);
	}

	
	@Override
	public int voteForMagazineStar(int magid, long photoid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putInt(msgbody, "magid", magid);
		JSONHelper.putLong(msgbody, "photoid", photoid);
		return sendRequestAttachSequence(10705, msgbody, attachment);
	}

	
	@Override
	public int joinInMagazineStar(int magid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putInt(msgbody, "magid", magid);
		return sendRequestAttachSequence(10706, msgbody, attachment);
	}

	
	@Override
	public int putPhoto2MagazineStarFromSpace(int magid, long photoid, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putInt(msgbody, "magid", magid);
		JSONHelper.putLong(msgbody, "photoid", photoid);
		// voteForMagazineStar and this method build identical bodies of magid and photoid, and
		// only the code passed to the send differs.
		return sendRequestAttachSequence(10707, msgbody, attachment);
	}

	
	@Override
	public int queryMagazineVoteListByPhoto(long photoid, Pagination pagination, Object... attachment) throws NetworkException {
		final JSONObject msgbody = createPacketMessageBody();
		JSONHelper.putLong(msgbody, "photoid", photoid);
		// Only photoid and the Pagination go out, with no magid in the body.
		return sendRequestAttachSequence(10708, msgbody, pagination, attachment);
	}
	
	

}
