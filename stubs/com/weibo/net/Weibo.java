// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The sign-in service and its API. authorize signs in at once (no dialog) as the account whose uid is
 * the system property kaku.weibo.uid (default "1"). request makes a real HTTP request.
 *
 * The app's one request (MyFriendListActivity, NeighFriendListActivity) is
 * GET SERVER + "friendships/friends.json" ?uid=<uid>&access_token=<token>&count=50&cursor=0
 * and it parses the body as a JSON object, reading only the array "users" and from each element
 * only the string "name" (the names are then searched among the app's users), e.g.
 * {"users":[{"name":"alice"},{"name":"bob"}]}
 * A body without "users" gives an empty name list; a body that is not JSON makes the app give up.
 */
public class Weibo {
	public static String SERVER = System.getProperty("kaku.server", "http://localhost:8080/") + "weibo/";

	private static Weibo instance;

	private String appKey;
	private String appSecret;
	private String redirectUrl;
	private AccessToken accessToken;

	public static synchronized Weibo getInstance() {
		if (instance == null)
			instance = new Weibo();
		return instance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		this.appKey = appKey;
		this.appSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	/** Completes at once: onComplete gets access_token, expires_in (seconds) and uid. */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		String uid = System.getProperty("kaku.weibo.uid", "1");
		Bundle values = new Bundle();
		values.putString("access_token", "token-" + uid);
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	public void setAccessToken(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Sends params to url (in the query string for GET, as a urlencoded body otherwise) and returns
	 * the body of the answer; an answer other than 2xx or a failed connection is a WeiboException.
	 */
	public String request(Context context, String url, WeiboParameters params, String httpMethod, AccessToken token)
			throws WeiboException {
		try {
			String query = params.encode();
			boolean get = "GET".equals(httpMethod);
			HttpURLConnection conn = (HttpURLConnection) new URL(get && query.length() > 0 ? url + "?" + query : url)
					.openConnection();
			conn.setRequestMethod(httpMethod);
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;)
					buf.write(b, 0, n);
				in.close();
				body = buf.toString("UTF-8");
			}
			conn.disconnect();
			if (code / 100 != 2)
				throw new WeiboException("HTTP " + code + ": " + body);
			return body;
		} catch (IOException e) {
			throw new WeiboException(e);
		}
	}
}
