/*
 * Tests CameraActivity, the screen the launcher opens. launch() checks that the package's launch
 * intent targets it, builds it and idles the looper. pickCamera steps through the gallery with the
 * right arrow, and choose returns the intent the Choose button starts. The album tests point the
 * static Facebook.graphUrl at a local GalleryServer or at a bare socket, launch twice, and read
 * the outcome from shown dialogs or from ExceptionHandler log entries. graphUrl is restored in
 * finally blocks because it is static and shared with the other tests.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.facebook.android.Facebook;
import com.lormevan.R;
import com.lormevan.lomotest.core.HttpRequest;

import galleryserver.GalleryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static CameraActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
		// setup() runs create, start and resume; the idle call then runs work posted during them.
		CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Selects the camera at position through the picker's first item and its right arrow. */
	static CameraActivity pickCamera(int position) {
		CameraActivity activity = launch();
		((Gallery) activity.findViewById(R.id.gallery)).setSelection(0, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < position; i++) {
			activity.findViewById(R.id.right_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** The intent the picker's Choose button starts. */
	static Intent choose(CameraActivity activity) {
		activity.findViewById(R.id.btn_choose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the started intent; it is null if Choose started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherOpensCameraPicker() {
		CameraActivity activity = pickCamera(2);
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		// Nine cameras, and the adapter count must agree with the static count.
		assertEquals(9, gallery.getAdapter().getCount());
		assertEquals(9, CameraActivity.getCamerasCount());

		Intent next = choose(activity);
		assertEquals(ProcessingScrollActivity.class.getName(), next.getComponent().getClassName());
		// The chosen position travels in the intent and is read back with the same helper the app
		// uses.
		assertEquals(2, CameraActivity.getPosition(next));
	}

	@Test
	public void descriptionShowsSelectedCameraAndClosesOnClick() {
		CameraActivity activity = pickCamera(3);
		activity.findViewById(R.id.btn_description).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View description = dialog.findViewById(R.id.dlgDescription);
		// The dialog's background must come from the description drawable of camera 3, the one
		// selected.
		assertEquals(CameraActivity.descriptions[3], shadowOf(description.getBackground()).getCreatedFromResId());
		description.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	/** Launches the picker twice against a gallery stand-in holding the given photos. */
	private List<Dialog> launchTwice(Bitmap... photos) throws Exception {
		// Port 0 lets the server take a free port, read back with port(); the current graphUrl is
		// saved so it can be restored.
		GalleryServer server = GalleryServer.start(0, tmp.newFolder("gallery"));
		String graphUrl = Facebook.graphUrl;
		try {
			for (Bitmap photo : photos) {
				File jpeg = tmp.newFile();
				// Each photo is written as a JPEG and posted to /upload as file field
				// uploadedfile, with four text fields.
				FileOutputStream out = new FileOutputStream(jpeg);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				Hashtable<String, String> fields = new Hashtable<String, String>();
				fields.put("useremail", "a@b.c");
				fields.put("username", "a");
				fields.put("photoname", "p");
				fields.put("photodescription", "d");
				Hashtable<String, File> files = new Hashtable<String, File>();
				files.put("uploadedfile", jpeg);
				HttpRequest.post("http://localhost:" + server.port() + "/upload", fields, files);
			}
			Facebook.graphUrl = "http://localhost:" + server.port() + "/graph/";
			// Two launches: per the tests below, the first shows the new-cameras dialog and the
			// later one shows the album photo.
			launch();
			launch();
			// the album is fetched off the UI thread: wait for its dialog or its failure
			ProcessedImageActivityTest.waitFor(() -> ShadowDialog.getShownDialogs().size() > 1 || albumFailed());
		} finally {
			Facebook.graphUrl = graphUrl;
			server.stop();
		}
		return ShadowDialog.getShownDialogs();
	}

	private static boolean albumFailed() {
		// A failed album fetch is recognised only by a log message under tag ExceptionHandler
		// starting with FailedShowFacebookImage.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExceptionHandler"))
			if (item.msg.startsWith("FailedShowFacebookImage"))
				return true;
		return false;
	}

	@Test
	public void newCamerasOnFirstLaunchAlbumPhotoOnLater() throws Exception {
		// The odd 37x23 size shows that the dialog's bitmap is the uploaded photo.
		List<Dialog> shown = launchTwice(Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888));
		assertEquals(2, shown.size());
		Dialog newCameras = shown.get(0);
		newCameras.findViewById(R.id.btnClose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(newCameras.isShowing());
		Dialog photo = shown.get(1);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.random_image)).getDrawable()).getBitmap();
		assertEquals(37, bitmap.getWidth());
		assertEquals(23, bitmap.getHeight());
	}

	@Test
	public void emptyAlbumShowsNoPhotoDialog() throws Exception {
		// With no photos, only the first launch's dialog appears.
		List<Dialog> shown = launchTwice();
		assertEquals(1, shown.size());
		assertNotNull(shown.get(0).findViewById(R.id.btnClose));
	}

	@Test
	public void laterLaunchDoesNotWaitForTheAlbum() throws Exception {
		// A bare socket on a free port that accepts one connection and never answers.
		ServerSocket graph = new ServerSocket(0);
		CountDownLatch launched = new CountDownLatch(1);
		AtomicBoolean waited = new AtomicBoolean();
		// a graph that answers nothing until the second launch has returned
		Thread server = new Thread(() -> {
			try (Socket client = graph.accept()) {
				// waited is true only when the two launches have not returned within 10 seconds,
				// that is, when launch blocked on the album request.
				waited.set(!launched.await(10, TimeUnit.SECONDS));
				// Closing the socket makes the pending album request fail, which produces the log
				// entry awaited below.
				graph.close();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		server.start();
		String graphUrl = Facebook.graphUrl;
		try {
			Facebook.graphUrl = "http://localhost:" + graph.getLocalPort() + "/graph/";
			launch();
			launch();
			launched.countDown();
			// join makes sure waited has been set before it is read.
			server.join();
			assertFalse(waited.get());
			ProcessedImageActivityTest.waitFor(CameraActivityTest::albumFailed);
		} finally {
			Facebook.graphUrl = graphUrl;
			graph.close();
		}
	}
}
