/*
 * Holds a user tag as two strings, tagid and tag; unlike UserImpress, the id here is a String
 * rather than an int.
 */
package cn.tornenia.entity;


/**
 * 用户标签
 */
public class UserTags extends BaseEntity {
	private String tagid;
	private String tag;

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
