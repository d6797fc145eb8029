/*
 * Stand-in for the Baidu map SDK's map controller, which no registry serves: it keeps the last
 * zoom level and center it was given; there is no map to move.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private float zoom;
	private GeoPoint center;
	private boolean clickEnabled;

	MapController() {
	}

	public float setZoom(float zoomLevel) {
		zoom = zoomLevel;
		return zoom;
	}

	public void enableClick(boolean enabled) {
		clickEnabled = enabled;
	}

	/** Moves the center to point at once (there is no animation to show). */
	public void animateTo(GeoPoint point) {
		center = point;
	}
}
