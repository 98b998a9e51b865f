// Stand-in for the Baidu map SDK's Marker: a marker on the map, as BaiduMap.addOverlay made it.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * No setters or remove(), unlike the SDK's Marker.
 */
public final class Marker {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final Bundle extraInfo;

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		extraInfo = options.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}


	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
