/*
 * Summary of an activity with id, name, a chat field, close time and a count, of which only
 * closetime and num can be read through getters.
 */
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

	public long getClosetime() {
		return closetime;
	}

	public int getNum() {
		return num;
	}
}
