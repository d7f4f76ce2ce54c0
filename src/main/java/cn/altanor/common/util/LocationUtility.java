/*
 * Turns pairs of longitude/latitude degrees into great-circle distances in meters and formats them
 * as short display strings. getDistanceBetweenTwoPoint does the haversine computation. The three
 * formatting methods call it or take its result and pick a meters or kilometers form, mostly with
 * unit text from the app's string resources.
 */
package cn.altanor.common.util;

import cn.altanor.AltaNorApplication;
import cn.tornenia.party.R;

public class LocationUtility {

	public static final int MAX_BEYOND_DISTANCE = 1000;
	/**
	 * 获取两点的距离
	 * 
	 * @param lon1
	 * @param lat1
	 * @param lon2
	 * @param lat2
	 * @return
	 */
	public static String getDistanceBetweenPoints(double lon1, double lat1, double lon2, double lat2) {
		// A point at exactly (0,0) counts as an unknown location, so "-" is returned without
		// computing anything.
		if ((lon1 == 0 && lat1 == 0) || (lon2 == 0 && lat2 == 0)) {
		    return "-";
	     } else {
		     StringBuilder distance = new StringBuilder();
		     double dis = getDistanceBetweenTwoPoint(lon1, lat1, lon2, lat2);
		
		     if (dis < MAX_BEYOND_DISTANCE) {
		      	 distance.append((long)dis);
		      	 distance.append(AltaNorApplication.getAppContext().getString(R.string.meter));
		     } else {
			     // The cast truncates the kilometers, so 2750 m gives 2.75 and is shown as 2 with
			     // the kilometer unit.
			     dis = dis / 1000;
				 distance.append((long)dis);
				 distance.append(AltaNorApplication.getAppContext().getString(R.string.kilometer));
			 }
				
			 return distance.toString();
		 }
     }
	 
     public static String formatDistance(double dis) {
	     StringBuilder distance = new StringBuilder();
	     if (dis < MAX_BEYOND_DISTANCE) {
	    	 distance.append((long)dis);
	    	 distance.append(AltaNorApplication.getAppContext().getString(R.string.meter));
	     } else {
		     // Up to 3000 m the kilometers round down and above it they round up, so 2999 m shows
		     // 2 while 3001 m shows 4.
		     if (dis <= 3000) {
		      double dis1 = dis / 1000;
		      dis = (int) Math.floor(dis1);
		     } else {
		      double dis1 = dis / 1000;
		      dis = (int) Math.ceil(dis1);
		     }
		
			 distance.append((long)dis);
			 distance.append(AltaNorApplication.getAppContext().getString(R.string.kilometer));
		 }
		
		 return distance.toString();
     }
	 
	/**
	 * Radius in meters, which makes getDistanceBetweenTwoPoint return meters.
	 */
	static double EARTH_RADIUS = 6378137;
	/**
	 * 获取两点之间的距离
	 * 
	 * @param lng1
	 * @param lat1
	 * @param lng2
	 * @param lat2
	 * @return distance in meters
	 */
	public static double getDistanceBetweenTwoPoint(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.PI * lat1 / 180;
		double radLat2 = Math.PI * lat2 / 180;

		double a = radLat1 - radLat2;
		double b = Math.PI * lng1 / 180 - Math.PI * lng2 / 180;
		// Haversine formula: a is the latitude difference and b the longitude difference, both in
		// radians, and s is the central angle between the points.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Rounds to four decimal places of a meter.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	
	public static String getDefineDistance(double lon, double lat, double longtitude, double latitude) {
		String distance;
		double dis = getDistanceBetweenTwoPoint(lon, lat, longtitude, latitude);

		// Under 99 m the result is "0m". Otherwise kilometers are truncated to one decimal: 1587 m
		// gives 1.587, then 15.87, floored to 15, so "1.5km". 500 m gives "0.5km".
		if (dis < 99) {
			distance = "0m";
		} else {
			double distanceDesc = dis / 1000;
			distanceDesc = Math.floor(distanceDesc * 10) / 10;
			distance = distanceDesc + "km";
		}

		return distance;
	}

	public static void main(String[] args) throws Exception {
		double dis = getDistanceBetweenTwoPoint(116.3735, 29.9257, 116.3741,
				39.9089);
		System.out.println(dis);
	}

}
