// Stand-in for the Baidu map SDK's MapView: a plain View holding its BaiduMap; it draws no map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.View;

public class MapView extends View {
	private final BaiduMap map;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(options.mapStatus);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** Nothing is rendered, so there is nothing to pause, resume or free. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
