// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.graphics.Point;

/**
 * Linear projection around the map centre, which sits at the middle of the view: at zoom level z
 * the whole 360 degrees of longitude are 256 * 2^z pixels wide, and a microdegree of latitude is as
 * long as one of longitude. North is up.
 */
public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	/** Pixels per microdegree at a zoom level. */
	static double scale(int zoom) {
		return 256.0 * Math.pow(2, zoom) / 360e6;
	}

	/** The view pixel of a point; out is filled, or a new Point is made when it is null. */
	public Point toPixels(GeoPoint point, Point out) {
		if (out == null)
			out = new Point();
		double s = scale(map.zoom);
		out.x = (int) Math.round(map.getWidth() / 2.0 + (point.getLongitudeE6() - map.center.getLongitudeE6()) * s);
		out.y = (int) Math.round(map.getHeight() / 2.0 - (point.getLatitudeE6() - map.center.getLatitudeE6()) * s);
		return out;
	}

	/** The point shown at a view pixel. */
	public GeoPoint fromPixels(int x, int y) {
		double s = scale(map.zoom);
		return new GeoPoint((int) Math.round(map.center.getLatitudeE6() - (y - map.getHeight() / 2.0) / s),
				(int) Math.round(map.center.getLongitudeE6() + (x - map.getWidth() / 2.0) / s));
	}
}
