// Stand-in for the Baidu map SDK's MarkerOptions: what a marker added to the map looks like.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/** Changes itself, as the real builder does. */
public final class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon;
	Bundle extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
		return this;
	}
}
