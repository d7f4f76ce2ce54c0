/*
 * Bean for one blocked user: identity, display fields and birthday, the block record's status and
 * time, and an attached UserInfo. Its userid, status and time share names with user_black columns.
 */
package cn.tornenia.entity;


/**
 * 黑名单信息
 */
public class BlackInfo extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private String birthday;
	private int status;
	private long time;
	/**
	 * Non-null by default; only setUserInfo can make it null.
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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
