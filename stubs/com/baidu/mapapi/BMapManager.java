// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.content.Context;

/** The map engine: started and stopped by the screens; owns the location manager. */
public class BMapManager {
	private final MapLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MapLocationManager(context.getApplicationContext());
	}

	/** There is no key to check here: always succeeds. */
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	/** Starts handing on location fixes to the listeners that asked for them. */
	public boolean start() {
		locationManager.start();
		return true;
	}

	/** Stops handing on location fixes until start is called again. */
	public boolean stop() {
		locationManager.stop();
		return true;
	}

	public MapLocationManager getLocationManager() {
		return locationManager;
	}
}
