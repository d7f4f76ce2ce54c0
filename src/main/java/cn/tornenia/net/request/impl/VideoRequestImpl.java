/*
 * Builds paged video requests. Each of the three methods puts page and count into a fresh body and
 * sends it with its own Command id through the inherited sendRequestAttachSequence, returning that
 * call's int.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.common.Command;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.VideoRequest;
import cn.tornenia.net.request.common.BaseRequest;

import org.json.JSONObject;

/**
 * 视频接口实现
 * 
 */
public class VideoRequestImpl extends BaseRequest implements VideoRequest {


	/**
	 * 请求视屏列表
	 */
	@Override
	public int queryVideoList(int page, int count, Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryVideoList, body, attachment);
	}

	/**
	 * 请求热门视屏列表
	 */
	@Override
	public int queryPopularVideoList(int page, int count,Object... attachment) throws NetworkException {
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryPopularVideoList, body, attachment);
	}

	/**
	 * 请求热门视屏发布者列表
	 */
	@Override
	public int queryPopularUserList(int page, int count,Object... attachment) throws NetworkException {
		// The body has the same page/count shape as the two video-list queries, so only
		// Command.ID_queryPopularUserList sets this request apart from them.
		JSONObject body = createPacketMessageBody();
		JSONHelper.putInt(body, "page", page);
		JSONHelper.putInt(body, "count", count);
		return sendRequestAttachSequence(Command.ID_queryPopularUserList, body, attachment);
	}

}
