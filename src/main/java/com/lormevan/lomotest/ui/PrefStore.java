/*
 * Stores two integer counters in the app's default SharedPreferences, one for camera displays and
 * one for gallery picture shows. Each counter defaults to 0 when unset.
 */
package com.lormevan.lomotest.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class PrefStore
{
	private static final String CAMERAS_DISPLAYED = "CAMERAS_DISPLAYED_SECONDDD";
	private static final String GALLERY_IMAGE_SHOW_NUMBER = "GALLERY_IMAGE_SHOW_NUMBER";

	static private SharedPreferences getSharedPreferences(Context ctx)
	{
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	static int getNumberOfNewDisplays(Context context)
	{
		int num = 0;
		try
		{
			num = getSharedPreferences(context).getInt(CAMERAS_DISPLAYED, 0);
		}
		catch (Exception e) { }
		return num;
	}

	static void setNumberOfNewDisplays(Context context, int value)
	{
		Editor prefEditor = getSharedPreferences(context).edit();
		prefEditor.putInt(CAMERAS_DISPLAYED, value);
		// commit writes synchronously before returning, so a read right after sees the new value.
		prefEditor.commit();
	}

	static int getGalleryPictureShowNumber(Context context)
	{
		return getSharedPreferences(context).getInt(GALLERY_IMAGE_SHOW_NUMBER, 0);
	}

	static void setGalleryPictureShownNumber(Context context, int value)
	{
		Editor prefEditor = getSharedPreferences(context).edit();
		prefEditor.putInt(GALLERY_IMAGE_SHOW_NUMBER, value);
		prefEditor.commit();
	}
}
