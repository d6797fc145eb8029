package com.pribedor.aiwuliu.Location;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;

/**
 * The layer that holds the truck's marker, a label with its plate number, in LocationAct.
 */
public class CustomOverlay extends ItemizedOverlay {

	public CustomOverlay(Drawable marker, MapView mapView, Context context) {
		super(marker, mapView);
	}
}
