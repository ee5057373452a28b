// Stand-in for the Facebook wall-posting helper, which can't be had here: posts the links as a form to Facebook.graphUrl + "me/feed".
package com.ecs.android.facebook.Sample;

import android.app.Activity;
import android.content.Context;

import com.facebook.android.Facebook;
import com.smsbackupandroid.lib.PostListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FacebookConnector {
	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions) {
	}

	public void postImageOnWall(String imageLink, String pageLink, PostListener listener) throws IOException {
		// The form carries no access token, which the Graph API needs for me/feed, so only a
		// server that ignores tokens, such as GalleryServer here, accepts it.
		byte[] body = ("picture=" + URLEncoder.encode(imageLink, "UTF-8") + "&link=" + URLEncoder.encode(pageLink, "UTF-8")).getBytes("UTF-8");
		HttpURLConnection conn = (HttpURLConnection) new URL(Facebook.graphUrl + "me/feed").openConnection();
		int code;
		try {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			code = conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
		if (code / 100 == 2) {
			listener.OnSuccessfullPost();
		} else {
			listener.OnFailedPost();
		}
	}
}
