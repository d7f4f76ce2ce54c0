// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: a place found by a search.
package com.amap.api.services.core;

public class PoiItem {

	private final String title;
	private final String snippet;

	public PoiItem(String id, LatLonPoint point, String title, String snippet) {
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}
}
