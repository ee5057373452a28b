/*
 * Maps filter type names to Filter subclasses and builds a new instance by reflection on each
 * lookup; registering a name again replaces its class.
 */
package com.lormevan.lomotest;

import java.util.HashMap;

public class FilterFactory {
	private HashMap<String, Class<? extends Filter>> filters_ = new HashMap<String, Class<? extends Filter>>();

	/**
	 * The factory that ChoosePresetActivity fills with the filter types on class load.
	 */
	public static FilterFactory getInstance() {
		return ChoosePresetActivity.getFilterFactory();
	}

	public void registerFilter(String type, Class<? extends Filter> filterClass) {
		filters_.put(type, filterClass);
	}

	public Filter getFilter(String type) throws Exception {
		Class<? extends Filter> filterClass = filters_.get(type);
		if (filterClass == null)
			throw new Exception("Unknown filter type: " + type);
		// Needs a no-argument constructor; the new filter still needs setParams.
		return filterClass.getDeclaredConstructor().newInstance();
	}
}
