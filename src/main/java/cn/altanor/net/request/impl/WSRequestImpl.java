/*
 * Sends non-action HTTP uploads by joining a base address from SysInfo with a fixed path, then
 * posting the data through RestHandler and returning its JSONObject. Head, photo, message picture
 * and star uploads go under /service/upload on SysInfo.getServAddr, while voice and multi-file
 * uploads go to SysInfo.getResupaddr. Extra values such as picture size or magid travel as string
 * entries in a header map built for each call. Unlike the action requests, this class does not
 * extend BaseRequest and keeps no state.
 */
package cn.altanor.net.request.impl;

import cn.altanor.common.SysInfo;
import cn.altanor.common.util.InputObject;
import cn.altanor.net.common.NetworkException;
import cn.altanor.net.request.WSRequest;
import cn.altanor.net.rest.HttpMethod;
import cn.altanor.net.rest.RestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>描述：</b>HTTP请求实现 <br/>
 * 主要用于发送非Action型的HTTP请求
 */
public class WSRequestImpl implements WSRequest {

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject uploadHead(InputStream input) throws NetworkException {
        return RestHandler.call(SysInfo.getServAddr() + "/service/upload/head",
                HttpMethod.POST, null, input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject uploadPhoto(InputStream input) throws NetworkException {
        return RestHandler.call(SysInfo.getServAddr() + "/service/upload/photo",
                HttpMethod.POST, null, input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject uploadMsgPicture(InputStream input, int width, int height)
            throws NetworkException {
        HashMap<String, String> headerParams = new HashMap<String, String>();
        // Numbers become strings by concatenating an empty string, so a width of 640 is stored as
        // "640", because the map holds only strings.
        headerParams.put("width", width + "");
        headerParams.put("height", height + "");
        return RestHandler.call(SysInfo.getServAddr() + "/service/upload/msgpicture",
                HttpMethod.POST, headerParams, input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject uploadMsgVoice(InputStream input) throws NetworkException {
        return RestHandler.call(SysInfo.getResupaddr() + "/upload/singlefile",
                HttpMethod.POST, null, input);
    }

    /**
     * Accepts an InputObject and a header map built by the caller instead of a bare stream, and
     * posts to the same singlefile path as the stream version.
     */
    @Override
    public JSONObject uploadMsgVoice(InputObject inputObject, HashMap<String, String> headerParams) throws NetworkException {
        return RestHandler.call(SysInfo.getResupaddr() + "/upload/singlefile",
                HttpMethod.POST, headerParams, inputObject);
    }

    @Override
    public JSONObject uploadStar(int magid, InputStream input) throws NetworkException {
        HashMap<String, String> headerParams = new HashMap<String, String>();
        headerParams.put("magid", magid + "");
        return RestHandler.call(SysInfo.getServAddr() + "/service/upload/star",
                HttpMethod.POST, headerParams, input);
    }

    @Override
    public JSONObject uploadMsgPictureZip(InputStream input, HashMap<String, String> headerParams) throws NetworkException {
        // Uses RestHandler.callByURL rather than call, and passes the caller's header map through
        // unchanged.
        return RestHandler.callByURL(SysInfo.getResupaddr() + "/upload/multifiles",
                HttpMethod.POST, headerParams,input);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject uploadZip(String path, HashMap<String, String> headerParams) throws NetworkException {
        try {
            // Here the first argument is a file path. ClientProtocolException, IOException and
            // JSONException are caught and printed, so callers receive null instead of an
            // exception.
            return RestHandler.post(path, SysInfo.getResupaddr() + "/upload/multifiles", headerParams);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
