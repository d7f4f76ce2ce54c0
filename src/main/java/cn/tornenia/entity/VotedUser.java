/*
 * Describes one user who voted: id, name, head, sex and time, all readable, with time the only
 * field that has a setter.
 */
package cn.tornenia.entity;


/**
 * 投票用户
 */
public class VotedUser extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private long time;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getShead() {
		return shead;
	}

	public int getSex() {
		return sex;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
