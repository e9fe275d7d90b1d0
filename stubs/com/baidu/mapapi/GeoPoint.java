// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** A point on the map in microdegrees. */
public class GeoPoint {
	private final int latE6;
	private final int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
