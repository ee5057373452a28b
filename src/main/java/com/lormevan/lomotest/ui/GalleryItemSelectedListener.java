/*
 * Keeps gallery navigation in step with the selected item. It hides the left arrow at the first
 * item and the right arrow at the last. When the selection moves, it cross-fades between two
 * stacked background images, using the image from backs at the new position. Each selection, and
 * the clearing of a selection, is reported to the callback.
 */
package com.lormevan.lomotest.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;

public class GalleryItemSelectedListener implements OnItemSelectedListener
{
	private View leftButton;
	private View rightButton;
	private ImageAdapter adapter;
	/**
	 * Background images indexed by gallery position; it must have an entry for each position the
	 * adapter can select.
	 */
	private int[] backs;
	private ImageView back1;
	private ImageView back2;
	ItemSelectedCallback callback;
	/**
	 * Last selected position, or -1 after nothing is selected; the next selection after -1 changes
	 * no background.
	 */
	private int selectedIndex;
	
	public interface ItemSelectedCallback
	{
		void setSelectedIndex(int selectedIndex);
	}
	
	GalleryItemSelectedListener(View leftButton, View rightButton,
								ImageView back1, ImageView back2,
								ImageAdapter adapter, int[] backs,
								int selectedIndex, ItemSelectedCallback callback)
	{
		this.leftButton = leftButton;
		this.rightButton = rightButton;
		this.adapter = adapter;
		this.backs = backs;
		this.back1 = back1;
		this.back2 = back2;
		this.callback = callback;
		this.selectedIndex = selectedIndex;
	}

    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
    	if(position <= 0)
    		leftButton.setVisibility(View.INVISIBLE);
    	else
    		leftButton.setVisibility(View.VISIBLE);

    	if(position >= adapter.getCount() - 1)
    		rightButton.setVisibility(View.INVISIBLE);
    	else
    		rightButton.setVisibility(View.VISIBLE);

    	// Fades only when the position actually changes from a real earlier selection, and only
    	// when both image views exist.
    	if(this.selectedIndex >= 0 && this.selectedIndex != position)
    		if(back1 != null && back2 != null)
    			animateBackground(parent, back1, back2, backs[position]);

    	this.selectedIndex = position;
    	callback.setSelectedIndex(selectedIndex);
    }
    
    /**
     * back2 fades out over 2 seconds. When that fade starts, back1 is given the new image and
     * fades in over the same time. When it ends, back2 also shows the new image, so both layers
     * match for the next change.
     */
    private void animateBackground(final AdapterView<?>parent, final ImageView back1, final ImageView back2, final int back)
    {
		AlphaAnimation alpha = new AlphaAnimation(1,0);
		alpha.setDuration(2000L);
		
		back1.setImageResource(back);
		
		AnimationListener animationListener1 = new AnimationListener()
		{
				public void onAnimationStart(Animation animation)
				{
					AlphaAnimation alpha2 = new AlphaAnimation(0,1);
					alpha2.setDuration(2000L);
					
					back1.setImageResource(back);
					
					AnimationListener animationListener2 = new AnimationListener()
					{
						public void onAnimationEnd(Animation animation) {}

						public void onAnimationRepeat(Animation animation) {}
						public void onAnimationStart(Animation animation) {}
					};
					alpha2.setAnimationListener(animationListener2);
					back1.startAnimation(alpha2);
				}
		
				public void onAnimationRepeat(Animation animation) {}				
				public void onAnimationEnd(Animation animation)
				{
					back2.setImageResource(back);
				}
		};
		
		alpha.setAnimationListener(animationListener1);
		
		back2.startAnimation(alpha);
    }

    public void onNothingSelected(AdapterView<?> parent)
    {
    	this.selectedIndex = -1;
		callback.setSelectedIndex(selectedIndex);
    	rightButton.setVisibility(View.INVISIBLE);
    	leftButton.setVisibility(View.INVISIBLE);
    }
}
