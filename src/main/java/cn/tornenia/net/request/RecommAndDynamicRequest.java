package cn.tornenia.net.request;

import cn.tornenia.entity.DynamicInfo;
import cn.tornenia.net.common.NetworkException;

/**
 * List queries page by lastId and count ints rather than by Pagination.
 */
public interface RecommAndDynamicRequest {
    /**
     * 获取特定动态的明细。
     * @param dynamicId
     * @param dynamicLength
     * @throws NetworkException
     */
    public int getDynamicInfo(long dynamicId,int dynamicLength,Object... conn)throws NetworkException;

    /**
     * 查询特定用户的动态列表
     * @param userId
     * @param lastId
     * @param count
     * @throws NetworkException
     */
    public int queryDynamicInfoList(long userId,int lastId,int count,Object... conn)throws NetworkException;

    /**
     * 查询推荐列表，需经纬度、行政区
     * @param lat
     * @param lon
     * @param cityCode
     * @param lastId
     * @param count
     * @throws NetworkException
     */
    public int queryDynamicInfoList(double lat,double lon,String cityCode,int lastId,int count,Object... conn)throws NetworkException;

    /**
     * 查询附近动态列表
     * @param lat
     * @param lon
     * @param cityCode
     * @param lastId
     * @param count
     * @throws NetworkException
     */
    public int queryNearbyDynamicInfoList(double lat,double lon,String cityCode,int lastId,int count,Object... conn)throws NetworkException;

    /**
     * 发送动态回复
     * @param dynamicId
     * @param replyId
     * @param type
     * @param comment
     * @throws NetworkException
     */
    public int sendDynamicReply(long dynamicId,long replyId,int type,String comment,Object... conn)throws NetworkException;

    /**
     * 获取评论列表
     * @param dynamicId
     * @param lastId
     * @param count
     * @throws NetworkException
     */
    public int queryCommentReplyList(long dynamicId,int lastId,int count,Object... conn)throws NetworkException;

    /**
     * 获取点赞列表
     * @param dynamicId
     * @param lastId
     * @param count
     * @throws NetworkException
     */
    public int queryPraiseReplyList(long dynamicId,int lastId,int count,Object... conn)throws NetworkException;

    /**
     * 设置已经查看最新提醒
     * @param userId
     * @throws NetworkException
     */
    public int reportQueryNewDynamicReplyTime(long userId)throws NetworkException;

    /**
     * 查看新的回复列表
     * @throws NetworkException
     */
    public int queryNewDynamicReplyList(Object... conn)throws NetworkException;

    /**
     * 删除动态回复
     * @param conn
     * @throws NetworkException
     */
    public int deleteDynamicReply(int replyId,Object... conn) throws NetworkException;


    /**
     * 删除动态
     * @param conn
     * @throws NetworkException
     */
    public int deleteDynamicInfo(long dynamicId,Object... conn) throws NetworkException;

    /**
     * The whole DynamicInfo is passed in one argument.
     */
    public int createDynamicInfo(
            DynamicInfo dynamic,Object... conn) 
            		throws NetworkException;

	/**
	 * 举报
	 * @param dynamicId
	 * @param type
	 * @param conn
	 * @throws NetworkException
	 */
	public int complainDynamicInfo(long dynamicId, int type, Object... conn) 
			throws NetworkException;
	
	/**
	 * 分享动态
	 * @param dynamicId
	 * @param conn
	 * @throws NetworkException
	 */
	public int shareDynamic(long dynamicId,Object... conn) 
			throws NetworkException;
	
	/**
	 * 推荐视频
	 * @param dynamicId
	 * @param conn
	 * @throws NetworkException
	 */
	public int recommendVideo(long dynamicId,Object... conn) 
			throws NetworkException;
	
	/**
	 * 播放视频
	 * @param adId
	 * @param conn
	 * @throws NetworkException
	 */
	public int playVideo(long adId,Object... conn) 
			throws NetworkException;
}
