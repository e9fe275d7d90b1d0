// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** Only a parameter type of MKSearchListener; the stand-in has no place search. */
public class MKPoiResult {
}
