/*
 * Robolectric tests of single filters on tiny hand-built images. apply turns alternating name and
 * value strings into Params, calls setParams and then processImage with the application context.
 * It returns the same array the filter changed in place. Each expected value is worked by hand
 * from the filter's formula.
 */
package com.lormevan.lomotest.filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.lormevan.lomotest.Filter;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

	private static Image image(int w, int h, int... data) {
		Image img = new Image();
		img.width = w;
		img.height = h;
		img.data = data;
		return img;
	}

	private static int[] apply(Filter f, Image img, String... nameValues) {
		// An odd count of strings drops the last one.
		Param[] params = new Param[nameValues.length / 2];
		for (int i = 0; i < params.length; i++)
			params[i] = new Param(nameValues[2 * i], nameValues[2 * i + 1]);
		f.setParams(params);
		f.processImage(img, RuntimeEnvironment.getApplication(), false);
		return img.data;
	}

	private static int g(int v) {
		return Color.rgb(v, v, v);
	}

	private static int[] filled(int n, int color) {
		int[] data = new int[n];
		Arrays.fill(data, color);
		return data;
	}

	@Test
	public void colorFiltersMapPixels() {
		// Gray is the channel mean with alpha dropped: (10+20+31)/3 = 20, and red gives 85.
		assertArrayEquals(new int[] { g(20), g(85) },
				apply(new GrayFilter(), image(2, 1, Color.argb(128, 10, 20, 31), Color.RED)));
		// Hue -120 wraps red to blue; value 50 moves 0.2 halfway to 1.
		assertArrayEquals(new int[] { Color.BLUE, g(153) },
				apply(new HsvFilter(), image(2, 1, Color.RED, g(51)), "h", "-120", "v", "50"));
		// Gray of (200,100,100) is 130; saturation 100 doubles the distance, clamped at 255.
		assertArrayEquals(new int[] { Color.rgb(255, 70, 70) },
				apply(new HsvFilter(), image(1, 1, Color.rgb(200, 100, 100)), "s", "100"));
		assertArrayEquals(new int[] { Color.rgb(0, 0, 102), Color.rgb(0, 0, 20) },
				apply(new ColorizeHsvFilter(), image(2, 1, Color.WHITE, g(51)), "h", "240", "s", "100", "v", "-60"));
		// Red goes through key point 128->200, blue's falling curve maps 255 to 0, and green has
		// no curve, so it stays 77.
		assertArrayEquals(new int[] { Color.rgb(200, 77, 0) }, apply(new CurveFilter(),
				image(1, 1, Color.rgb(128, 77, 255)), "r", "0,0;128,200;255,255", "b", "0,255;255,0"));
	}

	@Test
	public void nearPixelFiltersClampEdgesAndChannels() {
		int[] sharp = apply(new SharpFilter(), image(3, 3, g(80), g(50), g(50), g(50), g(110), g(50), g(50), g(50), g(50)));
		assertEquals(g(170), sharp[0]);
		assertEquals(g(255), sharp[4]);
		assertEquals(g(0), sharp[8]);
		// Edge clamping makes corner (0,0) read the 90 pixel four times, so 360/9 = 40. The centre
		// sees it once, 90/9 = 10, and the far corner never reaches it, so it gets 0.
		int[] blur = apply(new BlurFilter(), image(3, 3, g(90), 0, 0, 0, 0, 0, 0, 0, 0));
		assertEquals(g(40), blur[0]);
		assertEquals(g(10), blur[4]);
		assertEquals(g(0), blur[8]);
	}

	@Test
	public void vignetteDarkensCornersByStrength() {
		// In 3x3, centre (1,1) gives maxDist2 = 2. An edge pixel at distance squared 1 gives 255 *
		// 0.75 = 191, and a corner at 2 gives 255 * 0.5 = 127 after truncation.
		int[] v = apply(new VignetteFilter(), image(3, 3, filled(9, Color.WHITE)), "strength", "50");
		assertEquals(g(255), v[4]);
		assertEquals(g(191), v[1]);
		assertEquals(g(127), v[0]);
		assertEquals(g(127), v[8]);
	}

	@Test
	public void blendOverlaysAssetScaledByAlpha() {
		// frame.png: an 8 px border of (20,20,20) at alpha 230 around a clear middle; 320x240 doubles it.
		for (String[] alpha : new String[][] { { "255", "43" }, { "128", "149" } }) {
			int[] d = apply(new BlendFilter(), image(320, 240, filled(320 * 240, Color.WHITE)), "image", "frame.png",
					"alpha", alpha[0]);
			// Pixel (2,2) lies in the doubled 16 px border. At alpha 255, k = 230/255 and
			// 255(1-k)+20k gives 43. At 128, the overlay alpha becomes 115, which gives 149,
			// within 2.
			assertEquals(Integer.parseInt(alpha[1]), Color.red(d[2 + 320 * 2]), 2);
			assertEquals(Color.WHITE, d[160 + 320 * 120]);
		}
	}

	@Test
	public void textOverlayDrawsCentredTextAtBaseline() {
		int[] d = apply(new TextOverlayFilter(), image(800, 600, filled(800 * 600, Color.WHITE)), "text", "My Polaroid",
				"text_color", "ff202020", "text_size", "36", "y", "570", "font", "DejaVuSans.ttf");
		int minX = 800, maxX = 0, minY = 600, maxY = 0, solid = 0;
		for (int i = 0; i < d.length; i++)
			if (d[i] != Color.WHITE) {
				minX = Math.min(minX, i % 800);
				maxX = Math.max(maxX, i % 800);
				minY = Math.min(minY, i / 800);
				maxY = Math.max(maxY, i / 800);
				// Only pixels exactly the text colour 0x20 count, so antialiased edge pixels are
				// left out.
				if (d[i] == g(0x20))
					solid++;
			}
		assertTrue(solid > 100);
		assertEquals(400, (minX + maxX) / 2, 10);
		// With y 570 as the baseline, the glyph tops must start 20 to 40 px above it, and
		// descenders may reach up to 14 px below.
		assertTrue(minY + ".." + maxY, minY > 530 && minY < 550 && maxY >= 570 && maxY < 585);
	}
}
