/*
 * Friend-invitation entity stored in the invent_reqs table, whose columns DatabaseHelper derives
 * only from the annotated fields: userid, type, content, createtime and status. The username, head
 * and sex fields have no column, so they are not part of that table.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import java.util.Date;

/**
 * 好友邀请
 */
@Table(name = "invent_reqs")
public class BuddyInvent extends BaseEntity {
	@Id
	@Column(name = "userid", type = ColumnType.INTEGER)
	private long userid;
	private String username;
	private String shead;
	private int sex;
	@Column(name = "type", type = ColumnType.INTEGER)
	private int type;
	@Column(name = "content", type = ColumnType.TEXT)
	private String content;
	/**
	 * Filled by either setter: the long overload stores the value as given, and the Date overload
	 * stores milliseconds since the epoch.
	 */
	@Column(name = "createtime", type = ColumnType.INTEGER)
	private long createtime;
	@Column(name = "status", type = ColumnType.INTEGER)
	private int status; // 0 未读 1 已读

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * A null Date throws NullPointerException when getTime is called.
	 */
	public void setCreatetime(Date createtime) {
		this.createtime = createtime.getTime();
	}
}
