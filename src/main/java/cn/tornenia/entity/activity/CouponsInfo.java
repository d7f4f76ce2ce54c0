/*
 * Serializable coupon record with id, name, type, discount, discount fee, intro and validity; only
 * id, name, type, discount and validdate have getters, and there are no setters.
 */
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

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public double getDiscount() {
		return discount;
	}

	public String getValiddate() {
		return validdate;
	}
}
