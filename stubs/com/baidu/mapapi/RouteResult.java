// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

import java.util.Collections;
import java.util.List;

/** What the three route results share: the start node and the plans (one straight one here). */
abstract class RouteResult {
	private final MKPlanNode start;
	private final List<MKRoutePlan> plans;

	RouteResult(MKPlanNode start, MKPlanNode end) {
		this.start = start;
		MKRoute route = new MKRoute(List.of(start.pt, end.pt));
		this.plans = Collections.singletonList(new MKRoutePlan(Collections.singletonList(route)));
	}

	public MKPlanNode getStart() {
		return start;
	}

	public MKRoutePlan getPlan(int index) {
		return plans.get(index);
	}
}
