/*
 * Creates one shared Apache HttpClient lazily on the first getHttpClient call and returns that
 * same instance on every later call. It uses a thread-safe connection manager with http registered
 * on port 80 and https on port 443, HTTP/1.1, a UTF-8 content charset, and 30-second connect and
 * read timeouts.
 */
package cn.tornenia.net.rest;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 全局共享、线程安全的HttpClient.
 */
public class CustomerHttpClient {

	/**
	 * In milliseconds, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 30000;

	private static HttpClient httpClient;

	private CustomerHttpClient() {
	}

	/**
	 * synchronized stops two threads from both seeing null and each building a separate client.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, TIMEOUT);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
		}
		return httpClient;
	}
}
