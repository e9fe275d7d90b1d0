// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

/** A failure of the sign-in dialog (the stand-in's sign-in does not fail). */
public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
