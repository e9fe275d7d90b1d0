// Stand-in for the Weibo SDK (com.weibo.net), which cannot be had here: only the members that the
// app calls, written from its callers.
package com.weibo.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The parameters of an API request, in the order added. */
public class WeiboParameters {
	private final List<String[]> pairs = new ArrayList<String[]>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		pairs.add(new String[] { key, value });
	}

	/** k=v&k=v, URL-encoded in UTF-8. */
	String encode() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] pair : pairs) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(pair[0], "UTF-8")).append('=')
						.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
