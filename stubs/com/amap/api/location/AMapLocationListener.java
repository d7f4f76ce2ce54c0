// Stand-in for the old AMap location SDK (com.amap.api.location), whose LocationManagerProxy API no registry serves:
// the listener through which LocationManagerProxy reports a fix.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
