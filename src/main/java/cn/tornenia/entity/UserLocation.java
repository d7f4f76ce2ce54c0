/*
 * Holds a longitude and latitude as doubles plus a city code string, with plain accessors; no
 * range check is made on the coordinates.
 */
package cn.tornenia.entity;


/**
 * 用户位置
 */
public class UserLocation extends BaseEntity {
	private double lng;
	private double lat;
	private String citycode;

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getCitycode() {
		return citycode;
	}

	public void setCitycode(String citycode) {
		this.citycode = citycode;
	}
}
