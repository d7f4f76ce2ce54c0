/*
 * Declares the activity operations of the network layer: listing and reading activities, joining
 * them, messaging, inviting, paying and cancelling. Every method returns an int, throws
 * NetworkException and ends with an Object... conn varargs, so callers may leave conn out or pass
 * any number of extra values.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.entity.activity.ActivityInvite;
import cn.tornenia.entity.activity.ActivityMessage;
import cn.tornenia.net.common.NetworkException;

public interface ActivityRequest {

    int queryActivityList(String cityCode, Pagination pagination, Object... conn) throws NetworkException;

    int queryIndexActivityList(String cityCode, Pagination pagination, Object... conn) throws NetworkException;

    /**
     * Takes only a city code, with no Pagination, unlike the other activity list queries, which
     * page through the Pagination they are given.
     */
    int queryNewActivityList(String cityCode, Object... conn) throws NetworkException;

    int queryIndexGroupList(String cityCode, Pagination pagination, Object... conn) throws NetworkException;

    int queryUserActivityList(long targetId, Pagination pagination, Object... conn) throws NetworkException;

    int queryActivityUserList(long activityId, Object... conn) throws NetworkException;

    int getActivityInfo(long activityId, Object... conn) throws NetworkException;

    int getActivityShortInfo(long activityId, Object... conn) throws NetworkException;

    int sendActivityMessage(int signCount, ActivityMessage message, Object... conn) throws NetworkException;

    /**
     * The three join variants differ only in their arguments. The free and on-spot calls take a
     * message text, while the online call takes an order code, a long amount and a pay type
     * instead.
     */
    int takePartInActivityPayForFree(long activityId, String message,Object... conn) throws NetworkException;

    int takePartInActivityPayOnline(long activityId, String orderCode, long amount, int payType, Object... conn) throws NetworkException;

    int takePartInActivityPayOnSpot(long activityId, String message, Object... conn) throws NetworkException;


    int sendActivityInvite(ActivityInvite invite, Object... conn) throws NetworkException;

    int queryUserCouponsList(long activityId, Object... conn) throws NetworkException;

    int queryHistoryActivityList(long userId, Object... conn) throws NetworkException;

    /**
     * 在线支付结果请求<br>
     * 
     * @param code 订单号
     * @param conn
     * @throws NetworkException
     */
    int getActivityOnlinePayResult(String code, Object... conn) throws NetworkException;

    int configActivityChat(long activityId, int type, Object... conn) throws NetworkException;

    /**
     * 取消活动订单<br>
     * 
     * @param reason 取消原因
     * @throws NetworkException
     */
    int cancelActivityOrder(long activityId, int order, String reason, Object... conn)
            throws NetworkException;

    int shareActivity(long activityId, int type, Object... conn) throws NetworkException;
}
