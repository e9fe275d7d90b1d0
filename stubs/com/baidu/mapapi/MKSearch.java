// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Geo searches. reverseGeocode answers the nearest city of a small table of city centres (the cities
 * of the app's area tables), with only the address parts that the app reads; route searches answer a
 * straight route between the two nodes. Answers reach the listener on the main thread.
 */
public class MKSearch {
	/** The error code reported when the stand-in cannot answer. */
	static final int ERROR_NO_RESULT = 100;

	/** Province and city of each centre in CENTRES; a city that is its own province is named once. */
	private static final String[][] CITIES = {
		{ "", "北京市" }, { "", "上海市" }, { "广东省", "广州市" }, { "广东省", "深圳市" },
		{ "辽宁省", "沈阳市" }, { "辽宁省", "大连市" }
	};
	/** City centres in microdegrees (latitude, longitude). */
	private static final int[][] CENTRES = {
		{ 39904200, 116407400 }, { 31230400, 121473700 }, { 23129100, 113264400 }, { 22543100, 114057900 },
		{ 41805700, 123431500 }, { 38914000, 121614700 }
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;
	private int drivingPolicy;

	public MKSearch() {
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public int setDrivingPolicy(int policy) {
		drivingPolicy = policy;
		return 0;
	}

	public int reverseGeocode(GeoPoint point) {
		int nearest = 0;
		for (int i = 1; i < CENTRES.length; i++)
			if (distance(point, CENTRES[i]) < distance(point, CENTRES[nearest]))
				nearest = i;
		MKAddrInfo info = new MKAddrInfo();
		info.strAddr = CITIES[nearest][0] + CITIES[nearest][1];
		info.addressComponents = new MKAddrInfo.Components();
		info.addressComponents.city = CITIES[nearest][1];
		handler.post(() -> listener.onGetAddrResult(info, 0));
		return 0;
	}

	/** Squared distance in microdegrees, good enough to tell the nearest of a few cities. */
	private static double distance(GeoPoint point, int[] centre) {
		double dLat = point.getLatitudeE6() - centre[0];
		double dLon = point.getLongitudeE6() - centre[1];
		return dLat * dLat + dLon * dLon;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		boolean ok = canRoute(start, end);
		MKDrivingRouteResult result = ok ? new MKDrivingRouteResult(start, end) : null;
		handler.post(() -> listener.onGetDrivingRouteResult(result, ok ? 0 : ERROR_NO_RESULT));
		return 0;
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		boolean ok = canRoute(start, end);
		MKTransitRouteResult result = ok ? new MKTransitRouteResult(start, end) : null;
		handler.post(() -> listener.onGetTransitRouteResult(result, ok ? 0 : ERROR_NO_RESULT));
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		boolean ok = canRoute(start, end);
		MKWalkingRouteResult result = ok ? new MKWalkingRouteResult(start, end) : null;
		handler.post(() -> listener.onGetWalkingRouteResult(result, ok ? 0 : ERROR_NO_RESULT));
		return 0;
	}

	private static boolean canRoute(MKPlanNode start, MKPlanNode end) {
		return start != null && end != null && start.pt != null && end.pt != null;
	}
}
