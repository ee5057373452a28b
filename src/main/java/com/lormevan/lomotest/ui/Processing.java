/*
 * Wraps one preset picked by index from an array and passes the name, z-index, user parameters and
 * image processing on to it. When no preset was set (a null array, or an index at or past the
 * end), each method returns a neutral default instead: an empty name, z-index 0, an empty list, or
 * no processing at all.
 */
package com.lormevan.lomotest.ui;

import android.content.Context;

import com.lormevan.lomotest.Param;
import com.lormevan.lomotest.Preset;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;

import java.util.ArrayList;

public class Processing {

	protected Preset preset;
	private int position;
	
	public Processing(int position, Preset[] presets) {
		this.position = position;
		init(presets);
	}
	
	private void init(Preset[] presets) {
		try {
			if (presets != null) {
				if (position < presets.length) {
					setPreset(presets[position]);
				}
			}			
		}
		catch (Exception ex) {
			ex.printStackTrace();
			new ExceptionHandler(ex, "Processing:init");
		}
	}

	private void setPreset(Preset preset) {
		this.preset = preset;
	}
	
	protected Preset getPreset() {
		return preset;
	}
	
	public ArrayList<Param> getUserParameters(){
		return preset != null ? preset.getUserParameters() : new ArrayList<Param>();
	}
	
	public void processImage(Image image, Context context, boolean square, String outputFileName) {
		if (preset != null) {
			preset.processImage(image, context, square, outputFileName);
		}
	}	

	public String getName() {
		return preset != null ? preset.getName() : "";
	}

	public int getZIndex() {		
		return preset != null ? preset.getZIndex() : 0;
	}
	
	/**
	 * Presets are numbered after the cameras; with 3 cameras, position 2 gives index 5.
	 */
	public static int getPresetIndex(int position) {
		return CameraActivity.getCamerasCount() + position;
	}
}
