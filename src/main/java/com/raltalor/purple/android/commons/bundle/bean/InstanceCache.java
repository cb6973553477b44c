package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects built for bean ids, so that every reference to an id gets the same object.
 */
class InstanceCache {

	private final Map<String, Object> instances = new HashMap<>();

	boolean contains(final String id) {
		return id != null && instances.containsKey(id);
	}

	Object get(final String id) {
		return instances.get(id);
	}

	void put(final String id, final Object instance) {
		instances.put(id, instance);
	}
}
