/*
 * A photo linked to a magazine through magid, passed between Android components as a Parcelable
 * and read through IPhotoInfo. Fields go into the Parcel in the order photoid, small, big, magid,
 * and CREATOR reads them back in that same order. Both sides must change together.
 */
package cn.altanor.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable,IPhotoInfo {
	private long photoid;
	private String small;
	private String big;
	private int magid;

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
	
	

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must mirror createFromParcel: a long, two strings, then an int.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoid);
		dest.writeString(small);
		dest.writeString(big);
		dest.writeInt(magid);
		
	}
	
    /**
     * Reads the values back positionally through the setters, and newArray allocates typed arrays.
     */
    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator() {  
        public PhotoInfo createFromParcel(Parcel source) {
        	PhotoInfo p = new PhotoInfo();  
        	p.setPhotoid(source.readLong());
        	p.setSmall(source.readString());
        	p.setBig(source.readString());
        	p.setMagid(source.readInt());
        	
            return p;  
        }
  
        public PhotoInfo[] newArray(int size) {  
            return new PhotoInfo[size];  
        }  
    };
}
