/*
 * Holds a red packet sending total amount and send count as plain fields with no logic.
 */
package cn.tornenia.entity.redpacket;

public class RedPacketSendInfo {
	private double amount;
	private int nsend;
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getNsend(){
		return nsend;
	}
	public void setNsend(int nsend){
		this.nsend=nsend;
	}

}
