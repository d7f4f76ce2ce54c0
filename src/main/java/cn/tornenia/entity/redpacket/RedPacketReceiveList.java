/*
 * Extends RedPacketList with the received money and a settable UserInfo, so each entry also has
 * the packet id, type and time from the base class.
 */
package cn.tornenia.entity.redpacket;

import cn.tornenia.entity.UserInfo;

/**
 * 收到的红包
 */
public class RedPacketReceiveList extends RedPacketList {
	private double money;
	private UserInfo userInfo;

	public double getMoney() {
		return money;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
