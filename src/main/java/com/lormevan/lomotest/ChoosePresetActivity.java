/*
 * Lists the presets from the "preset.json" asset as buttons, one per preset. When the class loads,
 * the static block maps each filter type name to its filter class in a shared FilterFactory.
 * onCreate gives that factory to PresetParser, so each "type" in the JSON becomes a filter
 * instance. Pressing a button starts ApplyPresetActivity for that preset. It uses a fixed sample
 * image and output path taken from string resources.
 */
package com.lormevan.lomotest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lormevan.R;
import com.lormevan.lomotest.filters.BlendFilter;
import com.lormevan.lomotest.filters.BlurFilter;
import com.lormevan.lomotest.filters.ColorizeHsvFilter;
import com.lormevan.lomotest.filters.CurveFilter;
import com.lormevan.lomotest.filters.GrayFilter;
import com.lormevan.lomotest.filters.HsvFilter;
import com.lormevan.lomotest.filters.SharpFilter;
import com.lormevan.lomotest.filters.TextOverlayFilter;
import com.lormevan.lomotest.filters.VignetteFilter;
import com.smsbackupandroid.lib.AssetsAdapter;

import java.io.File;

public class ChoosePresetActivity extends Activity {
	/**
	 * These keys must match the "type" values used in preset.json, because the parser looks
	 * filters up by them.
	 */
	private static final String BLUR_FILTER = "blur";
	private static final String SHARP_FILTER = "sharp";
	private static final String VIGNETTE_FILTER = "vignette";
	private static final String CURVES_FILTER = "curves";
	private static final String BLEND_FILTER = "blend";
	private static final String GRAY_FILTER = "gray";
	private static final String HSV_FILTER = "hsv";
	private static final String COLORIZE_FILTER = "colorize";
	private static final String TEXT_OVERLAY_FILTER = "text_overlay";
	
	private static FilterFactory filterFactory_;
	Preset[] presets_;

	static {
		try {
			filterFactory_ = new FilterFactory();
			filterFactory_.registerFilter(VIGNETTE_FILTER,
					VignetteFilter.class);
			filterFactory_.registerFilter(CURVES_FILTER, CurveFilter.class);
			filterFactory_.registerFilter(BLUR_FILTER, BlurFilter.class);
			filterFactory_.registerFilter(SHARP_FILTER, SharpFilter.class);
			filterFactory_.registerFilter(BLEND_FILTER, BlendFilter.class);
			filterFactory_.registerFilter(GRAY_FILTER, GrayFilter.class);
			filterFactory_.registerFilter(HSV_FILTER, HsvFilter.class);
			filterFactory_.registerFilter(COLORIZE_FILTER, ColorizeHsvFilter.class);
			filterFactory_.registerFilter(TEXT_OVERLAY_FILTER,
					TextOverlayFilter.class);
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorFileLogger.LogError(t);
		}
	}

	/**
	 * Package-private access to the same factory the parser uses, so other classes create filters
	 * from the same registrations.
	 */
	static FilterFactory getFilterFactory() {
		return filterFactory_;
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);

			// If reading or parsing the asset fails, the catch below logs it and the screen has no
			// buttons.
			String assetsText = AssetsAdapter.getAsset(this, "preset.json");
			PresetParser parser = new PresetParser(filterFactory_);
			presets_ = parser.parse(assetsText);

			ViewGroup cont = (ViewGroup) findViewById(R.id.container);

			final File sampleImage = new File(getString(R.string.sampleImage));
			final File outFile = new File(getString(R.string.sampleOut));

			// Buttons are added in the order of the JSON array. Each listener captures its own
			// final preset, so each button launches the preset it is labelled with.
			for (final Preset preset : presets_) {
				Button btn = new Button(this);
				btn
						.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
				btn.setText(preset.getName());
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = ApplyPresetActivity.getIntent(
								ChoosePresetActivity.this, sampleImage,
								outFile, preset);
						startActivity(i);
					}
				});
				cont.addView(btn);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorFileLogger.LogError(t);
		}
	}
}
