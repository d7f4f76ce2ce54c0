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
	private int numtakes;
	private int status;
	private long targetid;
	private int targettype;
	private long time;
	private UserInfo userInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public void setCosttime(long costtime) {
		this.costtime = costtime;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getNumtakes() {
		return numtakes;
	}

	public void setNumtakes(int numtakes) {
		this.numtakes = numtakes;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTargetid() {
		return targetid;
	}

	public void setTargetid(long targetid) {
		this.targetid = targetid;
	}

	public int getTargettype() {
		return targettype;
	}

	public void setTargettype(int targettype) {
		this.targettype = targettype;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
