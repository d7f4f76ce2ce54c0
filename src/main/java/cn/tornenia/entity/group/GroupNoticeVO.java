/*
 * One entry in a group notice list: notice id, group id and name, group logo, type, content and
 * creation time. slogo has a setter but no getter here, while the other fields have both.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;

/**
 * 群通知列表项
 */
public class GroupNoticeVO extends BaseEntity {
	private long id;
	private long groupid;
	private String groupname;
	private String slogo;
	private int type;
	private String content;
	private long createtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getGroupid() {
		return groupid;
	}

	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setSlogo(String slogo) {
		this.slogo = slogo;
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
}
