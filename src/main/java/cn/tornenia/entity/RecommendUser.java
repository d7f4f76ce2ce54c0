/*
 * Read-only bean for a recommended user, holding identity, location, text and a packed resource
 * string from which getSmallUrlList builds a list of small-image URLs.
 */
package cn.tornenia.entity;

import cn.tornenia.common.util.FileUtility;
import cn.tornenia.common.util.StringUtility;

/**
 * 推荐用户
 */
public class RecommendUser extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private double lng;
	private double lat;
	private String content;
	private String resource;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getShead() {
		return shead;
	}

	public double getLng() {
		return lng;
	}

	public double getLat() {
		return lat;
	}

	public String getContent() {
		return content;
	}

	public String getResource() {
		return resource;
	}

	/**
	 * 资源格式为 small|big;small|big
	 */
	public String[] getSmallUrlList() {
		if (StringUtility.isBlank(resource)) {
			return new String[0];
		}
		String[] pids = resource.split(";");
		String[] urlList = new String[pids.length];
		for (int i = 0; i < pids.length; i++) {
			// Takes the part before the first pipe in each ';' group, so "a|b;c" gives URLs for a
			// and c; a blank resource gives an empty array.
			urlList[i] = FileUtility.getFileURL(pids[i].split("\\|")[0], 2);
		}
		return urlList;
	}
}
