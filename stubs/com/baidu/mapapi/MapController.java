// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** Moves and zooms a MapView. Changes take effect at once (no animation). */
public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.moved();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(int zoom) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		map.moved();
	}

	/** One level out; false when the map is already at the lowest level. */
	public boolean zoomOut() {
		if (map.zoom <= MapView.MIN_ZOOM)
			return false;
		setZoom(map.zoom - 1);
		return true;
	}

	/** The closest zoom level at which the spans (microdegrees) fit in the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int width = map.getWidth();
		int height = map.getHeight();
		if (width == 0 || height == 0) {
			// not laid out yet: the screen's size
			width = map.getResources().getDisplayMetrics().widthPixels;
			height = map.getResources().getDisplayMetrics().heightPixels;
		}
		int zoom = MapView.MAX_ZOOM;
		while (zoom > MapView.MIN_ZOOM && (Math.abs(lonSpanE6) * Projection.scale(zoom) > width
				|| Math.abs(latSpanE6) * Projection.scale(zoom) > height))
			zoom--;
		setZoom(zoom);
	}
}
