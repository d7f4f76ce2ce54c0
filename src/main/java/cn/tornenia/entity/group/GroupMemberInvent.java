/*
 * Holds one group join request row mapped to the groupmember_invent table: a user's id, name and
 * head, the group id and name, the request text, a status and two timestamps. No field is marked
 * as the id. Only status and ltime can be set here, and all other fields are read-only.
 */
package cn.tornenia.entity.group;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;

/**
 * 入群申请
 */
@Table(name = "groupmember_invent")
public class GroupMemberInvent extends BaseEntity {
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;
	@Column(name = "username", type = ColumnType.TEXT)
	private String username;
	@Column(name = "shead", type = ColumnType.TEXT)
	private String shead;
	@Column(name = "groupid", type = ColumnType.INTEGER)
	private long groupid;
	@Column(name = "groupname", type = ColumnType.TEXT)
	private String groupname;
	@Column(name = "content", type = ColumnType.TEXT)
	private String content;
	@Column(name = "status", type = ColumnType.INTEGER)
	private int status;
	@Column(name = "time", type = ColumnType.INTEGER)
	private long time;
	/**
	 * ltime can be set but has no getter in this class.
	 */
	@Column(name = "ltime", type = ColumnType.INTEGER)
	private long ltime;

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getShead() {
		return shead;
	}

	public long getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getContent() {
		return content;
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

	public void setLtime(long ltime) {
		this.ltime = ltime;
	}
}
