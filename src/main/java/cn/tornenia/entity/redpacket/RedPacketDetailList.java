/*
 * One claim record for a red packet: money taken, a best flag, content, time and an attached
 * UserInfo; best and time are read-only here.
 */
package cn.tornenia.entity.redpacket;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 红包领取记录
 */
public class RedPacketDetailList extends BaseEntity {
	private double money;
	private int best;
	private String content;
	private long time;
	private UserInfo userInfo;

	public double getMoney() {
		return money;
	}

	public void setMoney(double money) {
		this.money = money;
	}

	public int getBest() {
		return best;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
