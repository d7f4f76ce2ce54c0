/*
 * Read-only banner record with a position, uuid and link url; the class has getters and no
 * setters.
 */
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

	public String getUuid() {
		return uuid;
	}

	public String getUrl() {
		return url;
	}
}
