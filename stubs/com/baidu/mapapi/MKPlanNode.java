// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** One end of a route search. */
public class MKPlanNode {
	public GeoPoint pt;

	public MKPlanNode() {
	}
}
