// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

/**
 * The user's own position, from the host's fixes (Android's LocationManager, GPS and network
 * providers, on the main thread) received while enabled; drawn as a blue dot. There is no compass.
 */
public class MyLocationOverlay extends Overlay {
	private final LocationManager host;
	private final MapView mapView;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint myLocation;

	private final android.location.LocationListener listener = this::onFix;

	public MyLocationOverlay(Context context, MapView mapView) {
		this.host = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.mapView = mapView;
		paint.setColor(Color.BLUE);
	}

	private void onFix(Location location) {
		myLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
		mapView.invalidate();
	}

	public boolean enableMyLocation() {
		MapLocationManager.requestHost(host, listener);
		return true;
	}

	public void disableMyLocation() {
		host.removeUpdates(listener);
	}

	/** There is no compass here: false, nothing is drawn. */
	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	/** The last fix received while enabled, or null when none came. */
	public GeoPoint getMyLocation() {
		return myLocation;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || myLocation == null)
			return;
		Point p = mapView.getProjection().toPixels(myLocation, null);
		canvas.drawCircle(p.x, p.y, 8, paint);
	}
}
