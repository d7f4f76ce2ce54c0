/*
 * Declares group and group-activity operations. Each returns an int and accepts trailing Object...
 * params. Most are keyed by a long group_id, including getActivityInfo, while
 * getActivityOnlinePayResult is keyed by activity_id.
 */
package cn.altanor.net.request;

import cn.altanor.common.Pagination;
import cn.altanor.entity.GroupMessage;
import cn.altanor.net.common.NetworkException;

/**
 * @Description : 小组(群组)相关操作接口
 *
 */
public interface GroupRequest {

	int getGroupInfo(long group_id, Object... params) throws NetworkException;

	int queryGroupUserList(long group_id, Pagination pagination, Object... params) throws NetworkException;

	int sendApplyJoinInGroup(long group_id, String reason, Object... params) throws NetworkException;

	int sendQuitGroup(long group_id, Object... params) throws NetworkException;

	int queryGroupPhotoList(long group_id, Pagination pagination, Object... params) throws NetworkException;

	int getGroupCurrentActivity(long group_id, Object... params) throws NetworkException;

	int getActivityInfo(long group_id, Object... params) throws NetworkException;

	int sendApplyTakePartInActivity(long group_id, String reason, int is_pay, Object... params) throws NetworkException;

	int getActivityOnlinePayResult(long activity_id, Object... params) throws NetworkException;

	/**
	 * Takes a whole GroupMessage entity rather than separate fields.
	 */
	int sendGroupMessage(GroupMessage message, Object... params) throws NetworkException;

	/**
	 * Pages by message id with min_message_id and count rather than a Pagination object, unlike
	 * the other list queries here.
	 */
	int queryGroupMessageList(long group_id, long min_message_id, int count, Object... params) throws NetworkException;
	
	public int queryGroupList(String keyword, Pagination page, Object... params) throws NetworkException;
	
	public int getGroupMessageCount(long msg_id, Object... params) throws NetworkException;
	
	}
