// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

/** The token that authorize hands out, with the app's consumer secret. */
public class AccessToken {
	private final String token;
	private final String secret;
	private long expiresTime;

	public AccessToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	/** expiresIn: seconds from now, as authorize gives it in "expires_in". */
	public void setExpiresTime(String expiresIn) {
		expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}
}
