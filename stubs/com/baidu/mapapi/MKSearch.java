// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Geo searches. There is no geocoder data here, so reverseGeocode reports an error; route searches
 * answer a straight route between the two nodes. Answers reach the listener on the main thread.
 */
public class MKSearch {
	/** The error code reported when the stand-in cannot answer. */
	static final int ERROR_NO_RESULT = 100;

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
		handler.post(() -> listener.onGetAddrResult(null, ERROR_NO_RESULT));
		return 0;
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
