package cn.tornenia.net.rest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 全局共享、线程安全的HttpClient.
 */
public class CustomerHttpClient {

	private static final int TIMEOUT = 30000;

	private static HttpClient httpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
					.setSocketTimeout(TIMEOUT).setConnectionRequestTimeout(TIMEOUT).build();
			httpClient = HttpClients.custom().setConnectionManager(manager)
					.setDefaultRequestConfig(config).build();
		}
		return httpClient;
	}
}
