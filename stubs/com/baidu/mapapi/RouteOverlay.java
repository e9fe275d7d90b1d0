// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route: a line through its points and one item per point, the first with a green start
 * marker, the last with a red end marker (routes here are straight, so two items).
 */
public class RouteOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> nodes = new ArrayList<OverlayItem>();
	private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Activity activity, MapView mapView) {
		super(null);
		line.setColor(Color.BLUE);
		line.setStrokeWidth(4);
	}

	public void setData(MKRoute route) {
		nodes.clear();
		for (int i = 0; i < route.points.size(); i++) {
			OverlayItem item = new OverlayItem(route.points.get(i), "", "");
			if (i == 0)
				item.setMarker(dot(Color.GREEN));
			else if (i == route.points.size() - 1)
				item.setMarker(dot(Color.RED));
			nodes.add(item);
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int index) {
		return nodes.get(index);
	}

	@Override
	public int size() {
		return nodes.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			Point prev = null;
			for (OverlayItem item : nodes) {
				Point p = mapView.getProjection().toPixels(item.getPoint(), null);
				if (prev != null)
					canvas.drawLine(prev.x, prev.y, p.x, p.y, line);
				prev = p;
			}
		}
		super.draw(canvas, mapView, shadow);
	}

	private static Drawable dot(int color) {
		GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setColor(color);
		d.setSize(20, 20);
		return boundCenter(d);
	}
}
