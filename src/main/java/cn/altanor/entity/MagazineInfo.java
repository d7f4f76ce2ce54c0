/*
 * A magazine record mapped to the table magazine_info with magid as the key. magid, magname and
 * logo are flagged inSimple=true, while cover and joinin are not, so those two sit outside the
 * simple column set. The accessors only copy values.
 */
package cn.altanor.entity;

import cn.altanor.annotation.Column;
import cn.altanor.annotation.ColumnType;
import cn.altanor.annotation.Id;
import cn.altanor.annotation.Table;

@Table(name="magazine_info")
public class MagazineInfo extends BaseEntity {

	@Id
	@Column(name="magid", type= ColumnType.INTEGER, inSimple=true)
	private int magid;
	@Column(name="magname", type= ColumnType.TEXT, inSimple=true)
	private String magname;
	@Column(name="logo", type= ColumnType.TEXT, inSimple=true)
	private String logo;
	@Column(name="cover", type= ColumnType.TEXT)
	private String cover;
	/**
	 * Stored as INTEGER; a plain int field that defaults to 0.
	 */
	@Column(name="joinin", type= ColumnType.INTEGER)
	private int joinin;

	public int getJoinin() {
		return joinin;
	}

	public void setJoinin(int joinin) {
		this.joinin = joinin;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getMagid() {
		return magid;
	}

	public void setMagid(int magid) {
		this.magid = magid;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMagname() {
		return magname;
	}

	public void setMagname(String magname) {
		this.magname = magname;
	}

}
