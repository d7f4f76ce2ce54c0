/*
 * Paging parameters that default to 20 items on page 1. The no-argument constructor keeps those
 * defaults, and neither the constructor nor the setters reject zero or negative values.
 */
package cn.tornenia.common;

/**
 * 分页信息：页码从1开始，count为每页条数.
 */
public class Pagination {

	private int count = 20;
	private int page = 1;

	public Pagination() {
	}

	public Pagination(int count, int page) {
		this.count = count;
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
