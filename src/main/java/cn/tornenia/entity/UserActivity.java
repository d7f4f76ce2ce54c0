/*
 * Holds one user-activity link row, mapped by column annotations to the user_activity table, with
 * activityid marked as the id; fields are set and read through plain accessors.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 用户活动关联
 */
@Table(name = "user_activity")
public class UserActivity extends BaseEntity {
	/**
	 * activityid is the only id column, so a row is keyed by the activity alone and not by the
	 * activity and user together.
	 */
	@Id
	@Column(name = "activityid", type = ColumnType.INTEGER, inSimple = true)
	private long activityid;
	/**
	 * userid has a setter but no getter in this class, so it can be written but is not read back
	 * here.
	 */
	@Column(name = "userid", type = ColumnType.INTEGER, inSimple = true)
	private long userid;
	@Column(name = "activityname", type = ColumnType.TEXT, inSimple = true)
	private String activityname;
	@Column(name = "blogo", type = ColumnType.TEXT, inSimple = true)
	private String blogo;
	@Column(name = "config", type = ColumnType.INTEGER)
	private int config; // 活动聊天消息提醒 1 提醒

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}
}
