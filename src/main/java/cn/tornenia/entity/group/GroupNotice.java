/*
 * Maps one notice row to the group_notice table: the group it belongs to, its creation time, a
 * numeric type and free-text content. The type field is meant to hold one of the four NOTICE_TYPE
 * constants, but setType stores any int without checking.
 */
package cn.tornenia.entity.group;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;
import cn.tornenia.entity.BaseEntity;

@Table(name="group_notice")
public class GroupNotice extends BaseEntity {
	/**
	 * The constants run from 0 to 3; code that reads type should compare against these names
	 * rather than bare numbers.
	 */
	public static final int NOTICE_TYPE_GROUP_REJECT=0;
	public static final int NOTICE_TYPE_GROUP_PASS=1;
	public static final int NOTICE_TYPE_GROUP_KICKOUT=2;
	public static final int NOTICE_TYPE_GROUP_PUBLIC=3;
	@Column(name="_id", type=ColumnType.INTEGER)
	@Id(autoIncrement=true)
	private long id;
	@Column(name="groupid", type=ColumnType.INTEGER)
	private long groupid;
	@Column(name="createtime", type=ColumnType.INTEGER)
	private long createtime;
	@Column(name="type", type=ColumnType.INTEGER)
	private int type;
	@Column(name="content", type=ColumnType.TEXT)
	private String content;
	
	
	public long getGroupid() {
		return groupid;
	}
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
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
	
	
}
