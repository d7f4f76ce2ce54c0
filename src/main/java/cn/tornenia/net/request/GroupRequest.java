/*
 * Declares group operations: listing and reading groups, albums and members, member sorting and
 * aliases, messaging, group edits, joining, promoting, quitting, removing and complaints, plus
 * activity lookups. Every method except sendGroupMessage returns an int, and all throw
 * NetworkException and end with Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.GroupChatEntity;
import cn.tornenia.entity.group.GroupMessage;
import cn.tornenia.net.common.NetworkException;

public interface GroupRequest {

	int queryGroupList(String cityCode, String type,Pagination pagination,Object... conn)
			throws NetworkException;
	
	/**
	 * Like queryGroupList it takes the group type as a String, but it has no Pagination argument.
	 */
	int queryNewGroupList(String cityCode,String type,Object... conn) throws NetworkException;
	
	int queryGroupAlbumList(long groupId,Pagination pagination,Object... conn)
			throws NetworkException;

	int queryGroupUserList(long groupId,Object... conn) 
			throws NetworkException;

	int getGroupInfo(long groupId,Object... conn)
			throws NetworkException;

	int getGroupShortInfo(long groupId,Object... conn)
			throws NetworkException;

	int sortGroupUserList(long groupId,String sortedName,Object... conn)
			throws NetworkException;

	int setUserAlias(long userId,String alias,Object... conn)
			throws NetworkException;
	
	/**
	 * Returns void, unlike every other method here, so sending a group message gives the caller no
	 * int back.
	 */
	void sendGroupMessage(int messageType,GroupMessage message,Object... conn)
			throws NetworkException;
	
	int updateGroupInfo(long groupId,String name,String notice,String introduction
			,Object... conn)
			throws NetworkException;
	
	/**
	 * Has the same signature as ActivityRequest.getActivityInfo, so a class implementing both
	 * interfaces satisfies both with one method body.
	 */
	int getActivityInfo(long activityId, Object... conn) throws NetworkException;
	
	/**
	 * Takes a long orderId, while ActivityRequest.getActivityOnlinePayResult takes a String code.
	 * In a class implementing both interfaces they become overloads, chosen by argument type.
	 */
	int getActivityOnlinePayResult(long orderId,Object... conn) throws NetworkException;
	
	int configGroupChat(long groupId, long userId, int state, Object... conn) throws NetworkException;
	
	int sendPromoteGroupUser(long groupId, String groupName, long userId, String msg, int role, Object... conn) throws NetworkException;

	int sendApplyJoinInGroup(String groupName, String groupLabel, GroupChatEntity group, Object... conn) throws NetworkException;

	int sendApprovalJoinInGroup(long groupId, long userId, int result, String msg, int notify, Object... conn) throws NetworkException;

    int sendQuitGroup(long groupId, String groupName, String msg, Object... conn) throws NetworkException;
    
    int sendRemoveGroupUser(long groupId, long userId, Object... conn) throws NetworkException;
    
    int complainGroup(long groupId,int type,String text,Object... conn) throws NetworkException;

    int queryGroupPhotoList(long groupId, Pagination pagination, Object... conn) throws NetworkException;

    int sendApplyTakePartInActivity(long activityId, String mobile, int billing, Object... conn) throws NetworkException;
    
}
