/*
 * System-notice entity that DatabaseHelper turns into the public_notice table, with an
 * auto-increment _id key plus content and createtime columns.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Id;
import cn.tornenia.annotation.Table;

/**
 * 系统通知
 */
@Table(name = "public_notice")
public class PublicNotice extends BaseEntity {
	/**
	 * The Java field is named id while the column is _id; with autoIncrement set, createSql emits
	 * _id INTEGER PRIMARY KEY AUTOINCREMENT.
	 */
	@Id(autoIncrement = true)
	@Column(name = "_id", type = ColumnType.INTEGER)
	private long id;
	@Column(name = "content", type = ColumnType.TEXT)
	private String content;
	@Column(name = "createtime", type = ColumnType.INTEGER)
	private long createtime;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
