/*
 * Static helpers that each send one HTTP request and return the reply body parsed as a JSONObject.
 * The get, getCustomHeader and post variants go through the HttpClient from CustomerHttpClient,
 * while both callByURL variants open an HttpURLConnection. Before sending, each path except
 * getCustomHeader adds the session headers from SysInfo through the matching setRequestHeader
 * overload, and getCustomHeader sets four headers of its own. A status other than 200 raises
 * NetworkException, and I/O failures are wrapped in one. The file-upload variant also watches
 * SysInfo.isCancelled and reports progress to a listener.
 */
package cn.tornenia.net.rest;

import android.net.Uri;
import android.util.Log;

import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.SysInfo;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.common.util.JSONHelper;
import cn.tornenia.net.common.NetworkException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RestHandler {

    private static final String Tag = "RestHandler";

    // Connection Timeout in Milliseconds
    private static final int CONNECTION_TIMEOUT = 30000;


    /**
     * Session values from SysInfo go on first, then the caller's map, so a caller key such as _tkn
     * replaces the session value because setRequestProperty overwrites. Null session values and a
     * user id of 0 are left out, while a null map value is sent as an empty string. The method is
     * set last, and a ProtocolException from setRequestMethod passes out as the declared
     * Exception.
     */
    protected static void setRequestHeader(HttpURLConnection httpConn,HttpMethod httpMethod, Map<String, String> headerParams) throws Exception{

        String version = SysInfo.getVersion();
        if (version!=null) {
            httpConn.setRequestProperty("_ver", version);
        }
        String token = SysInfo.getToken();
        if (token!=null) {
            httpConn.setRequestProperty("_tkn", token);
        }
        String apptype = SysInfo.getApptype();
        if (apptype!=null) {
            httpConn.setRequestProperty("_tye", apptype);
        }
        long userid = SysInfo.getUserid();
        if(userid!=0){
            httpConn.setRequestProperty("_uid", userid+"");
        }

        if(headerParams!=null){
            Iterator<String> iter = headerParams.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headerParams.get(key);
                if(value==null){
                    value = "";
                }
                httpConn.setRequestProperty(key, value);
            }
        }
        httpConn.setRequestMethod(httpMethod.toString());
    }


    /**
     * Same header rules as the HttpURLConnection overload, but addHeader appends rather than
     * replaces, so a caller key repeating _ver, _tkn, _tye or _uid makes the request carry that
     * header twice. The method comes from the HttpRequestBase subclass, so none is set here.
     */
    protected static void setRequestHeader(HttpRequestBase httpReq, Map<String, String> headerParams) {


        String version = SysInfo.getVersion();
        Log.i(Tag, "version = "+ version);
        if (version!=null) {
            httpReq.addHeader("_ver", version);
        }
        String token = SysInfo.getToken();
        if (token!=null) {
            httpReq.addHeader("_tkn", token);
        }
        String apptype = SysInfo.getApptype();
        Log.i(Tag, "apptype = "+ apptype);
        if (apptype!=null) {
            httpReq.addHeader("_tye", apptype);
        }
        long userid = SysInfo.getUserid();
        Log.i(Tag, "userid = "+ userid);
        if(userid!=0){
            httpReq.addHeader("_uid", userid+"");
        }
        if(headerParams!=null){
            Iterator<String> iter = headerParams.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headerParams.get(key);
                if(value==null){
                    value = "";
                }
                httpReq.addHeader(key, value);
            }
        }

    }

    /**
     * Query values are URL-encoded as UTF-8 and appended in HashMap order. For example {a=1, b=x y}
     * gives "a=1&b=x%20y". With no params the URL ends in a bare "?" or "&".
     */
    public static JSONObject get(String serviceURL,Map<String,String> headerParams,Map<String,String> params) throws NetworkException{
        HttpClient httpclient = CustomerHttpClient.getHttpClient();
        StringBuffer strParam = new StringBuffer();
        if(params!=null){
            for(Map.Entry<String, String> entry:params.entrySet()){
                // Only values go through Uri.encode; keys are appended as given, so they have to
                // be URL-safe already.
                strParam.append(entry.getKey());
                strParam.append("=");
                strParam.append(Uri.encode(entry.getValue()));
                strParam.append("&");
            }
        }
        // drop the trailing "&" when there are parameters
        String strParams = strParam.length() > 0 ? strParam.toString().substring(0,strParam.length()-1) : "";
        String url = null;

        if(serviceURL.contains("?")){
            url = serviceURL+"&"+strParams.toString();
        }else{
            url = serviceURL+"?"+strParams.toString();
        }
        HttpGet httpget = new HttpGet(url);
        setRequestHeader(httpget,headerParams);
        try {
            HttpResponse response = httpclient.execute(httpget);
            // Consuming a non-200 body before throwing releases the connection held for that
            // reply, so the client can use it for later requests.
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }
            HttpEntity entity = response.getEntity();
            // A reply whose Content-Type declares a charset is decoded with it; one without is
            // decoded as UTF-8.
            return JSONHelper.string2JSONObject(EntityUtils.toString(entity,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    // 自定义的请求头
    public static JSONObject getCustomHeader(String serviceURL,Map<String,String> headerParams) throws NetworkException{
        HttpClient httpclient = CustomerHttpClient.getHttpClient();

        HttpGet httpget = new HttpGet(serviceURL);

        // Only these four entries of headerParams are sent, with none of the SysInfo session
        // headers; headerParams must not be null, and a missing key passes a null value to
        // addHeader.
        httpget.addHeader("_ver", headerParams.get("_ver"));
        httpget.addHeader("_tye", headerParams.get("_tye"));
        httpget.addHeader("_chnl", headerParams.get("_chnl"));
        httpget.addHeader("_piv", headerParams.get("_piv"));

        try {
            HttpResponse response = httpclient.execute(httpget);
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }
            HttpEntity entity = response.getEntity();
            return JSONHelper.string2JSONObject(EntityUtils.toString(entity,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }


    /**
     * Sends serviceURL unchanged with the session headers plus headerParams; unlike the
     * three-argument get, no '?' is ever appended.
     */
    public static JSONObject get(String serviceURL,Map<String,String> headerParams) throws NetworkException{
        HttpClient httpclient = CustomerHttpClient.getHttpClient();

        HttpGet httpget = new HttpGet(serviceURL);
        setRequestHeader(httpget,headerParams);
        try {
            HttpResponse response = httpclient.execute(httpget);
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }
            HttpEntity entity = response.getEntity();
            return JSONHelper.string2JSONObject(EntityUtils.toString(entity,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * formParams must not be null. The form body is encoded as UTF-8, and a reply without a
     * charset is decoded as UTF-8, like the GET helpers.
     */
    public static JSONObject post(String serviceURL,Map<String,String> headerParams,Map<String,String> formParams) throws NetworkException{
        HttpClient httpclient = CustomerHttpClient.getHttpClient();
        HttpPost httppost = new HttpPost(serviceURL);
        setRequestHeader(httppost,headerParams);


        // Pairs follow the map's iteration order, and UrlEncodedFormEntity sends them as one
        // application/x-www-form-urlencoded body, e.g. a=1 and b=x y become "a=1&b=x+y".
        List <NameValuePair> pa = new ArrayList <NameValuePair>();

        for(Map.Entry<String, String> entry:formParams.entrySet()){
            pa.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {

            HttpEntity params = new UrlEncodedFormEntity(pa,"UTF-8");
            httppost.setEntity(params);


            HttpResponse response = httpclient.execute(httppost);
            System.out.println("StatusCode = "+response.getStatusLine().getStatusCode());
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }


            HttpEntity body = response.getEntity();

            return JSONHelper.string2JSONObject(EntityUtils.toString(body,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }
    }

    /**
     * The stream is read while execute runs, so it must stay open until this method returns.
     */
    public static JSONObject post(String serviceURL,Map<String,String> headerParams,InputStream in) throws NetworkException{

        HttpClient httpclient = CustomerHttpClient.getHttpClient();

        // A length of -1 with chunking on sends the body with chunked transfer encoding instead of
        // a Content-Length, so the size need not be known in advance.
        InputStreamEntity reqEntity = new InputStreamEntity(
                in,-1);
        reqEntity.setContentType("binary/octet-stream");
        reqEntity.setChunked(true);

        HttpPost httppost = new HttpPost(serviceURL);
        setRequestHeader(httppost,headerParams);
        try {
            // 设置请求的数据从InputStream中读取
            httppost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httppost);
            System.out.println("StatusCode = "+response.getStatusLine().getStatusCode());
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }


            HttpEntity body = response.getEntity();

            return JSONHelper.string2JSONObject(EntityUtils.toString(body,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

    }

    public static JSONObject post(String serviceURL,Map<String,String> headerParams,InputObject input) throws NetworkException{

        HttpClient httpclient = CustomerHttpClient.getHttpClient();

        HttpPost httppost = new HttpPost(serviceURL);
        setRequestHeader(httppost,headerParams);

        // Here the length comes from input.getLength() and, with chunking off, is sent as
        // Content-Length, so the server knows the size before the body arrives.
        InputStreamEntity reqEntity = new InputStreamEntity(
                input.getInput(),input.getLength());
        reqEntity.setContentType("binary/octet-stream");
        reqEntity.setChunked(false);
        try {
            // 设置请求的数据从InputStream中读取
            httppost.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(httppost);
            if(response.getStatusLine().getStatusCode()!=200){
                if(response.getEntity()!=null){
                    response.getEntity().consumeContent();
                }
                throw new NetworkException("Return code is not 200");
            }

            HttpEntity body = response.getEntity();

            return JSONHelper.string2JSONObject(EntityUtils.toString(body,"UTF-8"));
        } catch (ClientProtocolException e) {
            throw new NetworkException(e);
        } catch (IOException e) {
            throw new NetworkException(e);
        }

    }

    /**
     * Writes all of in as the request body, then reads the reply, over one HttpURLConnection with
     * 30000 ms connect and read timeouts. in is read to its end but not closed here.
     */
    public static JSONObject callByURL(String serviceURL,HttpMethod httpMethod ,Map<String,String> headerParams, InputStream in)throws NetworkException{

        HttpURLConnection httpConn = null;
        try {
            URL url = new URL(serviceURL);
            httpConn = (HttpURLConnection) url.openConnection();
            // Headers and method must be set before getOutputStream opens the connection, because
            // HttpURLConnection rejects request properties once connected.
            setRequestHeader(httpConn,httpMethod,headerParams);
            // Without setDoOutput(true), getOutputStream would refuse to give a body stream.
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Cache-Control", "no-cache");

            httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
            httpConn.setReadTimeout(CONNECTION_TIMEOUT);

            DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

            byte[] bufferOut = new byte[1024];

            int bytes = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((bytes = in.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }
            dos.flush();
            dos.close();

            int responseCode = httpConn.getResponseCode();

            System.out.print("status code = " + responseCode);

            // The status is checked before getInputStream, since HttpURLConnection throws from
            // getInputStream for error statuses.
            if (responseCode != 200) {
                throw new NetworkException("Return code is not 200,responseCode = "+responseCode);
            }

            InputStream input = httpConn.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(input,"utf-8"));
            // Only the first line of the reply is read, so the JSON reply has to arrive on a
            // single line.
            String bodyStr = br.readLine();
            br.close();
            httpConn.disconnect();
            return JSONHelper.string2JSONObject(bodyStr);

        } catch (Exception e) {
            if(httpConn!=null){
                httpConn.disconnect();
            }
            throw new NetworkException(e);
        }

    }

    /**
     * 直接通过HTTP协议提交文件数据到服务器
     *
     * @param serviceURL
     *            url
     * @param headerParams
     *            请求头参数
     * @param filePath
     *            文件路径
     * @return 返回相应的响应Json数据
     */

    public static JSONObject callByURL(String serviceURL,HttpMethod httpMethod ,Map<String,String> headerParams, String filePath,ProgressListener progressListener)throws NetworkException{

        InputStream in = null;
        try {
            File file = new File(filePath);//打开文件
            // file.length() is 0 for a missing file; the FileInputStream opened later then throws,
            // which ends in NetworkException.
            long fileSize	= file.length();
            HttpURLConnection httpConn = (HttpURLConnection) new URL(serviceURL).openConnection();
            setRequestHeader(httpConn,httpMethod,headerParams);
            httpConn.setDoOutput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestProperty("Cache-Control", "no-cache");

            httpConn.setConnectTimeout(CONNECTION_TIMEOUT);
            // Reads time out after a third of CONNECTION_TIMEOUT, 10000 ms, while connecting still
            // gets 30000 ms.
            httpConn.setReadTimeout(CONNECTION_TIMEOUT/3);
            httpConn.setAllowUserInteraction(false);

            // Fixed-length streaming sends the file size as Content-Length and streams the body
            // without buffering it all, so exactly fileSize bytes have to be written before the
            // reply can be read.
            httpConn.setFixedLengthStreamingMode((int)fileSize);
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestProperty("Connection","Keep-Alive");// 维持长连接
            // This replaces the method that setRequestHeader set from httpMethod, so the upload is
            // a POST whatever httpMethod is.
            httpConn.setRequestMethod("POST");
            // Streaming mode and all headers are set before connect(), as HttpURLConnection
            // doesn't accept them afterwards.
            httpConn.connect();//正真连接上服务器
            OutputStream dos = httpConn.getOutputStream();//打开连接输出流

            byte[] bufferOut = new byte[1024*1];

            int bytes = 0;
            int upLoadSize = 0;
            in=new FileInputStream(file);//打开文件流

            // The loop ends at end of file or when SysInfo.isCancelled is true, which is checked
            // after each read; a chunk already read when cancellation is seen is not written.
            while ((bytes = in.read(bufferOut)) != -1 && !SysInfo.isCancelled) {
                dos.write(bufferOut, 0, bytes);
                upLoadSize += bytes; //上传总和

                Log.e(Tag,"正在上传>>>>"+upLoadSize);
                // Progress is reported only when the whole percentage is exactly 20 to 90 in steps
                // of 10. A 10240-byte file has sent 3072 bytes after three chunks, 3072/10240 =
                // 0.3, so progress(30) is called. A 1048576-byte file stays at 20 for about ten
                // chunks and reports 20 each time, while a 2048-byte file only ever reports 50.
                float num	= (float)upLoadSize/(float)fileSize;
                int result	=(int)(num*100);
                if(result == 20 || result == 30 || result == 40 || result == 50 ||result == 60 || result == 70 || result == 80 || result == 90){
                    // progressListener is called without a null check, so it must not be null once
                    // a reportable percentage is reached.
                    progressListener.progress(result);//上传百分比
                }
            }
            // The file stream is closed here on both the finished and the cancelled path; the
            // catch below closes it only when an exception came first.
            in.close();
            // A cancelled upload returns null instead of throwing, and an error from closing the
            // output stream is ignored, so callers must treat null as cancellation.
            if(SysInfo.isCancelled){
                httpConn.disconnect();
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
                return null;
            }else{
                dos.flush();
                dos.close();
            }

            Log.e(Tag,"上传完成等待返回>>>>");

            // getResponseCode blocks until the server answers, bounded by the 10000 ms read
            // timeout.
            int responseCode = httpConn.getResponseCode();//强制从服务器获取的数据  根据返回的状态得到结果信息
            Log.e("PostFiles","上传返回相应码>>>>"+responseCode);

            System.out.print("status code = " + responseCode);

            if (responseCode != 200) {
                httpConn.disconnect();
                throw new NetworkException("Return code is not 200,responseCode = "+responseCode);
            }

            InputStream input = httpConn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(input,"utf-8"));
            // As in the stream variant, only the first line of the reply is parsed.
            String bodyStr = br.readLine();
            br.close();
            httpConn.disconnect();
            return JSONHelper.string2JSONObject(bodyStr);

        } catch (Exception e) {
            // Closes the file stream if it was opened, ignoring a close error, then wraps the
            // cause in NetworkException.
            if(in!=null){
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            throw new NetworkException(e);
        }

    }


}
