/*
 * Holds one impression tag: a tagid string and an integer ntag that UserInfo sorts on, highest
 * first.
 */
package cn.tornenia.entity;

public class UserSpaceImpress {
	private int ntag;
	private String tagid;

	public int getNtag() {
		return ntag;
	}

	public void setNtag(int ntag) {
		this.ntag = ntag;
	}

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

}
