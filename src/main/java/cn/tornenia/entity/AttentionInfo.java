/*
 * Plain bean for one followed user: identity and display fields plus the follow record's contract,
 * status, creation time and two further timestamps, with an attached UserInfo. Its userid,
 * contract, status, createtime, latest_time and old_time share names with the user_attention
 * columns that DatabaseHelper creates.
 */
package cn.tornenia.entity;


/**
 * 关注信息
 */
public class AttentionInfo extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private int contract;
	private int status;
	private long createtime;
	private long latest_time;
	private long old_time;
	/**
	 * Starts as an empty UserInfo rather than null, so getUserInfo returns an object unless
	 * setUserInfo is given null.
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

	public int getContract() {
		return contract;
	}

	public void setContract(int contract) {
		this.contract = contract;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public long getLatest_time() {
		return latest_time;
	}

	public void setLatest_time(long latest_time) {
		this.latest_time = latest_time;
	}

	public long getOld_time() {
		return old_time;
	}

	public void setOld_time(long old_time) {
		this.old_time = old_time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
