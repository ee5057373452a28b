package com.lormevan.lomotest.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * Shows the drawables in thumbIds by position; getItem and getItemId give no per-item data.
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mThumbIds;

	public ImageAdapter(Context c, int[] thumbIds) {
		mContext = c;
		mThumbIds = thumbIds;
	}

	public int getCount() {
		return this.mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;			
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) { // if it's not recycled, initialize some
									// attributes
			imageView = new ImageView(mContext);
			// Fixed thumbnail size in pixels in a grid; a Gallery page fills the gallery. It is
			// applied only to newly created views, and recycled views keep it.
			imageView.setLayoutParams(parent instanceof Gallery
					? new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT)
					: new AbsListView.LayoutParams(105, 128));
			// Fills the cell and crops the overflow; padding is 8 px left and right and 10 px at
			// the bottom.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setPadding(8, 0, 8, 10);
		} else {
			imageView = (ImageView) convertView;
		}

		// Set on every call, since a recycled view still shows the image of its earlier position.
		imageView.setImageResource(mThumbIds[position]);
		return imageView;
	}
}
