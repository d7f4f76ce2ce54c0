/*
 * Extends RedPacketList with the sent total amount, share count, shares taken and status, all
 * read-only through getters.
 */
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

	public int getNum() {
		return num;
	}

	public int getNumtakes() {
		return numtakes;
	}

	public int getStatus() {
		return status;
	}
}
