// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: a reverse-geocoding answer.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
