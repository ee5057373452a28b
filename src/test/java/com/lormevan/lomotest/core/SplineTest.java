/*
 * Checks that Spline.getSpline hits each key point exactly, and that at each inner key the slope,
 * measured over 4 steps on either side, changes by at most 2.
 */
package com.lormevan.lomotest.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SplineTest {

	@Test
	public void passesThroughKeyPointsWithoutSlopeJumps() {
		int[][] keys = { { 0, 200 }, { 96, 210 }, { 224, 80 }, { 255, 240 } };
		int[] s = Spline.getSpline(keys);
		for (int[] k : keys)
			assertEquals(k[1], s[k[0]]);
		for (int i = 1; i < keys.length - 1; i++) {
			int x = keys[i][0], left = s[x] - s[x - 4], right = s[x + 4] - s[x];
			assertTrue("slope at " + x + ": " + left + " then " + right, Math.abs(right - left) <= 2);
		}
	}
}
