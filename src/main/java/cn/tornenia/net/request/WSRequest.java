/*
 * Declares upload and execution calls: single-file and multi-file uploads from a stream, an
 * InputObject or a zip path, an excute call taking HttpCMParameter, and uploadStar for a magazine.
 * None of them takes Object... conn. Only the zip-path upload declares IOException, and it alone
 * takes a ProgressListener.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.rest.HttpCMParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONObject;

public interface WSRequest {

	public JSONObject uploadSinglefile(InputStream input,
			Map<String, String> args) throws NetworkException;
	
	public JSONObject uploadSinglefile(InputObject input,
			Map<String, String> args) throws NetworkException;
	
	public JSONObject uploadMultifiles(InputStream input,
			Map<String, String> args) throws NetworkException;
		
	public JSONObject uploadMultifiles(String zipfile,
			Map<String, String> args,ProgressListener pl) throws NetworkException,
			IOException;

	public void excute(HttpCMParameter parameter) throws NetworkException;

	public JSONObject uploadStar(int magazineId, InputStream file) throws NetworkException;
}
