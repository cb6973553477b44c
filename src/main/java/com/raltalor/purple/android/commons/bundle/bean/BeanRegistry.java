package com.raltalor.purple.android.commons.bundle.bean;

import com.raltalor.purple.android.commons.bundle.bean.model.Bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The bean definitions met so far, by id.
 */
class BeanRegistry {

	private final Map<String, Bean> beans = new HashMap<>();

	boolean contains(final String id) {
		return id != null && beans.containsKey(id);
	}

	Bean get(final String id) {
		return beans.get(id);
	}

	void put(final String id, final Bean bean) {
		beans.put(id, bean);
	}
}
