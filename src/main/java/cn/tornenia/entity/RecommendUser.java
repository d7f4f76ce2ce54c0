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

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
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
			urlList[i] = FileUtility.getFileURL(pids[i].split("\\|")[0], 2);
		}
		return urlList;
	}
}
