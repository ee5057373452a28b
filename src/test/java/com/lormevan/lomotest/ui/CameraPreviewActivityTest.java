/*
 * Tests CameraPreviewActivity with the device camera replaced by JpegCamera, whose takePicture
 * hands a real 40x30 red JPEG straight to the jpeg callback. start() builds the intent with a
 * camera position and effect 5. surface() finds the Preview in preview_container and calls
 * surfaceCreated and surfaceChanged at 800x480, because the tests drive the camera through those
 * calls. The tests then check the container's children (preview, frame bars, flash control), the
 * camera parameters, the four temp shot files and the intent handed to ApplyProcessingActivity.
 * The flash choice persists through SettingsHelper under flash_mode.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormevan.R;
import com.smsbackupandroid.lib.SettingsHelper;
import com.smsbackupandroid.lib.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPreviewActivityTest.JpegCamera.class)
public class CameraPreviewActivityTest {
	/**
	 * MATCH_PARENT, the value a frame bar's stretched dimension must have.
	 */
	private static final int FILL = ViewGroup.LayoutParams.MATCH_PARENT;

	/** The device's camera: every shot is a real 40x30 JPEG. */
	@Implements(android.hardware.Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * The real Camera this shadow belongs to, passed back to onPictureTaken.
		 */
		@RealObject
		private android.hardware.Camera camera;

		@Implementation
		protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
			// Shutter and raw callbacks are never called, and the jpeg callback runs
			// synchronously, so a whole series finishes inside the focus callback.
			Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}

	/** The camera picker reads the presets, as the app starts. */
	@Before
	public void startPicker() {
		Robolectric.buildActivity(CameraActivity.class).setup();
	}

	/** Starts the screen with the intent ProcessingScrollActivity builds, effect 5. */
	private static CameraPreviewActivity start(int cameraPosition) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraPreviewActivity.class);
		// Positions are stored with the same static helpers the screens read them with.
		CameraActivity.setPosition(intent, cameraPosition);
		ProcessingScrollActivity.setPosition(intent, 5);
		return Robolectric.buildActivity(CameraPreviewActivity.class, intent).setup().get();
	}

	private static ViewGroup container(CameraPreviewActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.preview_container);
	}

	/** Does what the system does once the preview's surface exists: 800x480, landscape. */
	private static Preview surface(CameraPreviewActivity activity) {
		ViewGroup container = container(activity);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i) instanceof Preview) {
				Preview preview = (Preview) container.getChildAt(i);
				preview.surfaceCreated(preview.getHolder());
				preview.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 800, 480);
				return preview;
			}
		}
		throw new AssertionError("no Preview in preview_container");
	}

	@Test
	public void flashControlCyclesAndKeepsChoice() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Saved choice 3; the loop below shows that 1, 2 and 3 mean auto, on and off.
		SettingsHelper.setInt(ctx, "flash_mode", 3);
		CameraPreviewActivity activity = start(0);
		ViewGroup container = container(activity);
		// Before the surface exists, the preview is the only child; the flash control is added
		// later.
		assertEquals(1, container.getChildCount());
		Preview preview = surface(activity);
		// the saved choice (off) is set on the camera when it is ready
		assertEquals("off", preview.mCamera.getParameters().getFlashMode());
		// The flash control is the container's last child.
		SelectControl flash = (SelectControl) container.getChildAt(container.getChildCount() - 1);
		String[] modes = { "auto", "on", "off" };
		// Each click advances and wraps: saved 3 (off) goes to 1 (auto), then 2 (on), then 3
		// (off), with the camera and the setting updated each time.
		for (int i = 0; i < modes.length; i++) {
			flash.getChildAt(0).performClick();
			assertEquals(modes[i], preview.mCamera.getParameters().getFlashMode());
			assertEquals(i + 1, SettingsHelper.getInt(ctx, "flash_mode", 0));
		}
	}

	@Test
	public void squareCameraGetsFrameForItsSeries() {
		// Robolectric's camera offers 4:3 preview sizes: an 800x480 surface gets 640x480.
		assertFrame(start(7), (640 - 640 / 4) / 2 - 10, FILL, Gravity.TOP | Gravity.RIGHT);
		assertFrame(start(8), FILL, (480 - 480 / 4) / 2 - 10, Gravity.BOTTOM);
		assertFrame(start(4), 640 / 2 - 480 / 2, FILL, Gravity.TOP | Gravity.RIGHT);
		CameraPreviewActivity plain = start(0);
		surface(plain);
		// A plain camera gets no bars: only the preview and the flash control.
		assertEquals(2, container(plain).getChildCount());
	}

	private static void assertFrame(CameraPreviewActivity activity, int width, int height, int secondGravity) {
		Preview preview = surface(activity);
		// A second surface change must replace the bars, not add more, so the count stays 4.
		preview.surfaceChanged(preview.getHolder(), PixelFormat.OPAQUE, 800, 480);
		ViewGroup container = container(activity);
		// preview, two bars (a second change replaces them), flash control
		assertEquals(4, container.getChildCount());
		for (int i = 1; i <= 2; i++) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
			assertEquals(width, lp.width);
			assertEquals(height, lp.height);
			// Only the second bar's gravity is checked.
			if (i == 2)
				assertEquals(secondGravity, lp.gravity);
		}
	}

	@Test
	public void shutterTakesSeriesAndHandsLastShotOn() throws IOException {
		for (int i = 0; i < 4; i++)
			new File(CameraPreviewActivity.getTempFile(i)).delete();
		CameraPreviewActivity activity = start(7);
		Preview preview = surface(activity);
		// The JpegCamera shadow of the camera the preview opened.
		JpegCamera camera = (JpegCamera) Shadow.extract(preview.mCamera);
		activity.findViewById(R.id.btn_take_shot).performClick();
		// the camera is in focus mode auto: the series waits for the focus
		assertTrue(camera.hasRequestedAutoFocus());
		// No shot is taken before the focus callback arrives.
		assertFalse(new File(CameraPreviewActivity.getTempFile(0)).exists());
		// Reporting focus success runs the whole four-shot series synchronously.
		camera.invokeAutoFocusCallback(true, preview.mCamera);
		// each shot's file is closed once written
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().startsWith("/sdcard/temp"));
		for (int i = 0; i < 4; i++) {
			// All four files exist and decode at width 40, the JpegCamera picture.
			Bitmap shot = Utils.loadBitmap(new File(CameraPreviewActivity.getTempFile(i)), false);
			assertEquals(40, shot.getWidth());
		}
		// The camera is released once the series ends.
		assertTrue(camera.isReleased());
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApplyProcessingActivity.class.getName(), next.getComponent().getClassName());
		// The last shot, temp file 3, is handed on together with camera 7 and effect 5.
		assertEquals("/sdcard/temp3.jpg", next.getStringExtra("file_name"));
		assertEquals(7, next.getIntExtra("camera_position", -1));
		assertEquals(5, next.getIntExtra("processing_position", -1));
	}

	@Test
	public void shotThatGoesWrongLeavesShutterWorking() {
		for (int i = 0; i < 4; i++)
			new File(CameraPreviewActivity.getTempFile(i)).delete();
		CameraPreviewActivity activity = start(7);
		Preview preview = surface(activity);
		// the surface goes away while the camera focuses, and comes back
		activity.findViewById(R.id.btn_take_shot).performClick();
		// The surface goes away mid-focus, and surface() then creates it again.
		preview.surfaceDestroyed(preview.getHolder());
		surface(activity);
		// The shadow is taken after the surface returns, from the camera the preview then holds.
		JpegCamera camera = (JpegCamera) Shadow.extract(preview.mCamera);
		activity.findViewById(R.id.btn_take_shot).performClick();
		assertTrue(camera.hasRequestedAutoFocus());

		// the third shot can't be written: the series stops and nothing is handed on
		File blocked = new File(CameraPreviewActivity.getTempFile(2));
		// A directory at the third shot's path makes writing that file fail.
		blocked.mkdir();
		try {
			camera.invokeAutoFocusCallback(true, preview.mCamera);
			// The fourth shot is never written and no next screen is started.
			assertFalse(new File(CameraPreviewActivity.getTempFile(3)).exists());
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			// Removed in finally so the retry below, and later tests, can write temp file 2.
			blocked.delete();
		}
		// After the failed series, the shutter and focus still work and a full series hands on
		// temp file 3.
		activity.findViewById(R.id.btn_take_shot).performClick();
		camera.invokeAutoFocusCallback(true, preview.mCamera);
		assertEquals("/sdcard/temp3.jpg", shadowOf(activity).getNextStartedActivity().getStringExtra("file_name"));
	}
}
