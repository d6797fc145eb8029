/*
 * Stand-in for the Baidu map SDK's "my location" layer, which no registry serves: it keeps the
 * data, mode and compass setting it is given and draws nothing.
 */
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {

	public enum LocationMode {
		NORMAL, FOLLOWING
	}

	private LocationData data;
	private LocationMode mode = LocationMode.NORMAL;
	private boolean compass;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void enableCompass() {
		compass = true;
	}
}
