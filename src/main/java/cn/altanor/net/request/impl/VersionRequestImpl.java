/*
 * Fetches the latest app version information by issuing a GET through RestHandler to a fixed
 * address and returning the JSON it yields.
 */
package cn.altanor.net.request.impl;

import cn.tornenia.net.common.NetworkException;
import cn.altanor.net.request.VersionRequest;
import cn.tornenia.net.request.common.BaseRequest;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.net.rest.RestHandler;

import org.json.JSONObject;

/**
 * <b>描述：</b>获取app最新版本接口实现 <br/>
 */
public class VersionRequestImpl extends BaseRequest implements VersionRequest {

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONObject getLatestVersion() throws NetworkException {
        String Url = "http://version.example/webversion";
        // The second argument is null, and the JSONObject from RestHandler.get is returned
        // unchanged.
        return RestHandler.get(Url, null);
    }
}
