// Stand-in for the old AMap location SDK (com.amap.api.location): a fix with the city fields the code reads and the error of
// the attempt that gave it.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private String city;
	private String cityCode;
	private String district;
	private String province;
	private String address;
	private AMapLocException exception = new AMapLocException(0);

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince() {
		return province;
	}

	public String getAddress() {
		return address;
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	/** Fills this fix from the fields of the amap.location setting (see LocationManagerProxy). */
	void set(String[] f) {
		double lat = Double.parseDouble(f[0].trim());
		double lng = Double.parseDouble(f[1].trim());
		setLatitude(lat);
		setLongitude(lng);
		city = f.length > 2 ? f[2].trim() : null;
		cityCode = f.length > 3 ? f[3].trim() : null;
		district = f.length > 4 ? f[4].trim() : null;
		province = f.length > 5 ? f[5].trim() : null;
		address = f.length > 6 ? f[6].trim() : null;
	}

	void setError(int errorCode) {
		exception = new AMapLocException(errorCode);
	}
}
