/*
 * Builds magazine and magazine-star requests and sends them through sendRequestAttachSequence from
 * BaseRequest, returning its int. Each body holds only the magazine id, photo id or order field
 * its call needs, and some calls build no body at all. List calls hand their Pagination to the
 * send helper rather than writing page fields into the body.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.Pagination;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.MagazineRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

public class MagazineRequestImpl extends BaseRequest implements MagazineRequest {

	/**
	 * Builds no body; only the attached values are passed on.
	 */
	@Override
	public int queryCurrentMagazineList(Object... attached) throws NetworkException {
		return sendRequestAttachSequence(11111111, attached);
	}
	/**
	 * Builds no body; the Pagination is passed straight to the send helper.
	 */
	@Override
	public int queryHistoryMagazineList(Pagination pagination, Object... attached) throws NetworkException {
		return sendRequestAttachSequence(11111111, pagination, attached);
	}
	/**
	 * magid is the only field, put as an int.
	 */
	@Override
	public int getMagazineInfo(int magid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "magid", magid);
		
		return sendRequestAttachSequence(11111111, body, attached);
	}
	/**
	 * The type argument goes out under "orderby" as a plain string, and its values are not checked
	 * here.
	 */
	@Override
	public int queryMagazineStarList(int magid, String type, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "magid", magid);
		JSONHelper.putString(body, "orderby", type);
		return sendRequestAttachSequence(Command.ID_queryMagazineStarList, body, pagination, attached);
	}
	/**
	 * magid is put as an int and photoid as a long, matching the parameter types.
	 */
	@Override
	public int voteForMagazineStar(int magid, long photoid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "magid", magid);
		JSONHelper.putLong(body, "photoid", photoid);
		return sendRequestAttachSequence(Command.ID_voteForMagazineStar, body, attached);
	}
	@Override
	public int joinInMagazineStar(int magid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "magid", magid);
		return sendRequestAttachSequence(Command.ID_joinInMagazineStar, body, attached);
	}
	/**
	 * Builds the same body as voteForMagazineStar; only the command differs.
	 */
	@Override
	public int putPhoto2MagazineStarFromSpace(int magid, long photoid, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "magid", magid);
		JSONHelper.putLong(body, "photoid", photoid);
		return sendRequestAttachSequence(Command.ID_putPhoto2MagazineStarFromSpace, body, attached);
	}
	/**
	 * Only the photo id goes into the body, and paging travels in the Pagination argument.
	 */
	@Override
	public int queryMagazineVoteListByPhoto(long photoid, Pagination pagination, Object... attached) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putLong(body, "photoid", photoid);
		return sendRequestAttachSequence(Command.ID_queryMagazineVoteListByPhoto, body, pagination, attached);
	}

}
