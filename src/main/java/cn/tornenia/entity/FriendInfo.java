/*
 * Bean for one friend: identity and display fields, a source code and a status, plus an attached
 * UserInfo. Its userid, src and status share names with user_friend columns.
 */
package cn.tornenia.entity;


/**
 * 好友信息
 */
public class FriendInfo extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private int src; // 来源
	private int status;
	/**
	 * Created here and never reassigned in this class, so getUserInfo never returns null.
	 */
	private UserInfo userInfo = new UserInfo();

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getShead() {
		return shead;
	}

	public void setShead(String shead) {
		this.shead = shead;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSrc() {
		return src;
	}

	public void setSrc(int src) {
		this.src = src;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}
}
