// Stand-in for the Baidu location SDK's LocationClient. The device's position is the one in the
// system properties belnotec.lat / belnotec.lng (default: Lecong, Foshan), reported as a GPS fix.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	/** Reports one fix to every listener, then the next one after scanSpan ms while started. */
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started)
				return;
			BDLocation location = new BDLocation();
			location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
			location.locType = BDLocation.TypeGpsLocation;
			// The coorType option is ignored and the properties are returned as they are, whereas
			// the Baidu SDK converts to the requested coordinate system.
			location.latitude = Double.parseDouble(System.getProperty("belnotec.lat", "22.9483"));
			location.longitude = Double.parseDouble(System.getProperty("belnotec.lng", "113.1106"));
			location.radius = 10;
			// This gives only the coordinates as text, where the Baidu SDK gives a street address.
			if (option.needAddress)
				location.addrStr = String.format(Locale.CHINA, "北纬%.5f，东经%.5f", location.latitude, location.longitude);
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
				l.onReceiveLocation(location);
			if (started && option.scanSpan >= 1000)
				handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Starts locating; the first fix arrives on the main thread after this call returns. */
	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}


}
