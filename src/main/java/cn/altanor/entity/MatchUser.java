/*
 * A matched user entry holding ids, name, head string, a like flag, a type code and a creation
 * time. The creation time is kept as a long, and a Date overload converts it on the way in.
 * Nothing here is persisted through annotations.
 */
package cn.altanor.entity;

import java.util.Date;

public class MatchUser extends BaseEntity {
	/**
	 * An int flag; this class gives it no fixed set of values.
	 */
	private int isInClub;
	private long userid;
	private String username;
	private String shead;
	private long createtime;
	private long clubid;
	
	private int isliked;
	
	private int type;
	
	public int getIsliked() {
		return isliked;
	}

	public void setIsliked(int isliked) {
		this.isliked = isliked;
	}

	public int getIsInClub() {
		return isInClub;
	}

	public void setIsInClub(int isInClub) {
		this.isInClub = isInClub;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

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

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * Stores the Date as milliseconds since the epoch via getTime; the Date must not be null.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime.getTime();
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
