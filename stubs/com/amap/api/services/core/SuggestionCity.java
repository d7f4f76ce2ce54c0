// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: a city proposed for a search
// that found nothing (the place list of PoiSearch proposes none).
package com.amap.api.services.core;

public class SuggestionCity {

	private String cityName;
	private String cityCode;
	private String adCode;

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getAdCode() {
		return adCode;
	}
}
