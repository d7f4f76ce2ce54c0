/*
 * Carries the fields of one outgoing activity chat message: activity id, content, type, two
 * timestamps, coordinates and the sender's UserInfo, all with plain accessors.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 活动聊天消息（发送用）
 */
public class ActivityMessage extends BaseEntity {
	private long activityid;
	private String content;
	private int type;
	private long time;
	private long ltime;
	private double lng;
	private double lat;
	/**
	 * userInfo starts as null here, unlike ClubUserInfo and GroupMember, which create an empty
	 * UserInfo, so getUserInfo returns null until it is set.
	 */
	private UserInfo userInfo;

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getLtime() {
		return ltime;
	}

	public void setLtime(long ltime) {
		this.ltime = ltime;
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

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
