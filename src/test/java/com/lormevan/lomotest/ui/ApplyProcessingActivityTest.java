/*
 * Robolectric tests that run ApplyProcessingActivity end to end on synthetic shots. Each test
 * writes a 400x300 JPEG to the temp path CameraPreviewActivity uses and starts the activity with
 * the intent from ApplyProcessingActivity.getIntent. It then idles the main looper until
 * ProcessedImageActivity is started. The result intent's extras give the camera and processing
 * names and the processed file, which is loaded back to check its size and pixels. The unfiltered
 * preview, the first child of the container, shows the crop or series layout before any filter is
 * applied. The @Before picker launch runs ahead of every start call.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lormevan.R;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplyProcessingActivityTest {
	/**
	 * Temp file 0 is where CameraPreviewActivity writes the first shot, so the processing reads
	 * whatever writeShot stores here; the series test fills temp files 0 to 3 itself.
	 */
	private static final String SHOT = CameraPreviewActivity.getTempFile(0);

	/** A 400x300 camera shot: background, with rects in another colour. */
	private static void writeShot(String file, int background, int color, Rect... rects) throws Exception {
		Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shot.eraseColor(background);
		Paint paint = new Paint();
		paint.setColor(color);
		// Each rect gets its own Canvas over the same bitmap; Android rects exclude their right
		// and bottom edges, so Rect(50, 0, 350, 300) paints columns 50 to 349.
		for (Rect rect : rects)
			new Canvas(shot).drawRect(rect, paint);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 95 is lossy, so colours come back only approximately, which is why
			// the pixel checks below use tolerances.
			shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** The camera picker reads the presets, as the app starts. */
	@Before
	public void startPicker() {
		Robolectric.buildActivity(CameraActivity.class).setup();
	}

	/** Started as CameraPreviewActivity starts it. */
	private static ApplyProcessingActivity start(int camera, int processing) {
		Intent intent = ApplyProcessingActivity.getIntent(RuntimeEnvironment.getApplication(), SHOT, camera, processing);
		return Robolectric.buildActivity(ApplyProcessingActivity.class, intent).setup().get();
	}

	/** Waits for the processing task, returns the result screen's intent. */
	private static Intent result(ApplyProcessingActivity activity) throws InterruptedException {
		// Polls at most 400 times with 50 ms sleeps, about 20 seconds, idling the main looper so
		// work posted back from the background task runs; peek leaves the intent in place for the
		// get below.
		for (int i = 0; i < 400 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertNotNull("no result screen", next);
		assertEquals(ProcessedImageActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static Bitmap picture(Intent next) {
		return Utils.loadBitmap(new File(next.getStringExtra("processed_file")), false);
	}

	/** The half-size preview of the scaled picture before the filters. */
	private static Bitmap unfiltered(ApplyProcessingActivity activity) {
		// Relies on the preview ImageView being the container's first child.
		ImageView view = (ImageView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int luma(int c) {
		// Unweighted mean of the three channels, 0 to 255; pure red gives 255 / 3 = 85.
		return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
	}

	@Test
	public void shotBecomesFilteredPictureOfCameraSize() throws Exception {
		// Lomo Camera with Cross: 800x600, the camera's vignette darkens the corners
		writeShot(SHOT, Color.GRAY, Color.GRAY);
		// Camera 0 with processing 0; the extras must name them Lomo Camera and Cross.
		Intent next = result(start(0, 0));
		assertEquals("Lomo Camera", next.getStringExtra("camera_name"));
		assertEquals("Cross", next.getStringExtra("processing_name"));
		Bitmap picture = picture(next);
		// The 400x300 shot comes out doubled, at 800x600.
		assertEquals(800, picture.getWidth());
		assertEquals(600, picture.getHeight());
		// Corner pixel (2, 2) must be less than half as bright as the centre (400, 300), which is
		// the vignette.
		assertTrue(luma(picture.getPixel(2, 2)) < luma(picture.getPixel(400, 300)) / 2);

		// Holga Camera (square) with B&W: the central square of the shot, 600x600, turned grey
		writeShot(SHOT, Color.BLUE, Color.RED, new Rect(50, 0, 350, 300));
		ApplyProcessingActivity activity = start(4, 2);
		picture = picture(result(activity));
		assertEquals(600, picture.getWidth());
		assertEquals(600, picture.getHeight());
		// The half-size preview of the 600x600 square is 300 wide, so x 3 maps to about shot
		// column 53, inside the red rect; a crop that kept the blue margin would fail here.
		assertColor(Color.RED, unfiltered(activity).getPixel(3, 150));
		int c = picture.getPixel(300, 300);
		// B&W output must be grey: each pair of channels within 6 of each other.
		assertEquals(Color.red(c), Color.green(c), 6);
		assertEquals(Color.green(c), Color.blue(c), 6);
	}

	@Test
	public void polaroidAsksForTitleAndDrawsIt() throws Exception {
		// An all-white shot, so any dark pixels in the title band come only from drawn text.
		writeShot(SHOT, Color.WHITE, Color.WHITE);
		Bitmap titled = polaroid("WWWWWWWWWWWWWWWWWWWWWWWWW");
		Bitmap plain = polaroid("");
		// the title's baseline is at y 570, drawn in the preset's dark grey
		int dark = 0;
		// Samples x 100 to 498 in steps of 2 over rows 545 to 574, 200 x 30 = 6000 pixels; the
		// titled picture needs more than 100 dark ones, while the untitled one must be bright
		// everywhere.
		for (int x = 100; x < 500; x += 2)
			for (int y = 545; y < 575; y++) {
				if (luma(titled.getPixel(x, y)) < 100)
					dark++;
				assertTrue(luma(plain.getPixel(x, y)) > 180);
			}
		assertTrue(dark > 100);
	}

	private static Bitmap polaroid(String title) throws Exception {
		ApplyProcessingActivity activity = start(3, 0);
		ViewGroup form = (ViewGroup) activity.findViewById(R.id.container);
		EditText edit = null;
		Button apply = null;
		// Finds the title field and the apply button by type; if several match, the last of each
		// wins.
		for (int i = 0; i < form.getChildCount(); i++) {
			View child = form.getChildAt(i);
			if (child instanceof EditText)
				edit = (EditText) child;
			else if (child instanceof Button)
				apply = (Button) child;
		}
		edit.setText(title);
		// Twenty-five characters were typed but at most 20 may remain, so the field must cap the
		// title.
		assertTrue(edit.length() <= 20);
		// The processing waits for this click, and result() then polls for the finished picture.
		apply.performClick();
		return picture(result(activity));
	}

	@Test
	public void seriesComposesCentralStripsOfShots() throws Exception {
		int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
		// each shot has its colour only in its central quarter column and central quarter row
		for (int i = 0; i < 4; i++)
			writeShot(CameraPreviewActivity.getTempFile(i), Color.BLACK, colors[i],
					new Rect(150, 0, 250, 300), new Rect(0, 112, 400, 187));
		// Action Snap Camera: columns left to right; Super Sampler Camera: rows top to bottom
		Bitmap vertical = unfiltered(startAndWait(7));
		Bitmap horizontal = unfiltered(startAndWait(8));
		// One sample per strip: 25, 100, 200 and 275 fall in the four 75-pixel quarters of a
		// 300-pixel edge, so strip i must show shot i's colour.
		int[] at = { 25, 100, 200, 275 };
		for (int i = 0; i < 4; i++) {
			assertColor(colors[i], vertical.getPixel(at[i], 50));
			assertColor(colors[i], horizontal.getPixel(50, at[i]));
		}
	}

	private static ApplyProcessingActivity startAndWait(int camera) throws InterruptedException {
		// Waits for the result so the unfiltered preview is in place before it is read.
		ApplyProcessingActivity activity = start(camera, 0);
		result(activity);
		return activity;
	}

	/**
	 * Each channel may differ by up to 60, enough for JPEG and filter drift; the failure message
	 * shows the actual pixel in hex.
	 */
	private static void assertColor(int expected, int actual) {
		String message = Integer.toHexString(actual);
		assertEquals(message, Color.red(expected), Color.red(actual), 60);
		assertEquals(message, Color.green(expected), Color.green(actual), 60);
		assertEquals(message, Color.blue(expected), Color.blue(actual), 60);
	}
}
