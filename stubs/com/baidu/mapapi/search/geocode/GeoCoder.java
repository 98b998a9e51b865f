// Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode is answered later on the main
// thread, once per request, with the point asked about and an address made from its coordinates;
// after destroy() nothing more is answered.
package com.baidu.mapapi.search.geocode;

import java.util.Locale;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng p = option.location;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ReverseGeoCodeResult result = new ReverseGeoCodeResult(p, p == null ? null
						: String.format(Locale.CHINA, "北纬%.5f，东经%.5f", p.latitude, p.longitude));
				// A null point is the only failure here; the SDK also fails real points, as on
				// network errors.
				if (p == null)
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
