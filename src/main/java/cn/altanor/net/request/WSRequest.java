/*
 * Declares upload calls that send a stream or form data and return the response as a JSONObject.
 */
package cn.altanor.net.request;

import cn.altanor.common.util.InputObject;
import cn.altanor.net.common.NetworkException;

import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

public interface WSRequest {
	
	 public JSONObject uploadHead(InputStream file) throws NetworkException;
	
	 public JSONObject uploadPhoto(final InputStream file) throws NetworkException;
	
	 public JSONObject uploadMsgPicture(InputStream file, int width, int height) throws NetworkException;
	
	 public JSONObject uploadMsgVoice(InputStream file) throws NetworkException;
	
	 /**
	  * Overloads uploadMsgVoice: the other form takes a bare stream, and this one takes an
	  * InputObject plus extra form fields.
	  */
	 public JSONObject uploadMsgVoice(InputObject input, HashMap<String, String> form) throws NetworkException;
	
	 public JSONObject uploadMsgPictureZip(InputStream file, HashMap<String, String> form) throws NetworkException;

	 public JSONObject uploadStar(int magazineId, InputStream file) throws NetworkException;
	
	 /**
	  * Unlike the other methods, it takes a url argument plus form fields and no stream.
	  */
	 public JSONObject uploadZip(String url, HashMap<String, String> form) throws NetworkException;
	 
	 
}
