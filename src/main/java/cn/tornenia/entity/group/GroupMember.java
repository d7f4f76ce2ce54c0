/*
 * Serializable group member with a role type, alias, a long value and the member's UserInfo, which
 * starts as a new empty instance rather than null; all fields have getters and setters.
 */
package cn.tornenia.entity.group;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;
import java.io.Serializable;

/**
 * 群成员
 */
public class GroupMember extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type; // 角色
	private String alias;
	private long value;
	private UserInfo userInfo = new UserInfo();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
