/*
 * Stand-in for the Baidu location SDK's fix, which no registry serves: a position in degrees,
 * with no accuracy radius and no heading.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy radius in metres; the stand-in has none. */
	public float getRadius() {
		return 0;
	}

	/** Heading in degrees; the stand-in has none. */
	public float getDerect() {
		return 0;
	}
}
