/*
 * Unit tests for three small UI pieces: Processing.getPresetIndex, SelectControl cycling, and
 * GalleryItemSelectedListener arrow visibility. The callbacks of the last two append to the shared
 * reported list, which is then compared with the expected sequence.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import com.lormevan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Integer> reported = new ArrayList<Integer>();

	@Test
	public void presetIndexPutsEffectsAfterCameras() {
		// Effect i gets preset index 9 + i, after the nine cameras: 0 gives 9 and 11 gives 20.
		assertEquals(9, Processing.getPresetIndex(0));
		assertEquals(20, Processing.getPresetIndex(11));
	}

	@Test
	public void selectControlCyclesThroughIdsAndWraps() {
		SelectControl control = new SelectControl(context);
		control.init(new SelectControl.ChangedHandler() {
			@Override
			public void onChanged(int payload) {
				reported.add(payload);
			}
		}, new int[] { R.drawable.proc1, R.drawable.proc2, R.drawable.proc3 }, new int[] { 10, 20, 30 }, 20);
		for (int i = 0; i < 3; i++) {
			control.getChildAt(0).performClick();
		}
		// Three clicks from 20 report 30, 10 and 20 in that order.
		assertEquals(List.of(30, 10, 20), reported);
	}

	@Test
	public void arrowsHideAtTheEndsAndOnNothingSelected() {
		View left = new View(context);
		View right = new View(context);
		// A three-item adapter, initial index -1, and two null arguments.
		GalleryItemSelectedListener listener = new GalleryItemSelectedListener(left, right, null, null,
				new ImageAdapter(context, new int[3]), new int[3], -1, new GalleryItemSelectedListener.ItemSelectedCallback() {
			@Override
			public void setSelectedIndex(int index) {
				reported.add(index);
			}
		});
		// Nothing selected hides both arrows and reports -1.
		listener.onNothingSelected(null);
		assertArrows(View.INVISIBLE, View.INVISIBLE, left, right);
		// Position 0 hides the left arrow, the last position (2) hides the right one, and a middle
		// position shows both.
		listener.onItemSelected(null, null, 0, 0);
		assertArrows(View.INVISIBLE, View.VISIBLE, left, right);
		listener.onItemSelected(null, null, 2, 0);
		assertArrows(View.VISIBLE, View.INVISIBLE, left, right);
		listener.onItemSelected(null, null, 1, 0);
		assertArrows(View.VISIBLE, View.VISIBLE, left, right);
		listener.onNothingSelected(null);
		assertArrows(View.INVISIBLE, View.INVISIBLE, left, right);
		assertEquals(List.of(-1, 0, 2, 1, -1), reported);
	}

	private static void assertArrows(int leftVisibility, int rightVisibility, View left, View right) {
		assertEquals(leftVisibility, left.getVisibility());
		assertEquals(rightVisibility, right.getVisibility());
	}
}
