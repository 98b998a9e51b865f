/*
 * Builds the map screen in code. initMap adds a MapView to the layout, registers a marker click
 * handler and starts a location client that polls every second. The first fix to reach the
 * listener centres the map, stores the coordinates in shared preferences and calls showMessengers.
 * That method asks LocationConn for points and adds one marker per point, each carrying a Bundle
 * that the click handler reads back. mMapView doubles as the alive flag: onDestroy nulls it, and
 * both the location listener and the search handler check it before touching the map.
 */
package com.belnotec.lbs;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.belnotec.activity.R;
import com.belnotec.base.BaseActivity;
import com.belnotec.tools.CustomProgressDialog;
import com.belnotec.tools.Datalib;
import com.belnotec.tools.Decidenull;
import com.belnotec.tools.LocationConn;
import com.belnotec.tools.MsgTip;
import com.belnotec.tools.WcIntent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 附近信息员: a map centred on the user's location fix with a marker for each messenger stored in
 * the map point table "104246". A marker opens that messenger's profile with the distance to him.
 */
public class LBSMainActivity extends BaseActivity {

	/**
	 * Kept as an Activity so the anonymous listeners can pass it where an Activity or Context is
	 * needed.
	 */
	private Activity instance;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BitmapDescriptor mCurrentMarker;
	private LocationClient mLocClient;
	/**
	 * Cleared by the first fix accepted, so the fixes that keep arriving every second do not
	 * re-centre the map or add duplicate markers.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbsmain);
		instance = this;
		initMap();
	}

	private void initMap() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title)).setText("附近信息员");

		BaiduMapOptions baiduMapOptions = new BaiduMapOptions();
		baiduMapOptions.zoomControlsEnabled(true);
		// The map view is created here with zoom controls rather than inflated from the layout,
		// and it fills the RelativeLayout with id layout.
		mMapView = new MapView(instance, baiduMapOptions);
		((RelativeLayout) findViewById(R.id.layout)).addView(mMapView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Each messenger's marker carries his username and his distance from the fix.
				Bundle info = marker.getExtraInfo();
				WcIntent.startActivityForResult(instance, MessengerActivity.class,
						info.getString("username"), info.getString("distance"));
				// Returning true consumes the click.
				return true;
			}
		});

		// The same descriptor marks the user's own position and, in showMessengers, every
		// messenger.
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.activity_lbsmain_centerpoint);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker));
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// mMapView is nulled in onDestroy, so callbacks that arrive after that are dropped.
				// Only the first fix centres the map and looks for messengers.
				if (location == null || mMapView == null || !isFirstLoc)
					return;
				isFirstLoc = false;
				mBaiduMap.setMyLocationData(new MyLocationData.Builder()
						.accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
						new LatLng(location.getLatitude(), location.getLongitude())));
				// Saved for the map picker, which starts centred on this point.
				getShared().edit().putString("longtitude", location.getLongitude() + "")
						.putString("latitude", location.getLatitude() + "").commit();
				showMessengers(location.getLatitude(), location.getLongitude());
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the Baidu map, so fixes are placed without conversion.
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms. Only the first is used, but the client keeps running until
		// onDestroy stops it.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Marks every messenger point; the search answers flag 0 with a JSON array, or an empty msg
	 * when there is none.
	 */
	private void showMessengers(final double latitude, final double longitude) {
		// The handler stops the dialog whatever the reply, including a failed search or one that
		// arrives after the activity is destroyed.
		CustomProgressDialog.startProgressDialog(instance);
		LocationConn.getInstance().PoiSearchList("104246", "信息员", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				MsgTip mtp = (MsgTip) msg.obj;
				// A failed search, an empty msg or a destroyed map skips the markers.
				if (mtp.flag == 0 && Decidenull.decidenotnull(mtp.msg) && mMapView != null) {
					try {
						// GetArrByJson turns unparsable text into an empty array, so bad text adds
						// no markers. A missing field in one item throws, and the catch ends the
						// loop while keeping the markers already added.
						JSONArray jsonArray = Datalib.GetArrByJson(mtp.msg);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject item = jsonArray.getJSONObject(i);
							double lat = item.getDouble("latitude");
							double lng = item.getDouble("longitude");
							float[] distance = new float[1];
							// distanceBetween writes the distance in metres into distance[0]. The
							// cast below truncates it to whole metres, so 1234.7 becomes "1234".
							Location.distanceBetween(latitude, longitude, lat, lng, distance);
							Bundle info = new Bundle();
							info.putString("username", item.getString("username"));
							info.putString("distance", (int) distance[0] + "");
							mBaiduMap.addOverlay(new MarkerOptions().position(new LatLng(lat, lng))
									.icon(mCurrentMarker).extraInfo(info));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				CustomProgressDialog.stopProgressDialog();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is paused and resumed along with the activity.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The location client is stopped before the map is destroyed. mMapView is then set to null
		// so that listener and handler callbacks still queued see the activity as gone.
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
	}
}
