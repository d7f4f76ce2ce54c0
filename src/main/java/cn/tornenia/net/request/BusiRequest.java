/*
 * Declares app-level calls for advice, heartbeat connect and disconnect, config and version
 * queries, logout and reconnect, plus a connection-state check.
 */
package cn.tornenia.net.request;

import cn.tornenia.net.common.NetworkException;

public interface BusiRequest {
    int appAdvice(String content, Object... conn) throws NetworkException;

    /**
     * 启动软件心跳
     * @param conn
     * @throws NetworkException
     */
    void appConnect(Object... conn) throws NetworkException;

    /**
     * 软件后台
     * @throws NetworkException
     */
    void appDisconnect() throws NetworkException;

    int appQuerySystemConfig(Object... conn) throws NetworkException;

    int appQueryVersion(Object... conn) throws NetworkException;

    void appLogout(Object userId) throws NetworkException;

    int logDaijia(String loc, Object... conn) throws NetworkException;

    /**
     * A call to appReconnect() with no arguments resolves to this overload, because Java matches
     * fixed-arity methods before varargs ones. The conn overload is reached only when arguments
     * are passed.
     */
    void appReconnect() throws NetworkException;

    void appReconnect(Object... conn) throws NetworkException;

    boolean isConnected();

    void disconnectCauseNetworkState();
}
