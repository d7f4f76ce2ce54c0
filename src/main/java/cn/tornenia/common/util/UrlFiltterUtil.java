package cn.tornenia.common.util;

/**
 * 用户输入的链接整理为可访问的地址.
 */
public class UrlFiltterUtil {

	private static UrlFiltterUtil instance;

	private UrlFiltterUtil() {
	}

	public static synchronized UrlFiltterUtil getInstance() {
		if (instance == null) {
			instance = new UrlFiltterUtil();
		}
		return instance;
	}

	/**
	 * 没有协议头的补上"http://".
	 */
	public String convertURL(String url) {
		if (url.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
			return url;
		}
		return "http://" + url;
	}
}
