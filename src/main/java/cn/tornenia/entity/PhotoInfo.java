/*
 * A Parcelable photo that also carries a magazine id, exposing its id and image strings through
 * IPhotoInfo. Four values cross the parcel; magid is declared below its accessors but is written
 * and read last.
 */
package cn.tornenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable,IPhotoInfo {
    private long photoid;
    private String small;
    private String big;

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

    public int getMagid() {
        return magid;
    }

    public void setMagid(int magid) {
        this.magid = magid;
    }

    private int magid;

    /**
     * Parcel order is photoid, small, big, magid, matching writeToParcel.
     */
    public  static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        public PhotoInfo createFromParcel(Parcel in) {
            PhotoInfo info = new PhotoInfo();
            info.setPhotoid(in.readLong());
            info.setSmall(in.readString());
            info.setBig(in.readString());
            info.setMagid(in.readInt());
            return info;
        }

        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it on the other side. An unset
        // small or big therefore comes back as null.
        dest.writeLong(photoid);
        dest.writeString(small);
        dest.writeString(big);
        dest.writeInt(magid);
    }

}
