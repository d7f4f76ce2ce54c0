// Stand-in for the old AMap location SDK (com.amap.api.location.LocationManagerProxy), which no registry serves: a device
// that reports the position given by a setting, through the listener, on the main thread.
//
// Setting (system property, read at each report):
//   amap.location = lat,lng[,city[,citycode[,district[,province[,address]]]]]
//   e.g. 39.9299,116.4470,北京市,010,朝阳区,北京市,北京市朝阳区工人体育场北路
// With it set, each report carries that position and error code 0. Without it (or unreadable) the report carries
// latitude/longitude 0 and error code 33 (the code the callers treat as "location not permitted").
// requestLocationData / requestLocationUpdates report at once, then again every minTime ms while the listener stays
// registered (minTime -1 or 0: once), until removeUpdates, destroy or destory.
package com.amap.api.location;

import android.content.Context;
import android.location.Criteria;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private static final String SETTING = "amap.location";
	private static final int ERROR_NO_POSITION = 33;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> mReports = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return "lbs";
	}

	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable report = new Runnable() {
			@Override
			public void run() {
				if (mReports.get(listener) != this) {
					return;
				}
				if (minTime <= 0) {
					mReports.remove(listener);
				} else {
					mHandler.postDelayed(this, minTime);
				}
				listener.onLocationChanged(currentFix(provider));
			}
		};
		mReports.put(listener, report);
		mHandler.post(report);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationData(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable report = mReports.remove(listener);
		if (report != null) {
			mHandler.removeCallbacks(report);
		}
	}

	public void destroy() {
		for (Runnable report : mReports.values()) {
			mHandler.removeCallbacks(report);
		}
		mReports.clear();
	}

	public void destory() {
		destroy();
	}

	private static AMapLocation currentFix(String provider) {
		AMapLocation fix = new AMapLocation(provider);
		String setting = System.getProperty(SETTING);
		try {
			fix.set(setting.split(",", 7));
			fix.setTime(System.currentTimeMillis());
		} catch (RuntimeException e) {
			fix.setError(ERROR_NO_POSITION);
		}
		return fix;
	}
}
