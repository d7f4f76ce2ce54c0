/*
 * Declares three video list queries, each paged by int last and count and taking a trailing
 * Object... conn.
 */
package cn.tornenia.net.request;

import cn.tornenia.net.common.NetworkException;

public interface VideoRequest {
    public int queryPopularVideoList(int last,int count, Object... conn) throws NetworkException;

    public int queryVideoList(int last,int count,Object... conn) throws NetworkException;

    public int queryPopularUserList(int last,int count,Object... conn) throws NetworkException;
}
