/*
 * Tests ProcessedImageActivity's buttons and the posting flow. start() writes a 16x16 red JPEG
 * into a temp folder and starts the screen through getIntent. The trash, share, gallery and new
 * buttons are checked through started intents, file existence and finishing. The posting tests
 * choose an account, answer text dialogs with answer(), and use waitFor to let the upload and wall
 * post run off the main thread against GalleryServer. The progress dialog must end dismissed
 * whether the flow succeeds or fails.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.facebook.android.Facebook;
import com.lormevan.R;
import com.smsbackupandroid.lib.SettingsHelper;

import galleryserver.GalleryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProcessedImageActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private File file;

	private ActivityController<ProcessedImageActivity> start() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		file = tmp.newFile("shot.jpg");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = ProcessedImageActivity.getIntent(app, file.getAbsolutePath(), "Polaroid Camera", "Sepia");
		return Robolectric.buildActivity(ProcessedImageActivity.class, intent).setup();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Up to 200 rounds of idling and 100 ms sleeps, about 20 seconds; it returns quietly on
	 * timeout, so callers assert afterwards.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			idle();
			Thread.sleep(100);
		}
	}

	/**
	 * The latest alert's view is its text field; the positive button submits it, and idle runs
	 * whatever the click posts.
	 */
	private static void answer(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void trashDeletesFileAndFinishes() throws Exception {
		ProcessedImageActivity activity = start().get();
		activity.findViewById(R.id.btn_trash).performClick();
		// Trash deletes the file and finishes the screen.
		assertFalse(file.exists());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOffersFileInChooser() throws Exception {
		ProcessedImageActivity activity = start().get();
		activity.findViewById(R.id.btn_sharing).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent whose stream is the file's Uri.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void galleryViewsFile() throws Exception {
		ProcessedImageActivity activity = start().get();
		activity.findViewById(R.id.btn_gallery).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
	}

	@Test
	public void newFinishes() throws Exception {
		ProcessedImageActivity activity = start().get();
		activity.findViewById(R.id.btn_new).performClick();
		assertTrue(activity.isFinishing());
		// New finishes but keeps the file, unlike trash.
		assertTrue(file.exists());
	}

	@Test
	public void rateDialogAfterTenUses() throws Exception {
		ActivityController<ProcessedImageActivity> controller = start();
		// setup counted as start 1, and each loop round adds one start, so the check for uses 9
		// comes before the tenth start and the dialog must appear only after the loop.
		for (int uses = 1; uses < 10; uses++) {
			idle();
			assertNull("shown after " + uses + " uses", ShadowAlertDialog.getLatestAlertDialog());
			// restart() also runs onStart.
			controller.pause().stop().restart().resume();
		}
		idle();
		AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(rate.isShowing());
		assertEquals(app.getString(R.string.rateTitle), shadowOf(rate).getTitle().toString());
	}

	@Test
	public void facebookUploadsPhotoAndPostsLinks() throws Exception {
		// A fixed port, because the photo URL asserted below carries it.
		GalleryServer server = GalleryServer.start(8765, tmp.newFolder("gallery"));
		try {
			AccountManager accounts = AccountManager.get(app);
			// Two Google accounts; clicking item 1 of the chooser picks the second, which is then
			// saved as user_name.
			shadowOf(accounts).addAccount(new Account("first@example.com", "com.google"));
			shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
			ProcessedImageActivity activity = start().get();
			activity.findViewById(R.id.btn_facebook).performClick();
			idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			idle();
			// The first dialog asks for a screen name and the second for the photo title.
			answer("shooter");
			answer("Red square");
			waitFor(() -> !server.posts().isEmpty());

			assertEquals("second@example.com", SettingsHelper.getString(app, "user_name", ""));
			File[] photos = server.photos();
			assertEquals(1, photos.length);
			// The uploaded photo must match the file byte for byte.
			assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(photos[0].toPath()));
			String url = "http://localhost:8765/photos/" + photos[0].getName();
			List<String> posts = server.posts();
			assertEquals(1, posts.size());
			// Exactly one wall post, with picture set to the photo URL and link set to that URL
			// plus .html.
			assertEquals("picture=" + url + "&link=" + url + ".html", posts.get(0));
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.stop();
		}
	}

	@Test
	public void facebookFailuresToastAndDismissProgress() throws Exception {
		// With user and screen name already saved, only the title is asked.
		SettingsHelper.setString(app, "user_name", "first@example.com");
		SettingsHelper.setString(app, "screen_name_new", "shooter");
		ProcessedImageActivity activity = start().get();
		// The gallery stand-in is down: the upload fails.
		activity.findViewById(R.id.btn_facebook).performClick();
		idle();
		answer("Red square");
		// No server is running yet, so the upload fails and the first toast appears.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The upload is stored, but the wall post cannot reach the graph.
		GalleryServer server = GalleryServer.start(8765, tmp.newFolder("gallery"));
		String graphUrl = Facebook.graphUrl;
		// Nothing listens on port 1, so the upload succeeds but the wall post fails and a second
		// toast appears.
		Facebook.graphUrl = "http://localhost:1/graph/";
		try {
			activity.findViewById(R.id.btn_facebook).performClick();
			idle();
			answer("Red square");
			waitFor(() -> ShadowToast.shownToastCount() > 1);
			assertEquals(1, server.photos().length);
			assertEquals(2, ShadowToast.shownToastCount());
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			Facebook.graphUrl = graphUrl;
			server.stop();
		}
	}
}
