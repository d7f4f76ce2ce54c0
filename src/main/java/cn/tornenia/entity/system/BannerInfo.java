package cn.tornenia.entity.system;

import cn.tornenia.entity.BaseEntity;

/**
 * 广告
 */
public class BannerInfo extends BaseEntity {
	private String position;
	private String uuid;
	private String url;

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
