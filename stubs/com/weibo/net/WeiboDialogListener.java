// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

import android.os.Bundle;

/** Told how Weibo.authorize ended. */
public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onError(DialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
