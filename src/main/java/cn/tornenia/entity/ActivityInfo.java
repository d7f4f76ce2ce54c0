/*
 * Holds one activity's data as a plain bean with getters and setters, and can be passed through an
 * Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the same fields in the
 * same order: activityid, partytime, intro, apply, billing, pay, cost, costtype, payurl, status.
 * attendUserList is never written to the parcel, so an object rebuilt by createFromParcel has it
 * null.
 */
package cn.tornenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ActivityInfo implements Parcelable{
    /**
     * Kept only in memory; it is not carried across a Parcel.
     */
    private List<UserInfo> attendUserList;
    private String partytime;
    private int status;
    private int cost;
    private int costtype;
    private int billing;
    private int pay;
    private String payurl;
    private long activityid;
    private String intro;
    private int apply;
    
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
        // Only a long, ints and strings are written, with no file descriptors, so no content flags
        // are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with createFromParcel. Adding, removing or reordering a
        // field on one side without the other shifts every later read onto the wrong value.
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
     * Rebuilds the object through its setters, reading values back in exactly the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<ActivityInfo> CREATOR = new Creator() {

        @Override
        public ActivityInfo createFromParcel(Parcel source) {
            ActivityInfo p = new ActivityInfo();
            p.setActivityid(source.readLong());
            p.setPartytime(source.readString());
            p.setIntro(source.readString());
            p.setApply(source.readInt());
            p.setBilling(source.readInt());
            p.setPay(source.readInt());
            p.setCost(source.readInt());
            p.setCosttype(source.readInt());
            p.setPayurl(source.readString());
            p.setStatus(source.readInt());
            return p;
            
        }

        @Override
        public ActivityInfo[] newArray(int size) {
            // Lets the framework allocate typed arrays when unparcelling; every entry starts as
            // null.
            return new ActivityInfo[size];
        }
        
    };
}
