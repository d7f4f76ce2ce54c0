/*
 * Declares friend, blacklist and private-message operations. Most calls return an int and take
 * trailing Object... params; sendFeedback, offlineMessageFeedback and sendTypingState return void
 * and take fixed arguments only.
 */
package cn.altanor.net.request;

import cn.altanor.entity.UserMessage;
import cn.altanor.net.common.NetworkException;

public interface IMRequest {
	
	public int queryFriendList(Object... params) throws NetworkException;

	public int getOfflineMessage(Object... params) throws NetworkException;
	
	public int sendInvite(long userId, String photo, String city, int commonGroup, String hello, Object... params) throws NetworkException;

	public int sendInviteAccept(long userId, String photo, String city, int commonGame, Object... params) throws NetworkException;

	public int removeFriend(long userId, Object... params) throws NetworkException;
	
	public int removeBlacklist(long userId, Object... params)throws NetworkException;
	
	public int forbiddenUser(long userId, Object... params) throws NetworkException;

	public int queryBlacklist(Object... params) throws NetworkException;

	/**
	 * cmdType is passed as its own argument, apart from the UserMessage.
	 */
	public int sendMessage(int cmdType, UserMessage msg, Object... params) throws NetworkException;
	
	public void sendFeedback(long msgId, int msgType, int action) throws NetworkException;
	
	/**
	 * Takes the message id as a String, whereas sendFeedback takes msgId as a long.
	 */
	public void offlineMessageFeedback(String msgId) throws NetworkException;

	public void sendTypingState(long userId, int state) throws NetworkException;
}
