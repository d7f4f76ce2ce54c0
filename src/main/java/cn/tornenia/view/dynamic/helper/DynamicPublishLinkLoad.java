/*
 * Fetches a web page off the UI thread and reports its title and final address to a
 * URLInfoListener, or a timeout. doInBackground starts a worker thread that runs getHtml and
 * stores the parsed page in the volatile document field. It then polls that field for up to 8
 * seconds. getHtml follows meta-refresh redirects recursively, using visitedUrls to skip addresses
 * already loaded, and re-decodes the bytes in the charset the page declares. onPostExecute turns
 * the outcome into timeout() or info(); finishTask silences only info().
 */
package cn.tornenia.view.dynamic.helper;

import android.os.AsyncTask;

import cn.tornenia.common.util.LogUtil;
import cn.tornenia.common.util.UrlFiltterUtil;
import cn.tornenia.common.util.chiness.StringUtil;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
* @ClassName DynamicPublishLinkLoad.java
*/
public class DynamicPublishLinkLoad extends AsyncTask<String,Integer,Document>{
	private final String TAG="DynamicPublishLinkLoad";
	private URLInfoListener listener;
	private boolean isSetInfo=true;
	private boolean getDocumentTimeOut=false;
	private String finalurl;
	/**
	 * Written by the worker thread and read by the polling loop, so volatile keeps the write
	 * visible to the loop.
	 */
	private volatile Document document;
	private final Set<String> visitedUrls=new HashSet<String>();
	@Override
	protected Document doInBackground(String... paramsURL) {
		// Only the first parameter is used.
		finalurl=UrlFiltterUtil.getInstance().convertURL(paramsURL[0].trim());
		// Assumed timed out until the loop sees a document.
		getDocumentTimeOut=true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result=getHtml(finalurl);
				if(StringUtil.isNullOrEmpty(result)){
					document=null;
				}else{
					document=Jsoup.parse(result);
				}
			}
		}).start();
		long preTime=System.currentTimeMillis();
		// 最多等待8秒，等待页面解析完成
		while(System.currentTimeMillis()-preTime < 8000)
		{
			// getHtml returns "" on any failure, which leaves document null, so a failed fetch
			// spins the full 8 seconds and is reported as a timeout.
			if(document!=null){
				getDocumentTimeOut=false;
				break;	
			}
		}
		return getDocumentTimeOut?null:document;	
	}
	
	
	
	
	private String getHtml(String url) {
		// Reassigned on each redirect, so finalurl ends as the last address actually loaded, which
		// setInfo reports.
		finalurl=url;
		visitedUrls.add(url.trim());
		String result = "";
		DefaultHttpClient defaultHttpClient=null;
		InputStream is=null;
		try {
			HttpGet httpRequest = new HttpGet(url.trim());
			defaultHttpClient=new DefaultHttpClient();
			defaultHttpClient.getParams().setParameter("http.connection.timeout", 5000);
			defaultHttpClient.getParams().setParameter("http.socket.timeout",5000);
			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				is = httpResponse.getEntity().getContent();
				byte[] data = new byte[1024];  
				ByteArrayBuffer buf = new ByteArrayBuffer(1024*10);
				int n;   
				while ((n=is.read(data)) != -1)   
		          {  
		              buf.append(data,0,n);  
		          }  
				// This first decode uses the platform default charset, only so the meta tags can
				// be read.
				result = new String(buf.toByteArray());
				Document document=Jsoup.parse(result);
				// 页面通过meta refresh跳转时，继续加载跳转后的地址
				String refresh=document.head().getElementsByTag("meta").attr("http-equiv").toLowerCase();
				if(!StringUtil.isNullOrEmpty(refresh)&&"refresh".equals(refresh)){
					String refreshUrl=document.head().getElementsByTag("meta").attr("content").split("url=")[1];
					// add returns false for an address already loaded, which stops redirect loops.
					if(visitedUrls.add(refreshUrl.trim())){
						result=getHtml(refreshUrl);
						return result;
					}
				}
				String headCharset=document.head().getElementsByTag("meta").attr("charset");
				if(StringUtil.isNullOrEmpty(headCharset)){
					headCharset=document.head().getElementsByTag("meta").attr("content");
					// "text/html; charset=utf-8" gives "utf-8"; without "charset=", index 1
					// throws, the catch logs it, and result keeps the default-decoded text.
					headCharset=headCharset.split("charset=")[1].split(";")[0];
				}
				result = new String(buf.toByteArray(),headCharset);
				is.close();
			} else {
				LogUtil.debug(TAG, "error response code");
			}
		} catch (Exception e) {
			LogUtil.debug(TAG, e.getMessage()+"");
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (Exception e) {
					LogUtil.debug(TAG, e.getMessage()+"");
				}
			}
			if(defaultHttpClient!=null){
				// A new client is built and shut down on every call, including each redirect.
				defaultHttpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	
	@Override
	protected void onPostExecute(Document result) {
		super.onPostExecute(result);
		if(listener==null){
			return;
		}
		// Checked before result, so a timeout always reaches timeout() even after finishTask.
		if(getDocumentTimeOut){
			listener.timeout();
			return;
		}
		if(result==null){
			setInfo(null);
			return;
		}
		
		String title=result.getElementsByTag("title").text();
		LogUtil.debug(TAG,"title-----"+title);
		setInfo(title);
	}
	/**
	 * An empty title is reported as null; after finishTask nothing is reported.
	 */
	private void setInfo(String title){
		if(StringUtil.isNullOrEmpty(title)){
			if(isSetInfo)
			listener.info(null,finalurl);
		}else{
			if(isSetInfo)
			listener.info(title,finalurl);
		}
	}
	public void setURLInfoListener(URLInfoListener listener){
		this.listener=listener;
	}
	public void finishTask(){
		isSetInfo=false;
	}
	public interface URLInfoListener{
		public void info(String title,String url);
		public void timeout();
	}
}
