/*
 * Carries one car model id and name and lets it pass through Android Parcels: writeToParcel writes
 * the int and then the string, and CREATOR reads them back in that order.
 */
package cn.tornenia.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 车型
 */
public class UserVehicleModel extends BaseEntity implements Parcelable {
	private int modelid;
	private String model;

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(modelid);
		dest.writeString(model);
	}

	/**
	 * createFromParcel must read modelid before model, matching the write order, or the values
	 * would be read from the wrong positions.
	 */
	public static final Parcelable.Creator<UserVehicleModel> CREATOR = new Parcelable.Creator<UserVehicleModel>() {
		public UserVehicleModel createFromParcel(Parcel in) {
			UserVehicleModel m = new UserVehicleModel();
			m.modelid = in.readInt();
			m.model = in.readString();
			return m;
		}

		public UserVehicleModel[] newArray(int size) {
			return new UserVehicleModel[size];
		}
	};
}
