/*
 * Names the four HTTP verbs; RestHandler sends a constant's name as the request method.
 */
package cn.tornenia.net.rest;

public enum HttpMethod {
    GET,POST,PUT,DELETE;
}
