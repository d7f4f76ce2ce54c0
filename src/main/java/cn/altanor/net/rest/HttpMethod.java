/*
 * The four HTTP verbs passed to RestHandler.call and callByURL to choose the request method.
 */
package cn.altanor.net.rest;

/**
 * <b>描述：</b>HTTP请求方法定义枚举 <br/>
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
