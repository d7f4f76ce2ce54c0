// Stand-in for AMap search (com.amap.api.services), whose served 6.9.2 does not fit the code: a geocoding answer (the code
// only receives the type; GeocodeSearch does no forward geocoding).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
