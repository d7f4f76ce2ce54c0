/*
 * Carries one impression tag on a user: an int id, the tag text, a type string and an int ntag,
 * all with plain getters and setters.
 */
package cn.tornenia.entity;


/**
 * 用户印象
 */
public class UserImpress extends BaseEntity {
	private int tagid;
	private String tag;
	private String type; // praise / scoff
	private int ntag;

	public int getTagid() {
		return tagid;
	}

	public void setTagid(int tagid) {
		this.tagid = tagid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getNtag() {
		return ntag;
	}

	public void setNtag(int ntag) {
		this.ntag = ntag;
	}
}
