/*
 * Stand-in for the Baidu map SDK's location data, which no registry serves: what a
 * MyLocationOverlay shows, in degrees, metres and degrees of heading.
 */
package com.baidu.mapapi.map;

public class LocationData {

	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
}
