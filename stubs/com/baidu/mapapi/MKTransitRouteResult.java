// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** The answer of MKSearch.transitSearch. */
public class MKTransitRouteResult extends RouteResult {
	MKTransitRouteResult(MKPlanNode start, MKPlanNode end) {
		super(start, end);
	}
}
