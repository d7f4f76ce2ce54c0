// Stand-in for the old AMap location SDK's error type (com.amap.api.location.core): carries the code of a location attempt,
// 0 when it succeeded.
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private final int errorCode;

	public AMapLocException(int errorCode) {
		super("AMap location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
