/*
 * Robolectric tests that both effect screens start CameraPreviewActivity carrying the camera
 * position they were given and the effect picked. The paged screen is driven through touchCell,
 * which turns a column and row into a touch point and then clicks whatever that touch selected;
 * the grid screen is clicked by position. The main looper is idled after each step so layout and
 * posted starts run before the started intent is read.
 */
package com.lormevan.lomotest.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.lormevan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProcessingScreensTest {

	/** Touches the cell at column x, row y of the effect page shown, clicks it and returns the started intent. */
	private static Intent touchCell(ProcessingScrollActivity activity, int x, int y) {
		AdapterView<?> gallery = (AdapterView<?>) activity.findViewById(R.id.gallery);
		// The page is split into three columns over the full width and two rows over the height
		// left after the choose panel; with a 480-pixel width, column 1 is touched at 160 + 80 =
		// 240.
		int cellWidth = gallery.getWidth() / 3;
		int cellHeight = (gallery.getHeight() - activity.findViewById(R.id.chooseProcessingPanel).getHeight()) / 2;
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * cellWidth + cellWidth / 2, y * cellHeight + cellHeight / 2, 0);
		gallery.dispatchTouchEvent(down);
		down.recycle();
		// The click goes to the item the touch selected, so the asserted effect depends on the
		// touch landing in the right cell.
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void effectPageTouchStartsPreviewWithCameraAndEffect() {
		Intent intent = CameraActivityTest.choose(CameraActivityTest.pickCamera(5));
		ActivityController<ProcessingScrollActivity> controller = Robolectric.buildActivity(ProcessingScrollActivity.class, intent).setup();
		// The window is laid out on the looper after setup's focus change; focus it again on the real size, as a device does.
		shadowOf(Looper.getMainLooper()).idle();
		ProcessingScrollActivity activity = controller.windowFocusChanged(true).get();

		// The expected numbers fit six effects a page, row by row: cell (1,1) on the first page is
		// 1 * 3 + 1 = 4, and after one right move cell (2,0) is 6 + 0 * 3 + 2 = 8.
		Intent next = touchCell(activity, 1, 1);
		assertEquals(5, CameraActivity.getPosition(next));
		assertEquals(4, ProcessingScrollActivity.getPosition(next));

		// The looper is idled so the page change has settled before touchCell measures and touches
		// the cells again.
		activity.findViewById(R.id.right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		next = touchCell(activity, 2, 0);
		assertEquals(5, CameraActivity.getPosition(next));
		assertEquals(8, ProcessingScrollActivity.getPosition(next));
	}

	@Test
	public void effectGridClickStartsPreviewWithCameraAndEffect() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProcessingActivity.class);
		CameraActivity.setPosition(intent, 4);
		ProcessingActivity activity = Robolectric.buildActivity(ProcessingActivity.class, intent).setup().get();
		// Idling lets the grid lay out its children first; without it getChildAt(3) could be null.
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.gridview);
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CameraPreviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(4, CameraActivity.getPosition(next));
		assertEquals(3, ProcessingActivity.getPosition(next));
	}
}
