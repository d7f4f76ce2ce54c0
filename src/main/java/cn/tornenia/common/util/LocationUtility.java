/*
 * Turns geographic coordinates and raw distances into short display strings.
 * getDistanceBetweenTwoPoint computes the great-circle distance in meters, which
 * getDistanceBetweenPoints and getDefineDistance then format. formatDistance and
 * clubFromatDistance only format a distance given to them. The meter and kilometer labels in
 * getDistanceBetweenPoints and formatDistance come from string resources through the application
 * context, while the other formatters use literal "m" and "km".
 */
package cn.tornenia.common.util;

import cn.tornenia.AltaNorApplication;
import cn.tornenia.party.R;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 定位等相关辅助类
 *
 */
public class LocationUtility {
	// 实时地址最大偏移距离
	public static final int MAX_BEYOND_DISTANCE = 1000;

	public static String getDistanceBetweenPoints(double lng1, double lat1,
			double lng2, double lat2) {
		long dis = 0;
		double d_dis;
		String unit = "";
		
		// A point at exactly (0, 0) counts as unknown, so either one yields "-".
		if( (lng1 == 0 && lat1 == 0) || (lng2 == 0 && lat2 == 0) )
			return "-";
		
		d_dis = getDistanceBetweenTwoPoint(lng1, lat1, lng2, lat2);
		if( d_dis < 1000 ) {
			unit = AltaNorApplication.getAppContext().getString(R.string.meter);
			dis = (long)d_dis;
		} else {
			// The (long) cast and integer division truncate, so 2999.9 m becomes 2 km.
			dis = (long)d_dis;
			dis /= 1000;
			unit = AltaNorApplication.getAppContext().getString(R.string.kilometer);
		}
		return "" + dis + unit;
	}
	
	public static String formatDistance(double dis) {
		String unit;
		if (dis < 1000) {
			// m
			unit = AltaNorApplication.getAppContext().getString(R.string.meter);
		} else {
			// km
			int split = (dis <= 3000) ? (int) Math.floor(dis / 1000) : (int) Math.ceil(dis / 1000);
			// From 1000 to 3000 m the kilometers round down and above that they round up: 2500
			// gives 2 km and 3200 gives 4 km. Below 1000 the meters are truncated by the cast on
			// return.
			dis = split;
			unit = AltaNorApplication.getAppContext().getString(R.string.kilometer);
		}
		return ""+(long)dis + unit;
	}
	
	public static String clubFromatDistance(double dis){
		String distanceText = "";
		if(dis<=1000){
			int idis = (int)dis;
			distanceText = idis + "m";
		}else if(dis>1000 && dis<=3000){
			DecimalFormat df = new DecimalFormat("0.0");
			df.setRoundingMode(RoundingMode.HALF_UP);
			String sDis = df.format(dis/1000);
			distanceText = sDis+"km";
		}else{
			// Above 3000 m the distance rounds up to the next 500 m step. For 3200, n = 7, which
			// is odd, so it shows "3.5km". For 4000, n = 8, which is even, so it shows "4km".
			int n = (int) Math.ceil(dis/500);
			if(n%2 == 0){
				distanceText = (n/2) + "km";
			}else{
				n = (int) Math.floor(n/2);
				distanceText = n+".5km";
			} 
		}
		return distanceText;
	}

	/**
	 * 计算两点之间的距离
	 * @param lng1 第一点的经度
	 * @param lat1 第一点的纬度
	 * @param lng2 第二点的经度
	 * @param lat2 第二点的纬度
	 * @return 距离(米)
	 */
	public static double getDistanceBetweenTwoPoint(double lng1, double lat1,
			double lng2, double lat2) {
		// Converts degrees to radians; a is the latitude difference and b is the longitude
		// difference.
		double radLat1 = Math.PI * lat1 / 180;
		double radLat2 = Math.PI * lat2 / 180;
		double a = radLat1 - radLat2;
		double b = Math.PI * lng1 / 180 - Math.PI * lng2 / 180;
		// 半正矢公式，地球半径取6378137米
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))) * 6378137;
		// Rounds to four decimal places of a meter.
		return Math.round(s * 10000) / 10000.0;
	}

	/**
	 * 计算两点距离,如果小于99m则认为是0m
	 * @param lng1 第一点的经度
	 * @param lat1 第一点的纬度
	 * @param lng2 第二点的经度
	 * @param lat2 第二点的纬度
	 * @return
	 */
	public static String getDefineDistance(double lng1,double lat1,double lng2,double lat2)
	{
		String strdis;
		double distance = getDistanceBetweenTwoPoint(lng1,lat1,lng2,lat2);
		if(distance < 99){
			strdis = "0m";
		}else{
			// Truncates to one decimal place of a kilometer: 1580 m gives floor(15.8) / 10 = 1.5,
			// so "1.5km".
			distance = Math.floor(distance/1000*10)/10;
			strdis = distance+"km";
		}
		return strdis;
	}
	
	public static void main(String[] args) throws Exception {
		System.out.println(getDistanceBetweenTwoPoint(116.3735,29.9257,116.3741,39.9089));
	}
}
