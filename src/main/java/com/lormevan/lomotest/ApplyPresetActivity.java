/*
 * Shows one preset applied to one image file and saves the result. getIntent packs the input file
 * as the intent's data URI, the output path as a string extra and the preset as a serializable
 * extra. onCreate reads them back in the same form. It loads the bitmap, runs the preset's filters
 * on a mutable copy, shows the result in the "modified" view and writes it as a JPEG to the output
 * file.
 */
package com.lormevan.lomotest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.lormevan.R;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.Utils;

import java.io.File;

public class ApplyPresetActivity extends Activity {
	private static final String OUT_FILE = "out_file";
	private static final String PRESET = "preset";

	/**
	 * The preset travels as a Serializable extra, so every object it holds must serialize too.
	 */
	public static Intent getIntent(Context ctx, File inFile, File outFile,
			Preset preset) {
		Intent i = new Intent(ctx, ApplyPresetActivity.class);
		Uri inputUri = Uri.fromFile(inFile);
		i.setData(inputUri);
		i.putExtra(OUT_FILE, outFile.getPath());
		i.putExtra(PRESET, preset);
		return i;
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.preview);

			Intent i = getIntent();
			Uri filePath = i.getData();
			File outFile = new File(i.getStringExtra(OUT_FILE));
			Preset preset = (Preset) i.getSerializableExtra(PRESET);

			Bitmap bitmap = Utils.loadBitmap(new File(filePath.getPath()),
					false);
			// The copy is made mutable so the filters can change its pixels, and the loaded
			// original is recycled at once to free its memory.
			Bitmap modifiedBitmap = bitmap.copy(bitmap.getConfig(), true);
			bitmap.recycle();

			Image image = Image.fromBitmap(modifiedBitmap);
			// The image is processed as non-square and with no output file name.
			preset.processImage(image, this, false, null);
			ImageView modifiedIv = (ImageView) findViewById(R.id.modified);
			modifiedBitmap = image.toBitmap();
			modifiedIv.setImageBitmap(modifiedBitmap);
			Utils.saveBitmapJpeg(modifiedBitmap, outFile, true);
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorFileLogger.LogError(t);
		}
	}
}
