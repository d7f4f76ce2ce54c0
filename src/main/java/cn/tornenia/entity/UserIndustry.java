/*
 * Read-only industry entry with an id, icon and description; the class has getters and no setters.
 */
package cn.tornenia.entity;


/**
 * 用户行业
 */
public class UserIndustry extends BaseEntity {
	private int id;
	private String icon;
	private String desc;

	public int getId() {
		return id;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}
}
