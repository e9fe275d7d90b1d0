// Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here: only the members
// that the app calls, written from its callers.
package com.baidu.mapapi;

/** Handed to BMapManager.init; the app calls nothing on it and the stand-in reports nothing to it. */
public interface MKGeneralListener {
}
