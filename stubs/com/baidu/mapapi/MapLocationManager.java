// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What BMapManager.getLocationManager() returns: hands on the host's fixes from Android's
 * LocationManager (GPS and network providers), on the main thread, while its BMapManager is started.
 */
public class MapLocationManager {
	static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager host;
	private final List<LocationListener> listeners = new ArrayList<LocationListener>();
	private final Map<LocationListener, android.location.LocationListener> registered = new LinkedHashMap<LocationListener, android.location.LocationListener>();
	private boolean started;

	MapLocationManager(Context context) {
		host = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void requestLocationUpdates(LocationListener listener) {
		listeners.add(listener);
		if (started)
			register(listener);
	}

	public void removeUpdates(LocationListener listener) {
		listeners.remove(listener);
		android.location.LocationListener l = registered.remove(listener);
		if (l != null)
			host.removeUpdates(l);
	}

	/** The newest last known fix of the host's providers, or null when it has none. */
	public Location getLocationInfo() {
		Location best = null;
		for (String provider : PROVIDERS) {
			if (!host.getAllProviders().contains(provider))
				continue;
			Location loc = host.getLastKnownLocation(provider);
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		return best;
	}

	void start() {
		if (started)
			return;
		started = true;
		for (LocationListener listener : listeners)
			register(listener);
	}

	void stop() {
		started = false;
		for (android.location.LocationListener l : registered.values())
			host.removeUpdates(l);
		registered.clear();
	}

	private void register(final LocationListener listener) {
		android.location.LocationListener l = listener::onLocationChanged;
		registered.put(listener, l);
		requestHost(host, l);
	}

	/** Asks the host for every fix of its GPS and network providers, delivered on the main thread. */
	static void requestHost(LocationManager host, android.location.LocationListener l) {
		for (String provider : PROVIDERS)
			if (host.getAllProviders().contains(provider))
				host.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
	}
}
