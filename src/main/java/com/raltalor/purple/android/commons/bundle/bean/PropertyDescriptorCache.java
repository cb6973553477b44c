package com.raltalor.purple.android.commons.bundle.bean;

import java.util.HashMap;
import java.util.Map;

public class PropertyDescriptorCache {

	private final Map<Class<?>, Map<String, com.b.a.d>> descriptors;

	public PropertyDescriptorCache() {
		descriptors = new HashMap<Class<?>, Map<String, com.b.a.d>>(50);
	}

	/**
	 * Returns PropertyDescriptor of clazz.
	 *
	 * @param clazz
	 * @param property
	 * @return descriptor
	 * @throws com.b.a.b_2
	 */
	public com.b.a.d getDescriptor(final Class<?> clazz, final String property) throws com.b.a.b_2 {

		ensureEntry(clazz);

		final Map<String, com.b.a.d> map = descriptors.get(clazz);

		if (!map.containsKey(property)) {
			map.put(property, new com.b.a.d(property, clazz));
		}

		return map.get(property);
	}

	private void ensureEntry(final Class<?> clazz) {
		if (!descriptors.containsKey(clazz)) {
			descriptors.put(clazz, new HashMap<String, com.b.a.d>(20));
		}
	}

}
