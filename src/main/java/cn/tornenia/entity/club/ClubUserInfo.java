/*
 * Holds one club member row mapped to the club_user table: user id, club id, seat type and seat, a
 * time and a type, with the member's UserInfo attached as a field that has no column annotation.
 * userid is the annotated id.
 */
package cn.tornenia.entity.club;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 俱乐部用户
 */
@Table(name = "club_user")
public class ClubUserInfo extends BaseEntity {
	/**
	 * userid is the only id column; clubid is plain data and has a setter but no getter here.
	 */
	@Id
	@Column(name = "userid", type = ColumnType.INTEGER, inSimple = true)
	private long userid;
	@Column(name = "clubid", type = ColumnType.INTEGER, inSimple = true)
	private long clubid;
	@Column(name = "seattype", type = ColumnType.INTEGER, inSimple = true)
	private int seattype;
	@Column(name = "seat", type = ColumnType.TEXT, inSimple = true)
	private String seat;
	@Column(name = "time", type = ColumnType.INTEGER, inSimple = true)
	private long time;
	@Column(name = "type", type = ColumnType.INTEGER, inSimple = true)
	private int type;
	/**
	 * Has no column annotation and starts as an empty UserInfo, so getUserInfo returns a non-null
	 * object unless setUserInfo is given null.
	 */
	private UserInfo userInfo = new UserInfo();

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

	public int getSeattype() {
		return seattype;
	}

	public void setSeattype(int seattype) {
		this.seattype = seattype;
	}

	public String getSeat() {
		return seat;
	}

	public void setSeat(String seat) {
		this.seat = seat;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
