/*
 * Value object for one refund option, holding a pay id, a title, a type number and a coupon flag;
 * hasCoupon starts false.
 */
package cn.tornenia.view.party.bean;

public class PartyRefundInfo{
	private int pay_id;
	private String pay_title;
	private int type;
	private boolean hasCoupon = false;
	/**
	 * Arguments come in the order type, title, id, which differs from the field order, so swapping
	 * the two ints still compiles.
	 */
	public PartyRefundInfo(int type, String pay_title, int pay_id){
		setType(type);
		setPay_title(pay_title);
		setPay_id(pay_id);
	}
	
	
	public boolean isHasCoupon() {
		return hasCoupon;
	}


	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}


	public int getPay_id() {
		return pay_id;
	}
	public void setPay_id(int pay_id) {
		this.pay_id = pay_id;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPay_title() {
		return pay_title;
	}
	public void setPay_title(String pay_title) {
		this.pay_title = pay_title;
	}
}
