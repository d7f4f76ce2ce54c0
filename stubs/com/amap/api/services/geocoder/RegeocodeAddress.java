// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: the address found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
