/*
 * Declares recommendation and dynamic calls: listing, reading, creating and deleting posts and
 * their replies. Every method returns an int and takes trailing Object... params.
 */
package cn.altanor.net.request;

import cn.altanor.entity.DynamicInfo;
import cn.altanor.net.common.NetworkException;

public interface RecommAndDynamicRequest {
	public int queryPreferredList(double latitude, double longitude, int minAge, int maxAge, int count, Object... params) throws NetworkException;
	
	public int queryDynamicInfoList(double latitude, double longitude, String city, int sex, int minAge, Object... params) throws NetworkException;

	/**
	 * This overloads queryDynamicInfoList: the other form filters by coordinates and city. A call
	 * such as (123L, 0, 18) resolves here, because the other form needs five fixed arguments.
	 */
	public int queryDynamicInfoList(long operateTime, int sex, int minAge,Object... params) throws NetworkException;
	
	public int getDynamicInfo(long photoID, int level, Object... params) throws NetworkException;

	public int createDynamicInfo(DynamicInfo dynamic, Object... params) throws NetworkException;
	
	public int deleteDynamicInfo(long dynamicId,Object... params) throws  NetworkException;
	
	public int sendDynamicReply(long dynamicID, long replyID, int type, String photo, Object... params) throws NetworkException;
	
	/**
	 * reply_id is an int here, while the dynamic ids elsewhere are long.
	 */
	public int deleteDynamicReply(int reply_id, Object... params) throws NetworkException;
	
	public int queryNewDynamicReplyList(Object... params) throws NetworkException;

	public int queryPraiseReplyList(long dynamic_id, int type, int act_id, Object... params) throws NetworkException;

	public int queryCommentReplyList(long dynamic_id, int type, int act_id, Object... params) throws NetworkException;

}
