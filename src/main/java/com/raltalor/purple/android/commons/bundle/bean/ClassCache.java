package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The classes resolved for bean class names.
 */
class ClassCache {

	private final Map<String, Class<?>> classes = new HashMap<>();

	boolean contains(final String name) {
		return classes.containsKey(name);
	}

	Class<?> get(final String name) {
		return classes.get(name);
	}

	void put(final String name, final Class<?> clazz) {
		classes.put(name, clazz);
	}
}
