// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

/** A failed API request. */
public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Throwable cause) {
		super(cause);
	}
}
