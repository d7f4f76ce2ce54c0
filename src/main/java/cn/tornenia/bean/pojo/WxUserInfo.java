/*
 * Mutable bean with only getters and setters. The setters store values without checks, so null
 * strings and any int sex code pass through as given.
 */
package cn.tornenia.bean.pojo;

/**
 * 微信登录取得的用户信息.
 */
public class WxUserInfo {

	private String unionid;
	private String nickName;
	/** 1男 2女 */
	private int sex;
	/**
	 * headimgurl holds an image address string as received; nothing in this class loads or
	 * validates it.
	 */
	private String headimgurl;
	private String province;
	private String city;

	public String getUnionid() {
		return unionid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
