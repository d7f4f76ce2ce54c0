/*
 * Holds one user-group link row mapped to the user_group table: group name, logo and intro, the
 * user's role, alias, join state, a reminder flag and a creation time. groupid is the annotated
 * id, and none of its columns set inSimple, unlike UserActivity.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 用户群组关联
 */
@Table(name = "user_group")
public class UserGroup extends BaseEntity {
	/**
	 * groupid is the only id column, so a row is keyed by the group alone and not by group and
	 * user together.
	 */
	@Id
	@Column(name = "groupid", type = ColumnType.INTEGER)
	private long groupid;
	/**
	 * userid can be set but has no getter in this class.
	 */
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;
	@Column(name = "groupname", type = ColumnType.TEXT)
	private String groupname;
	@Column(name = "blogo", type = ColumnType.TEXT)
	private String blogo;
	@Column(name = "intro", type = ColumnType.TEXT)
	private String intro;
	@Column(name = "config", type = ColumnType.INTEGER)
	private int config; // 消息提醒 1 提醒
	/**
	 * type has a getter but no setter here, so this class gives no way to change the role.
	 */
	@Column(name = "type", type = ColumnType.INTEGER)
	private int type; // 角色
	@Column(name = "alias", type = ColumnType.TEXT)
	private String alias;
	@Column(name = "state", type = ColumnType.INTEGER)
	private int state; // 0 未加入 1 申请中 2 已加入
	/**
	 * createtime is kept as a long in an INTEGER column, with no unit conversion in this class.
	 */
	@Column(name = "createtime", type = ColumnType.INTEGER)
	private long createtime;

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public String getBlogo() {
		return blogo;
	}

	public void setBlogo(String blogo) {
		this.blogo = blogo;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getConfig() {
		return config;
	}

	public void setConfig(int config) {
		this.config = config;
	}

	public int getType() {
		return type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
}
