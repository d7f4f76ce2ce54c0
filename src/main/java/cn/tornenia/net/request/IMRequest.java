/*
 * Declares messaging and social-graph calls: sending messages and invites, friend and blacklist
 * queries and edits, offline messages, following and fans lists, feedback and typing state. Every
 * int-returning method takes a trailing Object... conn, and of the four void methods only
 * sendMessage does.
 */
package cn.tornenia.net.request;

import cn.tornenia.entity.UserMessage;
import cn.tornenia.net.common.NetworkException;

public interface IMRequest {
	/**
	 * The final on requestId binds no implementation. requestId is an int here, while sendInvite
	 * and sendInviteAccept take a long.
	 */
	public void sendMessage(final int requestId, UserMessage msg,
			Object... conn) throws NetworkException;

	public int queryFriendList(Object... conn) throws NetworkException;

	public int queryBlacklist(Object... conn) throws NetworkException;

	public int sendInvite(long requestId, String nickname, String text,
						  String password,int style, Object... conn) throws NetworkException;

	public int sendInviteAccept(long requestId, String nickName,
			String password, int style, Object... conn) throws NetworkException;

	public int removeBlacklist(long targetId, Object... conn)
			throws NetworkException;

	public int removeFriend(long targetId, Object... conn)
			throws NetworkException;

	public int forbiddenUser(long targetId, Object... conn)
			throws NetworkException;

	public int getOfflineMessage(Object... conn) throws NetworkException;

	/**
	 * 从服务器删除离线消息
	 * */
	public void offlineMessageFeedback(String messageId) throws NetworkException;

	public int	sendAttention(long requestId, long targetUserId, int cmd, Object... conn) throws NetworkException;
	
	/**
	 * start and count page the list as plain ints, the same pair that queryFansList uses.
	 */
	public int queryAttentionList(long targetUserId, int start, int count, Object... conn) throws NetworkException;
	
	/**
	 * 获取粉丝列表 queryFansList
	 * @param targetUserId
	 * @param start
	 * @param count
	 * @throws NetworkException
	 */
	public int queryFansList(long targetUserId, int start, int count, Object... conn) throws NetworkException;

    /**
     * Neither this method nor sendTypingState accepts conn, so callers cannot pass extra values to
     * them.
     */
    public void sendFeedback(long requestId,int type,int accept) throws NetworkException;

	public void sendTypingState(long targetUserId,int typingState) throws NetworkException;
	
	/**
	 * 查询关注动态列表
	 * @param conn
	 * @throws NetworkException
	 */
	public int querySelfAttentionList(Object... conn) throws NetworkException;
	
	/**
	 * 获取关注列表更新动态
	 * @param conn
	 * @throws NetworkException
	 */
	public int queryAttentionLasttimeDynamicList(Object... conn) throws NetworkException;
}
