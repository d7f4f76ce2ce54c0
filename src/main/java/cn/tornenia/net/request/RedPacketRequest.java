/*
 * Declares red packet calls for preparing packets, commenting on them, claiming them, listing and
 * detailing them, and checking online payment. Every method returns void, throws NetworkException
 * and ends with Object... conn, so no call hands back a result through its return value.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.Pagination;
import cn.tornenia.net.common.NetworkException;

public interface RedPacketRequest {

    void prepareRedPacket(double redPacketAmount, int redPacketNum, String redPacketDesc, int paymentChannel ,int redPacketType, Object... conn) throws NetworkException;

    void sendRedPacketComment(String userComment, long redPacketId, Object... conn) throws NetworkException;

    void sendGetRedPacket(String distributePwd, long redPacketId, Object... conn) throws NetworkException;

    void queryRedPacketReceiveList(int requestType, Pagination page, Object... conn) throws NetworkException;

    void queryRedPacketSendList(int requestType, Pagination page, Object... conn) throws NetworkException;

    void prepareGetRedPacket(long redPacketId, Object... conn) throws NetworkException;

    /**
     * Unlike the other calls, takes the Pagination before the packet id.
     */
    void getRedPacketDetail(Pagination page, long redPacketId, Object... conn) throws NetworkException;

    void getRedPacketOnlinePayResult(long redPacketId, Object... conn) throws NetworkException;
}
