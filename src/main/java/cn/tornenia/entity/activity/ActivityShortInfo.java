package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;

/**
 * 活动简要信息
 */
public class ActivityShortInfo extends BaseEntity {
	private long activityid;
	private String activityname;
	private int chat;
	private long closetime;
	private int num;

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public int getChat() {
		return chat;
	}

	public void setChat(int chat) {
		this.chat = chat;
	}

	public long getClosetime() {
		return closetime;
	}

	public void setClosetime(long closetime) {
		this.closetime = closetime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
