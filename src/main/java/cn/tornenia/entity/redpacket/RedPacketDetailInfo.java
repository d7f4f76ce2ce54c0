/*
 * Details of one red packet: type, total amount and amount left, content, a cost time, share count
 * and shares taken, status, target id and type, a time and an attached UserInfo. Only amount,
 * amountleft, content and userInfo can be set, and time has neither a getter nor a setter.
 */
package cn.tornenia.entity.redpacket;

import cn.tornenia.entity.BaseEntity;
import cn.tornenia.entity.UserInfo;

/**
 * 红包详情
 */
public class RedPacketDetailInfo extends BaseEntity {
	private int type;
	private double amount;
	private double amountleft;
	private String content;
	private long costtime;
	private int num;
	/**
	 * numtakes is stored separately from num, and this class does not check that it stays at or
	 * below num.
	 */
	private int numtakes;
	private int status;
	private long targetid;
	private int targettype;
	private long time;
	private UserInfo userInfo;

	public int getType() {
		return type;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public double getAmountleft() {
		return amountleft;
	}

	public void setAmountleft(double amountleft) {
		this.amountleft = amountleft;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCosttime() {
		return costtime;
	}

	public int getNum() {
		return num;
	}

	public int getNumtakes() {
		return numtakes;
	}

	public int getStatus() {
		return status;
	}

	public long getTargetid() {
		return targetid;
	}

	public int getTargettype() {
		return targettype;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
