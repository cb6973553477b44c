package com.raltalor.purple.android.commons.g;

import java.util.HashMap;

/**
 * This class is used to save values whilst having an unknown presenter.
 */
public class PresenterState {
	
	/**
	 * Stored in a Bundle as a serializable HashMap, so every value must be Serializable.
	 */
	private HashMap<String, Object> values = new HashMap<>();
	
	HashMap<String, Object> getValues() {
		return values;
	}
	
	void setValues(HashMap<String, Object> values) {
		this.values = values;
	}
	
}
