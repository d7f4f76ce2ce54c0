/*
 * Cache row for one page of a home list. All three fields carry @Column, so DatabaseHelper gives
 * index_info the columns commandid, page and json. Because no field has @Id, the table has no
 * declared primary key.
 */
package cn.tornenia.entity;

import cn.tornenia.annotation.Column;
import cn.tornenia.annotation.ColumnType;
import cn.tornenia.annotation.Table;

/**
 * 首页列表缓存
 */
@Table(name = "index_info")
public class IndexInfo extends BaseEntity {
	@Column(name = "commandid", type = ColumnType.INTEGER)
	private int commandid;
	@Column(name = "page", type = ColumnType.INTEGER)
	private int page;
	@Column(name = "json", type = ColumnType.TEXT)
	private String json;

	public void setCommandid(int commandid) {
		this.commandid = commandid;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
