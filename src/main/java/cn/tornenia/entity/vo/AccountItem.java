/*
 * Plain list item with an int id, a display name and an int type, all settable; unlike the entity
 * classes, it does not extend BaseEntity.
 */
package cn.tornenia.entity.vo;


/**
 * 账户列表项
 */
public class AccountItem {
	private int icId;
	private String itemName;
	private int type;

	public int getIcId() {
		return icId;
	}

	public void setIcId(int icId) {
		this.icId = icId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
