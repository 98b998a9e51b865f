// Stand-in for the Baidu location SDK's BDLocationListener (only the method the app implements).
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
