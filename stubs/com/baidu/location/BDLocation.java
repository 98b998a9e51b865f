// Stand-in for the Baidu location SDK's BDLocation: one position fix, as LocationClient reports it.
package com.baidu.location;

public final class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	String time;
	int locType;
	double latitude;
	double longitude;
	float radius;
	String addrStr;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	/** The device stands still. */
	public float getSpeed() {
		return 0;
	}

	/**
	 * Always 0 here, as are direction and operators; the Baidu SDK reports these values from the
	 * real fix.
	 */
	public int getSatelliteNumber() {
		return 0;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public float getDirection() {
		return 0;
	}

	public int getOperators() {
		return 0;
	}
}
