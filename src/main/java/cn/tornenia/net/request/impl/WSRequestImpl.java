/*
 * Sends uploads and other HTTP calls by calling RestHandler and HttpRequest directly; unlike the
 * request classes above, this class does not extend BaseRequest. The four upload methods add a
 * "_piv" header holding SysInfo.getSequence() to the caller's map and target paths under
 * SysInfo.getResupaddr(). Single files go through RestHandler.post and multiple files through
 * callByURL with POST, and each returns the JSONObject RestHandler gives back.
 */
package cn.tornenia.net.request.impl;

import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.request.WSRequest;
import cn.tornenia.net.rest.HttpCMParameter;
import cn.tornenia.net.rest.HttpMethod;
import cn.tornenia.net.rest.HttpRequest;
import cn.tornenia.net.rest.RestHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WSRequestImpl implements WSRequest {

	@Override
	public JSONObject uploadSinglefile(InputStream is, Map<String, String> head) throws NetworkException {
		// The header map is changed in place, so it must be non-null and mutable, and the caller
		// sees the added "_piv" entry afterwards.
		head.put("_piv", SysInfo.getSequence() + "");
		return RestHandler.post(SysInfo.getResupaddr() + "/upload/singlefile", head, is);
	}
	
	@Override
	public JSONObject uploadSinglefile(InputObject inputobj,Map<String, String> head) throws NetworkException {
		head.put("_piv", SysInfo.getSequence() + "");
		return RestHandler.post(SysInfo.getResupaddr() + "/upload/singlefile", head, inputobj);
	}

	@Override
	public JSONObject uploadMultifiles(InputStream is, Map<String, String> head) throws NetworkException  {
		head.put("_piv", SysInfo.getSequence() + "");
		return RestHandler.callByURL(SysInfo.getResupaddr()+ "/upload/multifiles",HttpMethod.POST, head, is);
	}

	@Override
	public JSONObject uploadMultifiles(String zipPath, Map<String, String> head, ProgressListener pListener) throws NetworkException, IOException {
		head.put("_piv", SysInfo.getSequence() + "");
		return RestHandler.callByURL(SysInfo.getResupaddr()+ "/upload/multifiles",HttpMethod.POST, head, zipPath, pListener);
	}
	
	@Override
	public void excute(HttpCMParameter httpCMParameter) throws NetworkException  {
		// excute only builds an HttpRequest from the parameter and calls start(); nothing is
		// returned here.
		HttpRequest httpReq = new HttpRequest(httpCMParameter);
		httpReq.start();
	}

	@Override
	public JSONObject uploadStar(int magid, InputStream input) throws NetworkException {
		// uploadStar builds its own header map holding only "magid", adds no "_piv" header, and
		// posts to SysInfo.getServAddr() rather than the upload address.
		HashMap<String, String> headerParams = new HashMap<String, String>();
		headerParams.put("magid", magid + "");
		return RestHandler.post(SysInfo.getServAddr() + "/service/upload/star", headerParams, input);
	}

}
