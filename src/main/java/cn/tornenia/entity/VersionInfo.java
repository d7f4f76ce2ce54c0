/*
 * Holds version, download url, remark, an ismust flag, size and creation time, but only url and
 * remark are exposed through getters.
 */
package cn.tornenia.entity;


/**
 * 版本信息
 */
public class VersionInfo extends BaseEntity {
	private String version;
	private String url;
	private String remark;
	private int ismust;
	private String size;
	private String createtime;

	public String getUrl() {
		return url;
	}

	public String getRemark() {
		return remark;
	}
}
