/*
 * Caches openbeans property descriptors in a two-level map, class to property name to descriptor,
 * creating each descriptor on its first request and returning the stored one afterwards.
 */
package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;
import java.util.Map;

public class PropertyDescriptorCache {

	private final Map<Class<?>, Map<String, com.googlecode.openbeans.PropertyDescriptor>> descriptors;

	public PropertyDescriptorCache() {
		descriptors = new HashMap<Class<?>, Map<String, com.googlecode.openbeans.PropertyDescriptor>>(50);
	}

	/**
	 * Returns PropertyDescriptor of clazz.
	 *
	 * @param clazz
	 * @param property
	 * @return descriptor
	 * @throws com.googlecode.openbeans.IntrospectionException
	 */
	public com.googlecode.openbeans.PropertyDescriptor getDescriptor(final Class<?> clazz, final String property) throws com.googlecode.openbeans.IntrospectionException {

		// Must run first, so that descriptors.get below never returns a null inner map.
		ensureEntry(clazz);

		final Map<String, com.googlecode.openbeans.PropertyDescriptor> map = descriptors.get(clazz);

		if (!map.containsKey(property)) {
			// If the constructor throws IntrospectionException, nothing is stored, so a later call
			// for the same name retries it.
			map.put(property, new com.googlecode.openbeans.PropertyDescriptor(property, clazz));
		}

		return map.get(property);
	}

	private void ensureEntry(final Class<?> clazz) {
		if (!descriptors.containsKey(clazz)) {
			descriptors.put(clazz, new HashMap<String, com.googlecode.openbeans.PropertyDescriptor>(20));
		}
	}

}
