// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of marked items. Each item is drawn with its own marker, or the default one, placed by
 * the marker's bounds relative to the item's point. A tap on an item's marker (or, for an item with
 * no marker, within TAP_RADIUS pixels of its point) calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	static final int TAP_RADIUS = 16;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	/** defaultMarker may be null when every item gets its own marker. */
	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the drawable so that its bottom centre sits on the point; null stays null. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	/** Bounds the drawable so that its centre sits on the point; null stays null. */
	protected static Drawable boundCenter(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return marker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/** Reads the items through size() and createItem(int); call it after the items change. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++)
			items.add(createItem(i));
	}

	public final Item getItem(int index) {
		return items.get(index);
	}

	/** The focused item is drawn on top of the others. */
	public void setFocus(Item item) {
		focus = item;
	}

	/** Called when item index is tapped; true when the tap is taken. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			Drawable marker = markerOf(items.get(i));
			Rect hit = marker != null ? new Rect(marker.getBounds())
					: new Rect(-TAP_RADIUS, -TAP_RADIUS, TAP_RADIUS, TAP_RADIUS);
			hit.offset(p.x, p.y);
			if (hit.contains(tap.x, tap.y))
				return onTap(i);
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow)
			return;
		for (Item item : items)
			if (item != focus)
				drawItem(canvas, mapView, item);
		if (focus != null && items.contains(focus))
			drawItem(canvas, mapView, focus);
	}

	private void drawItem(Canvas canvas, MapView mapView, Item item) {
		Drawable marker = markerOf(item);
		if (marker == null)
			return;
		Point p = mapView.getProjection().toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(p.x, p.y);
		marker.draw(canvas);
		canvas.restore();
	}

	/** The item's marker or the default; one without bounds is bounded bottom-centre on the point. */
	private Drawable markerOf(Item item) {
		Drawable marker = item.getMarker(0);
		if (marker == null)
			marker = defaultMarker;
		if (marker != null && marker.getBounds().isEmpty())
			boundCenterBottom(marker);
		return marker;
	}
}
