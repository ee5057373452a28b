/*
 * Processing for a camera preset; without a preset it reports not square and one picture.
 */
package com.lormevan.lomotest.ui;

import com.lormevan.lomotest.Preset;

public class Camera extends Processing {
	public Camera(int position, Preset[] presets) {
		super(position, presets);
	}
	public Boolean getSquare() {
		return preset != null ? preset.getSquare() : false;
	}
	public int getPicturesCount () {
		return preset != null ? preset.getPicturesCount() : 1;
	}
}
