/*
 * Turns a JSON array of preset objects into Preset instances in the same order. For each filter
 * entry, the factory creates an instance by its "type" and gives it the entry's name/value
 * parameters. "name", "filters" and each filter's "type" and "params" are required, so a missing
 * one makes org.json throw and parse fails as a whole.
 */
package com.lormevan.lomotest;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresetParser {

	private static final String PRESET_NAME = "name";
	private static final String PRESET_Z_INDEX = "zIndex";
	private static final String PRESET_SQUARE = "square";
	private static final String PAID = "paid";
	private static final String PRODUCT_ID = "product_id";
	private static final String FREE_PHOTOS = "free_photos";
	
	private static final String FILTERS = "filters";
	
	private static final String FILTER_TYPE = "type";
	private static final String PARAMS = "params";
	private static final String PARAM_NAME = "name";
	private static final String PARAM_VALUE = "value";

	FilterFactory filterFactory_;

	/**
	 * The factory must already hold every type named in the JSON.
	 */
	public PresetParser(FilterFactory filterFactory) {
		filterFactory_ = filterFactory;
	}

	public Preset[] parse(String jsonData) throws Exception {

		JSONArray presetsJson = new JSONArray(jsonData);
		Preset[] presets = new Preset[presetsJson.length()];

		for (int i = 0; i < presetsJson.length(); i++) {
			JSONObject presetJson = presetsJson.getJSONObject(i);
			String name = presetJson.getString(PRESET_NAME);

			// isNull is true both for a missing key and for a JSON null, so either one keeps the
			// default. For example, {"name":"X","filters":[]} gives zIndex 1, not square, not
			// paid, product id "", freePhotos -1 and no filters.
			int zIndex = 1;
			if (!presetJson.isNull(PRESET_Z_INDEX))
				zIndex = presetJson.getInt(PRESET_Z_INDEX);

			Boolean square = false;
			if (!presetJson.isNull(PRESET_SQUARE))
				square = presetJson.getBoolean(PRESET_SQUARE);

			Boolean paid = false;
			String productId =  "";
			int freePhotos = -1;

			// "product_id" and "free_photos" are read only when "paid" is present. Without "paid"
			// they are ignored, even if they are set.
			if (!presetJson.isNull(PAID)){
				paid = presetJson.getBoolean(PAID);

				if (!presetJson.isNull(PRODUCT_ID))
					productId = presetJson.getString(PRODUCT_ID);

				if (!presetJson.isNull(FREE_PHOTOS))
					freePhotos = presetJson.getInt(FREE_PHOTOS);
			}
			
			JSONArray filtersJson = presetJson.getJSONArray(FILTERS);
			Filter[] filters = new Filter[filtersJson.length()];
			for (int j = 0; j < filtersJson.length(); j++) {
				JSONObject filterJson = filtersJson.getJSONObject(j);
				String filterType = filterJson.getString(FILTER_TYPE);
				Filter filter = filterFactory_.getFilter(filterType);				
				
				JSONArray paramsJson = filterJson.getJSONArray(PARAMS);
				Param[] params = new Param[paramsJson.length()];
				for (int k = 0; k < paramsJson.length(); k++) {
					JSONObject paramJson = paramsJson.getJSONObject(k);
					// Both the name and the value are read as strings. Filters and Preset parse
					// numbers from them later, such as the pictures count.
					params[k] = new Param(paramJson.getString(PARAM_NAME),
							paramJson.getString(PARAM_VALUE));
				}
				
				// Each parameter array goes to the filter instance the factory just created for
				// this entry.
				filter.setParams(params);
				filters[j] = filter;
			}
			Preset preset = new Preset(name, zIndex, square, filters);
			preset.setPaid(paid);
			preset.setProductId(productId);
			preset.setFreePhotos(freePhotos);
			presets[i] = preset;
		}

		return presets;
	}

}
