// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.location.Location;

/** Receives the fixes that BMapManager's location manager hands on from the host. */
public interface LocationListener {
	void onLocationChanged(Location location);
}
