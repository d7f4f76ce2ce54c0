/*
 * A club record mapped to the table club_info through annotations: each field's @Column names its
 * column and storage type, and @Id marks clubid as the key. Every column is flagged inSimple=true.
 * The getters and setters only copy values; no field is derived or checked.
 */
package cn.altanor.entity;

import cn.altanor.annotation.Column;
import cn.altanor.annotation.ColumnType;
import cn.altanor.annotation.Id;
import cn.altanor.annotation.Table;

/**
 * 会所信息
 */
@Table(name="club_info")
public class ClubInfo extends BaseEntity {

	/**
	 * Primary key column; a long stored as INTEGER.
	 */
	@Id
	@Column(name = "clubid", type = ColumnType.INTEGER,inSimple=true)
	private long clubid;

	@Column(name = "clubname", type = ColumnType.TEXT,inSimple=true)
	private String clubname;

	/**
	 * Coordinates are stored as REAL doubles and default to 0.0 when never set.
	 */
	@Column(name = "lng", type = ColumnType.REAL,inSimple=true)
	private double lng;

	@Column(name = "lat", type = ColumnType.REAL,inSimple=true)
	private double lat;

	/**
	 * Each of signin, matched and saysth has a matching "more" column further down, and each has
	 * its own getter and setter.
	 */
	@Column(name = "signin", type = ColumnType.INTEGER,inSimple=true)
	private int signin;
	
	@Column(name = "signinnow", type = ColumnType.INTEGER,inSimple=true)
	private int signinnow;

	@Column(name = "matched", type = ColumnType.INTEGER,inSimple=true)
	private int matched;

	@Column(name = "saysth", type = ColumnType.INTEGER,inSimple=true)
	private int saysth;

	/**
	 * The field and column are spelled with a capital C; setCategory assigns it without "this."
	 * because the parameter differs only in case.
	 */
	@Column(name = "Category", type = ColumnType.INTEGER,inSimple=true)
	private int Category;
	
	@Column(name = "signinmore", type = ColumnType.INTEGER,inSimple=true)
	private int signinmore;

	@Column(name = "matchedmore", type = ColumnType.INTEGER,inSimple=true)
	private int matchedmore;

	@Column(name = "saysthmore", type = ColumnType.INTEGER,inSimple=true)
	private int saysthmore;
	
	

	public int getSigninnow() {
		return signinnow;
	}

	public void setSigninnow(int signinnow) {
		this.signinnow = signinnow;
	}

	public int getSigninmore() {
		return signinmore;
	}

	public void setSigninmore(int signinmore) {
		this.signinmore = signinmore;
	}

	public int getMatchedmore() {
		return matchedmore;
	}

	public void setMatchedmore(int matchedmore) {
		this.matchedmore = matchedmore;
	}

	public int getSaysthmore() {
		return saysthmore;
	}

	public void setSaysthmore(int saysthmore) {
		this.saysthmore = saysthmore;
	}

	public long getClubid() {
		return clubid;
	}

	public void setClubid(long clubid) {
		this.clubid = clubid;
	}

	public String getClubname() {
		return clubname;
	}

	public void setClubname(String clubname) {
		this.clubname = clubname;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public int getSignin() {
		return signin;
	}

	public void setSignin(int signin) {
		this.signin = signin;
	}

	public int getCategory() {
		return Category;
	}

	public void setCategory(int category) {
		Category = category;
	}

	public int getMatched() {
		return matched;
	}

	public void setMatched(int matched) {
		this.matched = matched;
	}

	public int getSaysth() {
		return saysth;
	}

	public void setSaysth(int saysth) {
		this.saysth = saysth;
	}

}
