// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** A reverse-geocoding answer (MKSearch.reverseGeocode): the address from the province on, and its city. */
public class MKAddrInfo {
	public String strAddr;
	public Components addressComponents;

	public static class Components {
		public String city;
	}
}
