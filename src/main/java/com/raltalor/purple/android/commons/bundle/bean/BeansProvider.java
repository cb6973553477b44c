package com.raltalor.purple.android.commons.bundle.bean;

import com.raltalor.purple.android.commons.bundle.bean.model.Beans;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bean files read so far, searched for a bean that is referred to by id.
 */
class BeansProvider {

	private final List<Beans> beans = new ArrayList<>();

	void add(final Beans read) {
		beans.add(read);
	}

	List<Beans> getBeans() {
		return Collections.unmodifiableList(beans);
	}
}
