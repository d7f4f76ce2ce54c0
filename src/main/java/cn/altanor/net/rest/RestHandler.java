/*
 * Sends HTTP requests to JSON services and turns each response body into a JSONObject through
 * JSONHelper.string2JSONObject. Most methods take the shared client from CustomerHttpClient, build
 * a GET or POST, and add headers through setRequestHeader: the SysInfo values _ver, _tkn, _tye and
 * _uid when present, then the caller's headerParams. Most of them treat any status other than 200
 * as a NetworkException and wrap protocol and I/O errors the same way. post() instead builds its
 * own DefaultHttpClient and shuts it down, and callByURL uses HttpURLConnection with its own
 * timeouts.
 */
package cn.altanor.net.rest;

import android.net.Uri;
import android.util.Log;

import cn.altanor.common.SysInfo;
import cn.altanor.common.util.InputObject;
import cn.altanor.common.util.JSONHelper;
import cn.altanor.net.common.NetworkException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RestHandler {
	/**
	 * Thirty seconds in milliseconds, used only by callByURL as both the connect and the read
	 * timeout.
	 */
	private static final int CONNECTION_TIMEOUT = 30 * 1000;
	private static final String Tag = "RestHandler";
	
	/**
	 * Adds headers to an HttpURLConnection before it connects, so callByURL calls it before
	 * opening the output stream. Because setRequestProperty replaces any earlier value, a caller
	 * key such as "_ver" overrides the SysInfo value instead of being sent twice.
	 */
	protected static void setRequestHeader(HttpURLConnection httpConn,
			HttpMethod method, HashMap<String, String> headerParams)throws Exception{
		String version = SysInfo.getVersion();
		if(version!=null){
			httpConn.setRequestProperty("_ver", version);
		}
		String token = SysInfo.getToken();
		if(token!=null){
			httpConn.setRequestProperty("_tkn", token);
		}
		String apptype = SysInfo.getApptype();
		if(apptype!=null){
			httpConn.setRequestProperty("_tye", apptype);
		}
		long userid = SysInfo.getUserid();
		// A user id of 0 counts as no user, so no _uid header is sent.
		if(userid!=0){
			httpConn.setRequestProperty("_uid", userid+"");
		}
		if(headerParams!=null){
			for(String key:headerParams.keySet()){
				String value = headerParams.get(key);
				// A null value is sent as an empty header value rather than being skipped.
				if(value==null){
					value="";
				}
				httpConn.setRequestProperty(key,value);
			}
		}
		// The verb comes from method.toString(), so it must be a name HttpURLConnection accepts,
		// otherwise a ProtocolException is thrown and wrapped by callByURL.
		httpConn.setRequestMethod(method.toString());
	}
	
	/**
	 * Adds the same headers to an HttpClient request, but addHeader appends, so a caller key that
	 * repeats a SysInfo key sends both values. Each value is logged, with the token masked.
	 */
	protected static void setRequestHeader(HttpRequestBase httpReq,HashMap<String, String> headerParams){
			String version = SysInfo.getVersion();
			Log.i(Tag, "version = "+version);
			if(version!=null){
				httpReq.addHeader("_ver", version);
			}
			String token = SysInfo.getToken();
			Log.i(Tag, "Token = "+(token!=null?"***":null));
			if(token!=null){
				httpReq.addHeader("_tkn", token);
			}
			String apptype = SysInfo.getApptype();
			Log.i(Tag, "apptype = "+apptype);
			if(apptype!=null){
				httpReq.addHeader("_tye", apptype);
			}
			long userid = SysInfo.getUserid();
			Log.i(Tag, "userid = "+userid);
			if(userid!=0){
				httpReq.addHeader("_uid", userid+"");
			}
			
			if(headerParams!=null){
				for(String key:headerParams.keySet()){
					String value = headerParams.get(key);
					if(value==null){
						value="";
					}
					httpReq.addHeader(key,value);
				}
			}
	}
	
	/**
	 * Always sends a GET to serviceURL with the standard headers; the method argument is not read.
	 * The body is decoded with EntityUtils' default charset, which is ISO-8859-1 when the response
	 * declares none.
	 */
	public static JSONObject call(String serviceURL,HttpMethod method,HashMap<String, String> headerParams)
			throws NetworkException {
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		HttpGet httpget = new HttpGet(serviceURL);
		setRequestHeader(httpget,headerParams);
		try {
			
			HttpResponse response = httpclient.execute(httpget);
			System.out.println(" statusCode = "+response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			String text = EntityUtils.toString(response.getEntity());
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	/**
	 * Always sends a POST whose body is formParams as a UTF-8 form, e.g. {name=a b} gives
	 * "name=a+b"; the method argument is not read. formParams must not be null, since it is
	 * iterated before the try block.
	 */
	public static JSONObject call(String serviceURL,HttpMethod method,HashMap<String, String> headerParams,
			HashMap<String, String> formParams)
			throws NetworkException {
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		HttpPost httppost = new HttpPost(serviceURL);
		
		setRequestHeader(httppost,headerParams);
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		for(Entry<String, String> entity:formParams.entrySet()){
			nameValuePairs.add(new BasicNameValuePair(entity.getKey(), entity.getValue()));
		}
		
		try {
			HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8);
			httppost.setEntity(entity);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("StatusCode = "+response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			String text = EntityUtils.toString(response.getEntity());
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	
	public static JSONObject get(String serviceURL, HashMap<String, String> headerParams,HashMap<String, String> params) throws NetworkException {
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		
		StringBuffer strParam = new StringBuffer();
		// Values are URL-encoded as UTF-8 (keys go as given), and HashMap iteration order is
		// unspecified. Example: {a=1, b=x y} gives "a=1&b=x%20y" after the trailing '&' is cut.
		if(params!=null){
			for(Entry<String, String> entity:params.entrySet()){
				strParam.append(entity.getKey());
				strParam.append("=");
				strParam.append(Uri.encode(entity.getValue()));
				strParam.append("&");
			}
		}
		String strParams = strParam.length()>0 ? strParam.toString().substring(0, strParam.length()-1) : "";
		// A URL that already has a query gets the parameters joined with '&' instead of a second
		// '?'.
		if(serviceURL.contains("?")){
			serviceURL += "&"+strParams.toString();
		}else{
			serviceURL += "?"+strParams.toString();
		}
		Log.i("getCaptcha", " serviceURL1 = "+serviceURL);
		HttpGet httpget = new HttpGet(serviceURL);
		setRequestHeader(httpget,headerParams);
		try {
			HttpResponse response = httpclient.execute(httpget);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			// Unlike call(), the body is decoded as UTF-8 whatever the response declares.
			String text = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	/**
	 * Sends only the four headers read from headerParams by key, with none of the SysInfo headers,
	 * so headerParams must not be null.
	 */
	public static JSONObject getCustomHeader(String serviceURL,HashMap<String, String> headerParams)
	throws NetworkException {
		
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		HttpGet httpget = new HttpGet(serviceURL);
		httpget.addHeader("_ver", headerParams.get("_ver"));
		httpget.addHeader("_tye", headerParams.get("_tye"));
		httpget.addHeader("_chnl", headerParams.get("_chnl"));
		httpget.addHeader("_piv", headerParams.get("_piv"));
		
		try {
			HttpResponse response = httpclient.execute(httpget);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			String text = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	
	/**
	 * A GET with the standard headers and no extra parameters, decoded as UTF-8.
	 */
	public static JSONObject get(String serviceURL,HashMap<String, String> headerParams)
	throws NetworkException {
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		HttpGet httpget = new HttpGet(serviceURL);
		setRequestHeader(httpget,headerParams);
		try {
			HttpResponse response = httpclient.execute(httpget);
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			String text = EntityUtils.toString(response.getEntity(),HTTP.UTF_8);
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	/**
	 * Streams in as the POST body with unknown length (-1), so the entity is sent chunked with no
	 * Content-Length. The method argument is not read.
	 */
	public static JSONObject call(String serviceURL,HttpMethod method,HashMap<String, String> headerParams,InputStream in)
		throws NetworkException {
		HttpClient httpclient = CustomerHttpClient.getHttpClient();
		InputStreamEntity reqEntity = new InputStreamEntity(in, -1);
		reqEntity.setContentType("binary/octet-stream");
		reqEntity.setChunked(true); 
		HttpPost httppost = new HttpPost(serviceURL);
		
		setRequestHeader(httppost,headerParams);
		
		try {
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println("StatusCode = "+response.getStatusLine().getStatusCode());
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
			}
			String text = EntityUtils.toString(response.getEntity());
			return JSONHelper.string2JSONObject(text);
		} catch (ClientProtocolException e) {
			throw new NetworkException(e);
		} catch (IOException e) {
			throw new NetworkException(e);
		}
	}
	
	 /**
	  * Uploads one file as a multipart form part named "userfile". It uses a fresh HTTP/1.1 client
	  * instead of the shared one, does not check the status code, and lets protocol, I/O and JSON
	  * exceptions reach the caller unwrapped.
	  */
	 public static JSONObject post(String pathToOurFile, String urlServer,HashMap<String, String> headerParams) 
	  throws ClientProtocolException, IOException, JSONException {

	  HttpClient httpclient = new DefaultHttpClient();
	  httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1); 
	  HttpPost httppost = new HttpPost(urlServer);
	  
	  setRequestHeader(httppost,headerParams);
	
	  File file = new File(pathToOurFile);

	  MultipartEntity mpEntity = new MultipartEntity(); 
	  ContentBody cbFile = new FileBody(file); 
	  mpEntity.addPart("userfile", cbFile); 


	  httppost.setEntity(mpEntity);
	  System.out.println("executing request " + httppost.getRequestLine());
	  try {
	  HttpResponse response = httpclient.execute(httppost);
	  HttpEntity resEntity = response.getEntity();

	  System.out.println(response.getStatusLine());
	  String json = "";
	  if (resEntity != null) {
		  // The body is read as UTF-8; if the response has no entity, json stays "" and that value
		  // is what gets parsed below.
		  json = EntityUtils.toString(resEntity,"utf-8");
	    try{
	    	// The parsed object is discarded; a parse failure only prints a stack trace, and the
	    	// return line parses the text again.
	    	new JSONObject(json);
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	  }
	  if (resEntity != null) {
	    // Releases the response stream before returning.
	    resEntity.consumeContent();
	  }
	  return JSONHelper.string2JSONObject(json);
	  } finally {
	  // Runs whether execute succeeds or throws, so this private client's connections are always
	  // closed.
	  httpclient.getConnectionManager().shutdown();
	  }
	 }
	 
	 /**
	  * Sends the InputObject's stream with its declared length and chunking off, so the request
	  * carries a Content-Length, e.g. a length of 2048 sends "Content-Length: 2048". The method
	  * argument is not read.
	  */
	 public static JSONObject call(String serviceURL,HttpMethod method,HashMap<String, String> headerParams,InputObject input)
	 			throws NetworkException {
	 		HttpClient httpclient = CustomerHttpClient.getHttpClient();
	 		HttpPost httppost = new HttpPost(serviceURL);
	 		
	 		setRequestHeader(httppost,headerParams);
	 		InputStreamEntity reqEntity = new InputStreamEntity(input.getInput(), input.getLength());
	 		reqEntity.setContentType("binary/octet-stream");
	 		reqEntity.setChunked(false); 
	 		
	 		try {
	 			httppost.setEntity(reqEntity);
	 			HttpResponse response = httpclient.execute(httppost);
	 			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
	 			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
	 			}
	 			String text = EntityUtils.toString(response.getEntity());
	 			return JSONHelper.string2JSONObject(text);
	 		} catch (ClientProtocolException e) {
	 			throw new NetworkException(e);
	 		} catch (IOException e) {
	 			throw new NetworkException(e);
	 		}
	 	}
	 	
	 	
	 	
	 	/**
	 	 * GETs serviceURL with urlParams appended as a query string and sends no headers at all.
	 	 * Values are appended without URL encoding, urlParams must not be null, and serviceURL
	 	 * must not already contain a query.
	 	 */
	 	public static JSONObject authCall(String serviceURL,HashMap<String, String> headerParams,HashMap<String, String> urlParams)
	         throws NetworkException {
	 		HttpClient httpclient = CustomerHttpClient.getHttpClient();
	 		StringBuilder params = new StringBuilder("?");
	 		for(Entry<String, String> entity:urlParams.entrySet()){
	 			params.append(entity.getKey());
	 			params.append("=");
	 			params.append(entity.getValue());
	 			params.append("&");
	 		}
	 		// Removes the trailing '&', e.g. {code=1, state=x} gives "?code=1&state=x" in HashMap
	 		// order. For an empty map it removes the '?' itself, leaving serviceURL unchanged.
	 		params.deleteCharAt(params.length()-1);
	 		String url = serviceURL + params.toString();
	 		HttpGet httpget = new HttpGet(url);
	 		
	 		try {
	 			HttpResponse response = httpclient.execute(httpget);
	 			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
	 			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK);
	 			}
	 			String text = EntityUtils.toString(response.getEntity());
	 			return JSONHelper.string2JSONObject(text);
	 		} catch (ClientProtocolException e) {
	 			throw new NetworkException(e);
	 		} catch (IOException e) {
	 			throw new NetworkException(e);
	 		}
	 	}
	 	
	/**
	 * Sends in as the request body over HttpURLConnection using the caller's verb, then parses the
	 * reply. Any exception inside, including a non-200 status, is wrapped in a NetworkException.
	 */
	public static JSONObject callByURL(String serviceURL,HttpMethod method,HashMap<String, String> headerParams,InputStream in)
         throws NetworkException {
		try {
			URL url = new URL(serviceURL);
			HttpURLConnection httpConn = (HttpURLConnection)url.openConnection();
			// Headers and the verb have to be set before getOutputStream, which opens the
			// connection.
			setRequestHeader(httpConn, method, headerParams);
			httpConn.setDoOutput(true);  
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Cache-Control", "no-cache");
			httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
			httpConn.setReadTimeout(CONNECTION_TIMEOUT);
			
			DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());
			
			byte[] bufferOut = new byte[1024];
			int bytes;
			// Copies the caller's stream in 1024-byte blocks until read returns -1; in itself is
			// not closed here.
			while((bytes = in.read(bufferOut))!=-1){
				dos.write(bufferOut,0,bytes);
			}
			
			dos.flush();  
			dos.close();
			
			// getResponseCode blocks until the server has answered the fully written request.
			int responseCode = httpConn.getResponseCode(); 
			System.out.print("status code = "+responseCode);
			if(responseCode != HttpStatus.SC_OK){
			    httpConn.disconnect();
			    throw new NetworkException("Return code is not "+HttpStatus.SC_OK+",responseCode = "+responseCode);
			}
			
			InputStream input = httpConn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(input,"utf-8"));
			// Only the first line of the body is read, so a JSON reply that spans several lines is
			// cut at the first line break.
			String bodyStr = br.readLine();
			br.close();
			
			httpConn.disconnect();
			return JSONHelper.string2JSONObject(bodyStr);
		} catch (Exception e) {
			throw new NetworkException(e);
		}
         	
	 }
}
