/*
 * Holds a single transparent ImageButton that cycles through parallel image and id arrays. Each
 * click advances the index, wrapping to 0 past the end, shows the matching image and reports the
 * matching id to the handler. init must run before the first click, because it supplies the arrays
 * and the handler.
 */
package com.lormevan.lomotest.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class SelectControl extends RelativeLayout {
	
	public interface ChangedHandler {
		/**
		 * Receives the id of the entry now shown.
		 */
		void onChanged(int payload);
	}

	private ImageButton mainIconButton_;
	private ChangedHandler handler_;
	private int index_;
	private int[] ids_;
	private int[] images_;

	public SelectControl(Context context) {
		super(context);
		initUi();
	}
	public SelectControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi();
	}
	
	public SelectControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi();
	}
	
	private void initUi() {
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		setBackgroundColor(Color.TRANSPARENT);
		
		mainIconButton_ = new ImageButton(getContext());
		
		mainIconButton_.setBackgroundColor(Color.TRANSPARENT);
		mainIconButton_.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMainImageClicked();
			}
		});
		addView(mainIconButton_);
	}
	
	private void onMainImageClicked() {
		// With 3 ids and index_ 2, the index becomes 3, which is past the end and wraps to 0.
		++index_;
		if (index_ >= ids_.length) {
			index_ = 0;
		}
		mainIconButton_.setImageResource(images_[index_]);
		
		handler_.onChanged(ids_[index_]);
	}

	/**
	 * images and ids are read at the same index. If several ids match selected, the last one wins;
	 * if none match, index_ is unchanged and no image is set.
	 */
	public void init(ChangedHandler handler, int[] images, int[] ids, int selected) {
		handler_ = handler;
		ids_ = ids;
		images_ = images;
		for (int i = 0; i < ids.length; ++i) {
			if (ids[i] == selected) {
				index_ = i;
				mainIconButton_.setImageResource(images[index_]);
			}
		}
	}
}
