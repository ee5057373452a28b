/*
 * Writes an 800x600 solid red JPEG to the sample path, starts ChoosePresetActivity and checks the
 * order of its preset buttons. Clicking the B&W button must start ApplyPresetActivity, and that
 * activity's setup must write the output file. The output must keep the sample's size and be gray
 * at the two corners and the centre.
 */
package com.lormevan.lomotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.lormevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChoosePresetActivityTest {

	@Test
	public void presetButtonAppliesPresetToSample() throws Exception {
		File sample = new File("/sdcard/sample.jpg"), out = new File("/sdcard/sample_out.jpg");
		Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(200, 40, 40));
		FileOutputStream fos = new FileOutputStream(sample);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		fos.close();
		// Deleted first, so the later exists check proves that this run wrote the file.
		out.delete();

		ChoosePresetActivity activity = Robolectric.buildActivity(ChoosePresetActivity.class).setup().get();
		ViewGroup cont = activity.findViewById(R.id.container);
		List<String> names = new ArrayList<String>();
		Button bw = null;
		// Only Button children are counted, so other views in the container do not shift the
		// indexes.
		for (int i = 0; i < cont.getChildCount(); i++)
			if (cont.getChildAt(i) instanceof Button) {
				Button b = (Button) cont.getChildAt(i);
				names.add(b.getText().toString());
				if (names.get(names.size() - 1).equals("B&W"))
					bw = b;
			}
		assertEquals(21, names.size());
		assertEquals("Lomo Camera", names.get(0));
		assertEquals(11, names.indexOf("B&W"));
		assertEquals("Frame", names.get(20));

		bw.performClick();
		// Runs work posted to the main thread, so the click's startActivity is recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ApplyPresetActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ApplyPresetActivity.class, next).setup();

		assertTrue(out.exists());
		Bitmap res = BitmapFactory.decodeFile(out.getPath());
		assertEquals(800, res.getWidth());
		assertEquals(600, res.getHeight());
		for (int[] p : new int[][] { { 0, 0 }, { 400, 300 }, { 799, 599 } }) {
			int c = res.getPixel(p[0], p[1]);
			// Channels within 3 of each other count as gray to allow for JPEG error; the 40..140
			// band holds the channel mean of (200,40,40), which is 93.
			assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.green(c)) <= 3
					&& Math.abs(Color.green(c) - Color.blue(c)) <= 3 && Color.red(c) > 40 && Color.red(c) < 140);
		}
	}
}
