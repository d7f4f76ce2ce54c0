/*
 * A photo with a vote count and an owner id. It moves between Android components as a Parcelable
 * and is read through IPhotoInfo. writeToParcel writes five values, and CREATOR reads them back in
 * the same sequence: photoid, small, big, votes, userid.
 */
package cn.tornenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MagazinePhoto implements Parcelable,IPhotoInfo {
    private long photoid;
    private String small;
    private String big;
    private int votes;
    private long userid;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getPhotoid() {
        return photoid;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }

    public String getSmall() {
        return small;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getBig() {
        return big;
    }

    public void setBig(String big) {
        this.big = big;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }
    /**
     * Reads must mirror writeToParcel. Adding, removing or reordering a field on one side without
     * the other shifts every later value.
     */
    public  static final  Creator<MagazinePhoto> CREATOR = new Creator<MagazinePhoto>() {
        public MagazinePhoto createFromParcel(Parcel in) {
            MagazinePhoto info = new MagazinePhoto();
            info.setPhotoid(in.readLong());
            info.setSmall(in.readString());
            info.setBig(in.readString());
            info.setVotes(in.readInt());
            info.setUserid(in.readLong());
            return info;
        }

        public MagazinePhoto[] newArray(int size) {
            return new MagazinePhoto[size];
        }
    };
    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(photoid);
        dest.writeString(small);
        dest.writeString(big);
        dest.writeInt(votes);
        dest.writeLong(userid);
    }
}
