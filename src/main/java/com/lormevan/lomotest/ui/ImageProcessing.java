package com.lormevan.lomotest.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.lormevan.lomotest.GlobalSettings;
import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Runs the chosen camera and processing presets over a shot in the background and saves the
 * result as a JPEG.
 */
public class ImageProcessing {
	private Camera camera;
	private Processing processing;
	private ProcessingCallback callback;
	private Context context;

	public ImageProcessing(int cameraPosition, int processingPosition, ProcessingCallback callback, Context context) {
		this.camera = new Camera(cameraPosition, CameraActivity.getPresets());
		this.processing = new Processing(Processing.getPresetIndex(processingPosition), CameraActivity.getPresets());
		this.callback = callback;
		this.context = context;
	}

	/**
	 * The camera's own params, so values written into them reach its filters.
	 */
	public ArrayList<Param> getUserParameters() {
		return camera.getUserParameters();
	}

	public String cameraName() {
		return camera.getName();
	}

	public String processingName() {
		return processing.getName();
	}

	/**
	 * inFile is read only for single shots; outFile receives the JPEG and is also passed to both
	 * presets.
	 */
	public void processPictureAsync(String inFile, String outFile) {
		new ProcessingTask().execute(inFile, outFile);
	}

	/**
	 * Lays the central 1/n strips of the series side by side (vertical) or one under another.
	 */
	private Bitmap loadSeries(int n) {
		Bitmap result = null;
		Canvas canvas = null;
		boolean vertical = camera.getPreset().isVertical();
		for (int i = 0; i < n; i++) {
			Bitmap shot = Utils.loadBitmap(new File(CameraPreviewActivity.getTempFile(i)), false);
			int w = shot.getWidth(), h = shot.getHeight();
			// For four 800x600 shots side by side each strip is 200 px wide, taken from x 300 to
			// 500, and the result is 800x600; one under another each is 150 px high, from y 225 to
			// 375. A size not divisible by n loses the remainder.
			int sw = vertical ? w / n : w;
			int sh = vertical ? h : h / n;
			if (result == null) {
				// The canvas is sized from the first shot.
				result = Bitmap.createBitmap(vertical ? sw * n : w, vertical ? h : sh * n, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(result);
			}
			int x = (w - sw) / 2, y = (h - sh) / 2;
			int dx = vertical ? sw * i : 0, dy = vertical ? 0 : sh * i;
			canvas.drawBitmap(shot, new Rect(x, y, x + sw, y + sh), new Rect(dx, dy, dx + sw, dy + sh), null);
			shot.recycle();
		}
		// With n of 0 the loop never runs and null is returned; doInBackground only calls this for
		// n > 1.
		return result;
	}

	private class ProcessingTask extends AsyncTask<String, Void, Throwable> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work starts.
			callback.onStart();
		}

		@Override
		protected Throwable doInBackground(String... files) {
			try {
				boolean square = camera.getSquare();
				int n = camera.getPicturesCount();
				// A series is built from the temp files, and inFile is then ignored.
				Bitmap shot = n > 1 ? loadSeries(n) : Utils.loadBitmap(new File(files[0]), false);

				// Crops to the central square if needed and scales to the output size in one draw.
				int w = shot.getWidth(), h = shot.getHeight();
				int s = Math.min(w, h);
				// E.g. an 800x600 shot gives s = 600 and source (100, 0, 700, 600); without square
				// the whole shot is stretched to outW x outH, aspect ratio not kept.
				Rect src = square ? new Rect((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2) : new Rect(0, 0, w, h);
				int outW = GlobalSettings.getImageWidth(square), outH = GlobalSettings.getImageHeight(square);
				Bitmap bitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
				new Canvas(bitmap).drawBitmap(shot, src, new Rect(0, 0, outW, outH), new Paint(Paint.FILTER_BITMAP_FLAG));
				shot.recycle();

				// The preview gets its own copy, so the filters below do not change it.
				callback.onBitmapCreated(Image.fromBitmap(bitmap));
				Image image = Image.fromBitmap(bitmap);
				bitmap.recycle();

				// The preset with the lower zIndex runs first; on a tie the camera runs first.
				Processing first = camera, second = processing;
				if (processing.getZIndex() < camera.getZIndex()) {
					first = processing;
					second = camera;
				}
				first.processImage(image, context, square, files[1]);
				second.processImage(image, context, square, files[1]);

				bitmap = image.toBitmap();
				Utils.saveBitmapJpeg(bitmap, new File(files[1]), true);
				bitmap.recycle();
				return null;
			} catch (Throwable e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Throwable e) {
			if (e == null)
				callback.onSuccess();
			else
				callback.onFail(e);
		}
	}
}
