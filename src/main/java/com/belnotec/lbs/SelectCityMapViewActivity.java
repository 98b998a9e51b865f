/*
 * Map screen for picking a location and returning it to the caller. The map opens centred at zoom
 * 13 on coordinates saved in shared preferences when both are present. A location client requests
 * a position every second, but only the first one is used, and it is sent for reverse geocoding.
 * Each map tap is also sent for reverse geocoding. Every successful result moves the map and the
 * my-location marker to that point, shows its address in an info window, and stores address,
 * longitude and latitude. The "already" button returns these with RESULT_OK.
 */
package com.belnotec.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.WcToast;

public class SelectCityMapViewActivity extends BaseActivity implements OnGetGeoCoderResultListener {

	private Activity instance;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private RelativeLayout layout;
	private BaiduMapOptions baiduMapOptions;
	private Button already;
	/**
	 * These three fields hold the last successful reverse-geocode result. They stay "" and 0 if
	 * none succeeds, and in that case the button returns those defaults.
	 */
	private String address = "";
	private double longitude = 0;
	private double latitude = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcitymapview);
		instance = this;
		initMap();
	}

	private void initMap() {
		already = (Button) findViewById(R.id.already);
		// Returns whatever is stored at the moment of the press, even before any result has
		// arrived.
		already.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("address",address);
				intent.putExtra("longitude",longitude);
				intent.putExtra("latitude", latitude);
				setResult(RESULT_OK,intent); 
				finish();
			}
		});
		layout = (RelativeLayout) findViewById(R.id.layout);

		baiduMapOptions = new BaiduMapOptions();
		baiduMapOptions.zoomControlsEnabled(true);
		// The key is spelled "longtitude". Both strings must pass Decidenull.decidenotnull;
		// non-numeric text makes parseDouble throw NumberFormatException.
		String longtitude = getShared().getString("longtitude", "");
		String latitude = getShared().getString("latitude", "");
		if(Decidenull.decidenotnull(longtitude)&&Decidenull.decidenotnull(latitude)){
			double x = Double.parseDouble(longtitude);
        	double y = Double.parseDouble(latitude);
			// LatLng takes latitude first, so y (the stored latitude) goes first and x second.
			LatLng p = new LatLng(y,x);//中心点
			MapStatus.Builder mapStatus = new MapStatus.Builder();
			mapStatus.target(p);
			mapStatus.zoom(13);
			baiduMapOptions.mapStatus(mapStatus.build());
		}

		// The centre and zoom are placed in the options before the MapView is built from them.
		mMapView = new MapView(instance, baiduMapOptions);
		layout.addView(mMapView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		mBaiduMap = mMapView.getMap();

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}
			@Override
			public void onMapClick(LatLng latLng) {
				LatLng ll = new LatLng(latLng.latitude, latLng.longitude);
				// mSearch is only assigned further down in initMap, but this runs on a tap, after
				// initMap has finished, so it is set by then.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ll));
				// The dialog is closed in onGetReverseGeoCodeResult on both its success and
				// failure paths.
				CustomProgressDialog.startProgressDialog(instance);
			}
		});
		
		//定位
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.activity_lbsmain_centerpoint);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
		// The geocoder and its listener are set up before mLocClient.start(), because the first
		// location update calls mSearch.
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mBaiduMap.setMyLocationEnabled(true); 
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A 1000 ms scan span delivers a location every second; isFirstLoc discards every update
		// after the first.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	private GeoCoder mSearch = null; // 搜索模块
	@Override
	public void onGetGeoCodeResult(GeoCodeResult arg0) {}
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result, the earlier selection and the map are left unchanged.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			WcToast.Shortshow(instance, "抱歉，未能找到结果");
			CustomProgressDialog.stopProgressDialog();
			return;
		}
		// Clearing removes the previous info window. The my-location marker is then placed on the
		// geocoded point, so it marks the chosen spot rather than the device position.
		mBaiduMap.clear();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		MyLocationData locData = new MyLocationData.Builder().
				direction(100).
				latitude(result.getLocation().latitude).
				longitude(result.getLocation().longitude).
				build();
		mBaiduMap.setMyLocationData(locData);
		
		Button button = new Button(instance);
		button.setBackgroundResource(R.drawable.activity_lbsmain_popbackground);
		button.setText(result.getAddress());
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaiduMap.hideInfoWindow();
			}
		});
		// The window sits 5 pixels higher than the point (y offset -5); tapping its button hides
		// it.
		mInfoWindow = new InfoWindow(button, result.getLocation(), -5);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// The stored values come from the geocode result's location, not directly from the tapped
		// coordinates.
		address = result.getAddress();
		longitude = result.getLocation().longitude;
		latitude = result.getLocation().latitude;		
		CustomProgressDialog.stopProgressDialog();
	}
	private BitmapDescriptor mCurrentMarker;
	LocationClient mLocClient;
	private MyLocationConfiguration.LocationMode mCurrentMode;
	public MyLocationListenner myListener = new MyLocationListenner();
	private InfoWindow mInfoWindow;
	public class MyLocationListenner implements BDLocationListener {
		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is set to null in onDestroy, so updates that arrive after the screen is
			// destroyed are ignored.
			if (location == null || mMapView == null)
				return;
			// Only the first update moves the marker and triggers a lookup. The client keeps
			// running until onDestroy.
			if (isFirstLoc) {
				isFirstLoc = false;
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction(100)// 设置方向
				.latitude(location.getLatitude())// 设置纬度
				.longitude(location.getLongitude())// 设置经度
				.build();
				mBaiduMap.setMyLocationData(locData);

				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ll));
			}
		}
	}
	boolean isFirstLoc = true;

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location updates stop first, then the map layer and view are released. Nulling mMapView
		// makes any late listener call return early, and the geocoder is destroyed last.
		super.onDestroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mSearch.destroy();
	}
}
