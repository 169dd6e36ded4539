// Stand-in for the Baidu location SDK's fix; no address lookup exists, so the address parts are empty.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;

	private final double latitude;
	private final double longitude;
	private final float radius;
	private final float direction;
	private final int locType;

	public BDLocation(double latitude, double longitude, float radius, float direction, int locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.direction = direction;
		this.locType = locType;
	}

	/**
	 * The Android fix passes through unconverted, whereas the Baidu SDK returns coordinates in the
	 * option's coordinate type, such as bd09ll.
	 */
	BDLocation(Location fix, int locType) {
		this(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), fix.getBearing(), locType);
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

	public float getDerect() {
		return direction;
	}

	public int getLocType() {
		return locType;
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAddrStr() {
		return "";
	}
}
