package cn.altanor.net.request;

import cn.tornenia.net.common.NetworkException;

import org.json.JSONObject;

public interface VersionRequest {
	/**
	 * Returns a JSONObject rather than an int code, with the same signature as
	 * AccountRequest.getLatestVersion.
	 */
	public JSONObject getLatestVersion()throws NetworkException;
}
