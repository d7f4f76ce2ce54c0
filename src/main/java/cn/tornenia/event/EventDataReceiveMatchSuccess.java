/*
 * Event whose name comes from its caller and which adds one UserInfo; both are fixed at
 * construction and can only be read afterwards.
 */
package cn.tornenia.event;

import cn.tornenia.entity.UserInfo;

/**
 * 俱乐部内配对成功，携带配对到的用户
 */
public class EventDataReceiveMatchSuccess extends EventDataBase {

	private UserInfo userInfo;

	public EventDataReceiveMatchSuccess(String aName, UserInfo userInfo) {
		super(aName);
		this.userInfo = userInfo;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
