// Stand-in for the Facebook Android SDK, which can't be had here: graph reads are plain GETs against graphUrl (the local gallery server).
package com.facebook.android;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Facebook {
	public static String graphUrl = "http://localhost:8765/graph/";

	public Facebook(String appId) {
	}

	/**
	 * This is a plain GET with no access token, unlike the SDK's request, which adds the session's
	 * token.
	 */
	public String request(String graphPath) throws MalformedURLException, IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(graphUrl + graphPath).openConnection();
		try {
			InputStream in = conn.getInputStream();
			try {
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
