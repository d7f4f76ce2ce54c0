/*
 * Plain holder for red packet receiving totals: income sum, packets grabbed and best-luck count,
 * with no logic or validation in its accessors.
 */
package cn.tornenia.entity.redpacket;

public class RedPacketReceiveInfo {
	private double amount;//收入合计 
	private int nreceive;//抢到红包数量
	private int nbest;//获得红包手气最佳次数 
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public int getNreceive(){
		return nreceive;
	}
	public void setNreceive(int nreceive){
		this.nreceive=nreceive;
	}
	public int getNbest(){
		return nbest;
	}
	public void setNbest(int nbest){
		this.nbest=nbest;
	}

}
