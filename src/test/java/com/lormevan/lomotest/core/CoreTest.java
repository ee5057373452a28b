/*
 * Robolectric tests for PhotoPoster and UserNameProvider. The poster test runs a local HttpServer
 * on loopback port 8765 whose /upload handler reads the request and answers with a JSON reply the
 * test chooses. Status 0 must reach the success handler with both links, and status 2 must reach
 * the failure handler with a fixed message. The name test saves both names in settings first and
 * expects the callback at once, with no dialog shown.
 */
package com.lormevan.lomotest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.smsbackupandroid.lib.SettingsHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Runs a PhotoPoster for the file and returns what reached its handlers. */
	private static List<Object> post(File photo) throws InterruptedException {
		// Filled by whichever handler fires; the loop below waits for it.
		final List<Object> results = new ArrayList<Object>();
		PhotoPoster poster = new PhotoPoster(RuntimeEnvironment.getApplication());
		poster.setOnSuccessHandler(new ActionCallback<PhotoResponse>() {
			public void onAction(PhotoResponse r) {
				results.add(r);
			}
		});
		poster.setOnFailedHandler(new ActionCallback<String>() {
			public void onAction(String message) {
				results.add(message);
			}
		});
		poster.execute(new Photo("me@example.com", photo, "shooter", "title", "camera + effect"));
		// Idles the main looper between sleeps so the poster's main-thread callback can run; it
		// gives up after about 20 seconds (200 x 100 ms).
		for (int i = 0; i < 200 && results.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// Each post must reach exactly one handler, exactly once.
		assertEquals(1, results.size());
		return results;
	}

	@Test
	public void photoPosterSucceedsOnlyOnStatusZero() throws Exception {
		// A one-element array lets the lambda read a reply that the test changes between posts.
		final String[] reply = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765), 0);
		server.createContext("/upload", ex -> {
			// Reads the whole upload before answering.
			ex.getRequestBody().readAllBytes();
			byte[] body = reply[0].getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			File photo = tmp.newFile("photo.jpg");
			// Three bytes are enough, since the handler does not check the body.
			Files.write(photo.toPath(), new byte[] { 1, 2, 3 });
			String links = "\"imageUrl\":\"http://g/1.jpg\",\"imagePageUrl\":\"http://g/1.html\"";
			reply[0] = "{\"status\":0," + links + "}";
			PhotoResponse ok = (PhotoResponse) post(photo).get(0);
			assertEquals("http://g/1.jpg", ok.imageLink());
			assertEquals("http://g/1.html", ok.imagePageLink());

			reply[0] = "{\"status\":2,\"message\":\"x\"," + links + "}";
			// Status 2 is a failure even though both links are present.
			assertEquals("Failed to post image", post(photo).get(0));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void userNameProviderUsesSavedNamesWithoutAsking() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Context ctx = RuntimeEnvironment.getApplication();
		SettingsHelper.setString(ctx, "user_name", "me@example.com");
		SettingsHelper.setString(ctx, "screen_name_new", "shooter");
		final List<Pair<String, String>> users = new ArrayList<Pair<String, String>>();
		UserNameProvider provider = new UserNameProvider(activity);
		provider.setUserCallback(new ActionCallback<Pair<String, String>>() {
			public void onAction(Pair<String, String> user) {
				users.add(user);
			}
		});
		// The callback must fire during this call, since the assert right after expects the user.
		provider.getCurrentUser();
		assertEquals(1, users.size());
		assertEquals(Pair.create("me@example.com", "shooter"), users.get(0));
		// Idling first lets a dialog posted to the main looper appear before the null check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
