/*
 * Checks PresetParser through the shared FilterFactory. It covers which fields take defaults when
 * absent, and that an unknown filter type fails with its name in the message. It also covers how
 * free-photo uses of paid presets are counted in settings under the preset name, and the picture
 * count and layout read from the bundled preset.json.
 */
package com.lormevan.lomotest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Color;

import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.AssetsAdapter;
import com.smsbackupandroid.lib.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private static Preset[] parse(String json) throws Exception {
		return new PresetParser(FilterFactory.getInstance()).parse(json);
	}

	@Test
	public void parserDefaultsPaidFieldsAndUnknownFilter() throws Exception {
		// Keys are unquoted and strings single-quoted, so the parser must accept this lenient
		// JSON.
		Preset[] p = parse("[{name:'Free',product_id:'x',free_photos:2,filters:[]},"
				+ "{name:'Paid',zIndex:3,square:true,paid:true,product_id:'p1',filters:[]}]");
		assertEquals(1, p[0].getZIndex());
		assertFalse(p[0].getSquare());
		assertFalse(p[0].isPaid());
		// The unpaid preset's product_id 'x' is not kept, so it reads back empty.
		assertEquals("", p[0].getProductId());
		assertEquals(3, p[1].getZIndex());
		assertTrue(p[1].getSquare());
		assertTrue(p[1].isPaid());
		assertEquals("p1", p[1].getProductId());
		try {
			parse("[{name:'Bad',filters:[{type:'nosuch',params:[]}]}]");
			fail("unknown filter type parsed");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
		}
	}

	@Test
	public void paidPresetCountsFreePhotosUpToLimit() throws Exception {
		// isPurchased is always true, so a paid preset keeps its free photos; only the count moves.
		Preset[] p = parse("[{name:'Trial',paid:true,free_photos:2,filters:[{type:'gray',params:[]}]},"
				+ "{name:'NoLimit',paid:true,filters:[]},{name:'Free',free_photos:2,filters:[]}]");
		// Three passes over all presets: Trial's counter stops at its free_photos limit of 2,
		// while NoLimit, with no limit, and the unpaid Free preset store none.
		for (int i = 0; i < 3; i++)
			for (Preset preset : p) {
				Image img = new Image();
				img.width = img.height = 1;
				img.data = new int[] { Color.RED };
				preset.processImage(img, ctx, false, null);
				if (preset == p[0])
					assertEquals(Color.rgb(85, 85, 85), img.data[0]);
			}
		assertEquals(2, SettingsHelper.getInt(ctx, "Trial", 0));
		assertTrue(p[0].hasFreePhotos(ctx));
		assertEquals(0, SettingsHelper.getInt(ctx, "NoLimit", 0));
		assertEquals(0, SettingsHelper.getInt(ctx, "Free", 0));
	}

	@Test
	public void picturesCountAndComposeTypeFromParams() throws Exception {
		// Indexes follow the order of presets in the bundled asset; presets 7 and 8 both take four
		// shots but lay them out in different directions.
		Preset[] p = parse(AssetsAdapter.getAsset(ctx, "preset.json"));
		assertEquals("Lomo Camera", p[0].getName());
		assertEquals(1, p[0].getPicturesCount());
		assertTrue(p[0].isVertical());
		assertEquals("Action Snap Camera", p[7].getName());
		assertEquals(4, p[7].getPicturesCount());
		assertTrue(p[7].isVertical());
		assertEquals(4, p[8].getPicturesCount());
		assertFalse(p[8].isVertical());
	}
}
