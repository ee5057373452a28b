/*
 * A named, ordered chain of filters with display flags and paid/free-photo settings. processImage
 * runs every filter in array order on the same Image, so each filter sees the output of the one
 * before it. A count of processed photos is stored in SettingsHelper under the preset's name.
 * updateFreePhotos raises that count, and hasFreePhotos compares it against freePhotos_.
 */
package com.lormevan.lomotest;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.lormevan.lomotest.core.Image;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.SettingsHelper;

import java.io.Serializable;
import java.util.ArrayList;

public class Preset implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String PICTURES_COUNT = "pictures_count";

	private static final String COMPOSE_TYPE = "compose_type";
	private static final String COMPOSE_TYPE_VERTICAL = "vertical";
	private String name_;
	private Filter filters_[];
	private Boolean square_;
	private int zIndex_;
	private Boolean paid_;
	private String productId_; 
	private int freePhotos_;

	/**
	 * Defaults: not paid, empty product id and freePhotos_ -1. hasFreePhotos treats any limit of
	 * zero or below as unlimited.
	 */
	public Preset(String name, int zIndex, Boolean square, Filter filters[]) {
		name_ = name;
		filters_ = filters;
		square_ = square;
		zIndex_ = zIndex;
		paid_  = false;		
		productId_ = "";
		freePhotos_ = -1;
	}

	/**
	 * Parameters of all filters are joined in filter order, and a null filter array gives an empty
	 * list.
	 */
	public ArrayList<Param> getUserParameters() {
		ArrayList<Param> params = new ArrayList<Param>();
		if (filters_ != null) {
			for (Filter filter : filters_)
				params.addAll(filter.getUserParameters());			
		}
		return params;
	}

	public void processImage(Image image, Context context, boolean square, String outFileName) {
		FlurryAgent.onEvent("ProcessPhoto:"+name_);
		try {
			// The count is raised before any filter runs. If a filter throws, the filters after it
			// are skipped and the error is reported under "ProcessPhoto:<name>_Error".
			updateFreePhotos(context);
			for (Filter filter : filters_) {
				filter.setOutFileName(outFileName);
				filter.processImage(image, context, square);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new ExceptionHandler(ex, "ProcessPhoto:"+name_+"_Error");
		}
	}


	public String getName() {
		return name_;
	}

	public int getZIndex() {
		return zIndex_;
	}

	public Boolean getSquare(){
		return square_;
	}

	public Boolean isPaid() {
		return paid_;
	}
	
	public void setPaid(Boolean paid) {
		paid_ = paid;
	}	
	
	public boolean isPurchased(Context ctx){
		return true;
	}

	public void setPurchased(Context ctx, boolean purchased){
		if(productId_ != null)
			SettingsHelper.setBoolean(ctx, productId_, purchased);
	}	
	
	public String getProductId() {
		return productId_;
	}
	
	public void setProductId(String productId) {
		productId_ = productId;
	}

	public void setFreePhotos(int freePhotos){
		freePhotos_ = freePhotos;
	}
	
	/**
	 * Returns true at once when the preset is not paid, is purchased, or has no positive limit.
	 * Otherwise, with freePhotos_ 3, a stored count of 2 gives true and a count of 3 gives false.
	 */
	public boolean hasFreePhotos(Context ctx){
		if(!paid_ 
			|| isPurchased(ctx)
			|| freePhotos_ <= 0)	
			return true;

		int curCount = SettingsHelper.getInt(ctx, name_, 0);			
		return curCount < freePhotos_;
	}

	/**
	 * The count only rises for paid presets below their limit. With limit 3, a count of 2 becomes
	 * 3, but a count of 3 stays 3. With the default -1, a count of 0 is already at or above the
	 * limit, so nothing is stored.
	 */
	private void updateFreePhotos(Context ctx) {
		int curCount = SettingsHelper.getInt(ctx, name_, 0);
		if(!isPaid() || curCount >= freePhotos_)
			return;

		SettingsHelper.setInt(ctx, name_, curCount+1);		
	}

	/**
	 * Uses the first "pictures_count" parameter found across all filters. A non-numeric value
	 * makes parseInt throw NumberFormatException, and with no such parameter the count is 1.
	 */
	public int getPicturesCount() {
		ArrayList<Param> params = getUserParameters();

		if (params != null) {
			for (Param param : params) {
				if (param.name.equals(PICTURES_COUNT)) {
					return Integer.parseInt(param.value);
				}
			}
		}
		return 1;
	}

	public boolean isVertical() {
		ArrayList<Param> params = getUserParameters();

		if (params != null) {
			for (Param param : params) {
				if (param.name.equals(COMPOSE_TYPE)) {
					return param.value.equals(COMPOSE_TYPE_VERTICAL);
				}
			}
		}
		// With no "compose_type" parameter the layout counts as vertical.
		return true;
	}
}
