// Small working replacement for the helper library com.smsbackupandroid.lib, which no registry
// serves: loads, saves and downloads bitmaps, names new photo files, tells the gallery about
// photos and reports events to Flurry.
package com.smsbackupandroid.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Utils {
	// Decodes the file; mutable asks for a bitmap that can be drawn on.
	public static Bitmap loadBitmap(File file, boolean mutable) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = mutable;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	// Writes the bitmap as a JPEG, at full quality when highQuality; the bitmap stays usable.
	public static void saveBitmapJpeg(Bitmap bitmap, File file, boolean highQuality) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, highQuality ? 100 : 85, out);
		} finally {
			out.close();
		}
	}

	// A path not yet taken in the folder, which is made if missing.
	public static String getFullFileName(String folder, String ext) {
		File dir = new File(folder);
		dir.mkdirs();
		long stamp = System.currentTimeMillis();
		File file = new File(dir, stamp + "." + ext);
		while (file.exists()) {
			file = new File(dir, ++stamp + "." + ext);
		}
		return file.getAbsolutePath();
	}

	public static void addPhotoToGallery(Context ctx, String path) {
		ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
	}

	public static void showPictureInGallery(Context ctx, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "image/jpeg");
		ctx.startActivity(intent);
	}

	public static void reportFlurryEvent(String event, String value) {
		FlurryAgent.onEvent(event + ":" + value);
	}

	public static Bitmap getImageBitmapFromWeb(String url) throws MalformedURLException, IOException {
		InputStream in = new URL(url).openStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
