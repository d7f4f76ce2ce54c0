package cn.tornenia.entity.activity;

import cn.tornenia.entity.BaseEntity;
import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponsInfo extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long couponsid;
	private String name;
	private int type; // 1 代金券 2 优惠券
	private double discount;
	private String discountfee;
	private String intro;
	private String validdate;

	public long getCouponsid() {
		return couponsid;
	}

	public void setCouponsid(long couponsid) {
		this.couponsid = couponsid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public String getDiscountfee() {
		return discountfee;
	}

	public void setDiscountfee(String discountfee) {
		this.discountfee = discountfee;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getValiddate() {
		return validdate;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}
}
