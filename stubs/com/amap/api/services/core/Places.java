// Part of the AMap search stand-in (com.amap.api.services): the small place list that keyword searches (PoiSearch) and
// reverse geocoding (GeocodeSearch) answer from. Each row: title, address, latitude, longitude, city, city code.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.List;

public class Places {

	private static final String[][] ROWS = {
		{ "工人体育场", "北京市朝阳区工人体育场北路", "39.9299", "116.4470", "北京市", "010" },
		{ "三里屯太古里", "北京市朝阳区三里屯路19号", "39.9353", "116.4548", "北京市", "010" },
		{ "后海酒吧街", "北京市西城区后海南沿", "39.9404", "116.3867", "北京市", "010" },
		{ "国贸商城", "北京市朝阳区建国门外大街1号", "39.9087", "116.4605", "北京市", "010" },
		{ "外滩", "上海市黄浦区中山东一路", "31.2400", "121.4900", "上海市", "021" },
		{ "新天地", "上海市黄浦区太仓路181弄", "31.2197", "121.4750", "上海市", "021" },
		{ "天河城", "广州市天河区天河路208号", "23.1325", "113.3230", "广州市", "020" },
	};

	/** Places whose title or address holds the keyword, or is held by it (an address searched for its places), in the city if one is given. */
	public static List<PoiItem> search(String keyword, String city) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		if (keyword == null || keyword.trim().length() == 0) {
			return found;
		}
		keyword = keyword.trim();
		for (String[] r : ROWS) {
			boolean inCity = city == null || city.length() == 0 || r[4].startsWith(city) || city.equals(r[5]);
			if (inCity && (r[0].contains(keyword) || r[1].contains(keyword) || keyword.contains(r[0]) || keyword.contains(r[1]))) {
				found.add(new PoiItem(r[0], new LatLonPoint(Double.parseDouble(r[2]), Double.parseDouble(r[3])), r[0], r[1]));
			}
		}
		return found;
	}

	/** The address of the place nearest to the point within radius metres, or null. */
	public static String addressNear(LatLonPoint point, float radius) {
		String address = null;
		float best = radius;
		for (String[] r : ROWS) {
			float[] d = new float[1];
			android.location.Location.distanceBetween(point.getLatitude(), point.getLongitude(),
					Double.parseDouble(r[2]), Double.parseDouble(r[3]), d);
			if (d[0] <= best) {
				best = d[0];
				address = r[1] + r[0];
			}
		}
		return address;
	}
}
