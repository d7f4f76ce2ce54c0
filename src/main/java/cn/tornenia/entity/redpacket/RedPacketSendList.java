package cn.tornenia.entity.redpacket;


/**
 * 发出的红包
 */
public class RedPacketSendList extends RedPacketList {
	private double amount;
	private int num;
	private int numtakes;
	private int status;

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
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
}
