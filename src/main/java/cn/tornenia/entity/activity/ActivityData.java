/*
 * Carries the settings of one activity as a Serializable bean with plain getters and setters and
 * no logic: name, cover, allowed sex, per-sex costs and rates, coupon, concurrency and payment
 * modes, and a group id list.
 */
package cn.tornenia.entity.activity;

import java.io.Serializable;

public class ActivityData implements Serializable{

	private String groupids;//群id列表
	/**
	 * Both rates start at 1 rather than 0, so a bean whose rates were never set still holds 1 for
	 * each.
	 */
	private double ratefemale = 1;// 女士费率
	private double ratemale = 1;// 男士费率
	private double costfemale;// 女士费用
	private double costmale;// 男士费用
	/**
	 * When never set, sex stays 0, which the note reads as open to both.
	 */
	private int sex;//1:只允许男生参加，2：只允许女生参加，0：男女不限（必填）
	/**
	 * -1 lies outside the listed 1 and 0, so a value that was never set stays distinct from both.
	 */
	private int usecoupons = -1;//1:使用优惠券，0:不使用
	private int opentype;//是否并发 0：否
	private String activityname; //活动名称
	private String cover; //封面
	private int payonspot;// 是否线上支付 1：是；0或者 2：线下打折，3：先付订金完整消费另补满差
	private long activityid;
	public String getGroupids() {
		return groupids;
	}
	public void setGroupids(String groupids) {
		this.groupids = groupids;
	}
	public double getRatefemale() {
		return ratefemale;
	}
	public void setRatefemale(double ratefemale) {
		this.ratefemale = ratefemale;
	}
	public double getRatemale() {
		return ratemale;
	}
	public void setRatemale(double ratemale) {
		this.ratemale = ratemale;
	}
	public double getCostfemale() {
		return costfemale;
	}
	public void setCostfemale(double costfemale) {
		this.costfemale = costfemale;
	}
	public double getCostmale() {
		return costmale;
	}
	public void setCostmale(double costmale) {
		this.costmale = costmale;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public int getUsecoupons() {
		return usecoupons;
	}
	public void setUsecoupons(int usecoupons) {
		this.usecoupons = usecoupons;
	}
	public int getOpentype() {
		return opentype;
	}
	public void setOpentype(int opentype) {
		this.opentype = opentype;
	}
	public String getActivityname() {
		return activityname;
	}
	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public int getPayonspot() {
		return payonspot;
	}
	public void setPayonspot(int payonspot) {
		this.payonspot = payonspot;
	}
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	
	
}
