/*
 * Bean for one popular user: identity, head, sex, praise count and a type code can only be read
 * here, while the attention flag and the attached UserInfo can be changed.
 */
package cn.tornenia.entity;


/**
 * 人气用户
 */
public class PopularUserInfo extends BaseEntity {
	private long userid;
	private String username;
	private String shead;
	private int sex;
	private int npraise;
	private int type;
	/**
	 * Defaults to false; it is one of only two fields with a setter.
	 */
	private boolean attention;
	private UserInfo userInfo = new UserInfo();

	public long getUserid() {
		return userid;
	}

	public String getUsername() {
		return username;
	}

	public String getShead() {
		return shead;
	}

	public int getSex() {
		return sex;
	}

	public int getNpraise() {
		return npraise;
	}

	public int getType() {
		return type;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
