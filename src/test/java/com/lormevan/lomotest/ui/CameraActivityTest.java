package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;

import com.lormevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void launcherOpensCameraPicker() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		CameraActivity activity = (CameraActivity) Robolectric.buildActivity(CameraActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CameraActivity.class.getName(), launch.getComponent().getClassName());
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		assertEquals(9, gallery.getAdapter().getCount());
		assertEquals(9, CameraActivity.getCamerasCount());
	}
}
