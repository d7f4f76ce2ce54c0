/*
 * Holds one activity's details and copies them through an Android Parcel, with writeToParcel and
 * CREATOR writing and reading the fields in one fixed order. attendUserList is not written to the
 * parcel, so an object rebuilt by createFromParcel has it null.
 */
package cn.altanor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActivityInfo implements Parcelable{
	private long activityid;
	private String partytime;
	private String intro;
	private int apply,billing,pay,cost,costtype,status;
	private String payurl;
	private List<UserInfo> attendUserList; 
	
	public List<UserInfo> getAttendUserList() {
		return attendUserList;
	}
	public void setAttendUserList(List<UserInfo> attendUserList) {
		this.attendUserList = attendUserList;
	}
	public String getPartytime() {
		return partytime;
	}
	public void setPartytime(String partytime) {
		this.partytime = partytime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getCost() {
		return cost;
	}
	public void setCost(int cost) {
		this.cost = cost;
	}
	public int getCosttype() {
		return costtype;
	}
	public void setCosttype(int costtype) {
		this.costtype = costtype;
	}
	public int getBilling() {
		return billing;
	}
	public void setBilling(int billing) {
		this.billing = billing;
	}
	public int getPay() {
		return pay;
	}
	public void setPay(int pay) {
		this.pay = pay;
	}
	public String getPayurl() {
		return payurl;
	}
	public void setPayurl(String payurl) {
		this.payurl = payurl;
	}
	public long getActivityid() {
		return activityid;
	}
	public void setActivityid(long activityid) {
		this.activityid = activityid;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public int getApply() {
		return apply;
	}
	public void setApply(int apply) {
		this.apply = apply;
	}
	@Override
	public int describeContents() {
		// Zero marks that the parcel content carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel must read in exactly this order: a long, two strings, five ints, then
		// payurl and finally status, even though status is declared with the other ints.
		dest.writeLong(activityid);
		dest.writeString(partytime);
		dest.writeString(intro);
		dest.writeInt(apply);
		dest.writeInt(billing);
		dest.writeInt(pay);
		dest.writeInt(cost);
		dest.writeInt(costtype);
		dest.writeString(payurl);
		dest.writeInt(status);

	}
	/**
	 * Android looks up this static field by the name CREATOR when unparceling, so it must stay
	 * public, static and keep that name.
	 */
	public static final Parcelable.Creator<ActivityInfo> CREATOR = new Creator() {
		
		@Override
		public ActivityInfo[] newArray(int size) {
			return new ActivityInfo[size];
		}
		
		@Override
		public ActivityInfo createFromParcel(Parcel source) {
			ActivityInfo info = new ActivityInfo();
			info.setActivityid(source.readLong());
			info.setPartytime(source.readString());
			info.setIntro(source.readString());
			info.setApply(source.readInt());
			info.setBilling(source.readInt());
			info.setPay(source.readInt());
			info.setCost(source.readInt());
			info.setCosttype(source.readInt());
			info.setPayurl(source.readString());
			info.setStatus(source.readInt());
			return info;
		}
	};

}
