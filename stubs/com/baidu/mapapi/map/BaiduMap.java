// Stand-in for the Baidu map SDK's BaiduMap. Nothing is drawn: it keeps what it is told (status,
// the my-location layer, the markers, the info window, the click listeners) for a run to read.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapStatus mapStatus;
	/**
	 * Kept only: this stub never calls the click listeners, while the SDK's map calls them on
	 * taps, so a run triggers a click through the getters.
	 */
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private final List<Marker> markers = new ArrayList<Marker>();
	private MyLocationConfiguration locationConfiguration;
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private InfoWindow infoWindow;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		locationConfiguration = configuration;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** Removes the markers and the info window. */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	/** Moves the centre and keeps the zoom (12 when the map was built without a status). */
	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, mapStatus == null ? 12 : mapStatus.zoom);
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public OnMapClickListener getOnMapClickListener() {
		return onMapClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}

	public List<Marker> getMarkers() {
		return markers;
	}




	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
