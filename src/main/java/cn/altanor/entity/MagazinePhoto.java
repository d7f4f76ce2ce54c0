/*
 * A magazine photo that travels between Android components as a Parcelable and is read through
 * IPhotoInfo. writeToParcel and CREATOR must handle the fields in the same order (photoid, small,
 * big, votes, userid), because a Parcel is read back by position and not by name. Adding a field
 * means adding it at the same position in both places.
 */
package cn.altanor.entity;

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
	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel exactly, or values land
	 * in the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoid);
		dest.writeString(small);
		dest.writeString(big);
		dest.writeInt(votes);
		dest.writeLong(userid);
	}
	
    /**
     * Rebuilds a photo by reading the fields back in write order through the setters; newArray
     * supplies typed arrays for bulk unparcelling.
     */
    public static final Parcelable.Creator<MagazinePhoto> CREATOR = new Parcelable.Creator() {  
        public MagazinePhoto createFromParcel(Parcel source) {
        	MagazinePhoto p = new MagazinePhoto();  
        	p.setPhotoid(source.readLong());
        	p.setSmall(source.readString());
        	p.setBig(source.readString());
        	p.setVotes(source.readInt());
        	p.setUserid(source.readLong());
        	
            return p;  
        }
  
        public MagazinePhoto[] newArray(int size) {  
            return new MagazinePhoto[size];  
        }  
    };
}
