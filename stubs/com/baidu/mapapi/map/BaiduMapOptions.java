// Stand-in for the Baidu map SDK's BaiduMapOptions: keeps the settings a MapView is built with.
package com.baidu.mapapi.map;

/** Changes itself, as the app ignores what its setters return. */
public class BaiduMapOptions {
	/**
	 * Never read here; the SDK uses it for zoom controls.
	 */
	boolean zoomControlsEnabled = true;
	MapStatus mapStatus;

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
