/*
 * Holds one activity invitation row mapped to the activity_invite table: a user's id, name, head,
 * sex and birthday, and the activity's id, name, logo, theme and start time. Every column sets
 * inSimple, and no field is marked as the id. getFormatStarttime turns the stored start time into
 * display text.
 */
package cn.tornenia.entity.activity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Table;
import cn.tornenia.common.util.DateUtility;
import cn.tornenia.entity.BaseEntity;
import java.io.Serializable;

/**
 * 活动邀请
 */
@Table(name = "activity_invite")
public class ActivityInvite extends BaseEntity implements Serializable {
	/**
	 * Fixed serial version for the Serializable form; Java compares it when reading objects back,
	 * so it stays 1 unless changed by hand.
	 */
	private static final long serialVersionUID = 1L;
	@Column(name = "userid", type = ColumnType.INTEGER, inSimple = true)
	private long userid;
	@Column(name = "username", type = ColumnType.TEXT, inSimple = true)
	private String username;
	@Column(name = "shead", type = ColumnType.TEXT, inSimple = true)
	private String shead;
	@Column(name = "sex", type = ColumnType.INTEGER, inSimple = true)
	private int sex;
	@Column(name = "birthday", type = ColumnType.TEXT, inSimple = true)
	private String birthday;
	@Column(name = "activityid", type = ColumnType.INTEGER, inSimple = true)
	private long activityid;
	@Column(name = "activityname", type = ColumnType.TEXT, inSimple = true)
	private String activityname;
	@Column(name = "blogo", type = ColumnType.TEXT, inSimple = true)
	private String blogo;
	@Column(name = "theme", type = ColumnType.TEXT, inSimple = true)
	private String theme;
	/**
	 * getFormatStarttime multiplies this by 1000 before formatting, which treats it as seconds.
	 */
	@Column(name = "starttime", type = ColumnType.INTEGER, inSimple = true)
	private long starttime;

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

	public long getActivityid() {
		return activityid;
	}

	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	/**
	 * Converts seconds to milliseconds in long arithmetic, so there is no int overflow, and
	 * formats with year-month-day, weekday and 24-hour time; e.g. starttime 1000000000 is passed
	 * on as 1000000000000.
	 */
	public String getFormatStarttime() {
		return DateUtility.formatLongDate(starttime * 1000, "yyyy-MM-dd EEE HH:mm");
	}
}
