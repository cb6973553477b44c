package com.raltalor.purple.android.commons.bundle.bean;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The BeanPropertySetter sets properties of objects via their write methods.
 *
 * <strong>Note:</strong> This class is designed as a singleton, initialize it via {@link com.raltalor.purple.android.commons.bundle.bean.BeanPropertySetter#getInstance()}.
 *
 */
public class BeanPropertySetter {

	private static final Logger logger = LoggerFactory.getLogger(BeanPropertySetter.class);

	/**
	 * The singleton instance.
	 */
	private static BeanPropertySetter instance = null;

	private final PropertyDescriptorCache propertyCache;

	private BeanPropertySetter() {
		this.propertyCache = new PropertyDescriptorCache();
	}

	/**
	 * Get the singleton instance.
	 *
	 * @return a BeanPropertySetter instance
	 */
	public static BeanPropertySetter getInstance() {

		// Locking on the class object makes the check and the creation one step, so concurrent
		// first calls share a single instance.
		synchronized (BeanPropertySetter.class) {
			if (instance == null) {
				instance = new BeanPropertySetter();
			}

			return instance;
		}
	}

	/**
	 * Set property.
	 *
	 * @param object
	 * @param propertyName
	 * @param propertyValue
	 */
	public void setProperty(final Object object, final String propertyName, final Object propertyValue) {

		// Failures are logged and swallowed, so the caller gets no sign of whether the value was
		// set. A missing write method only logs a warning.
		try {
			// A null object throws NullPointerException here, and that is not caught.
			final Method method = propertyCache.getDescriptor(object.getClass(), propertyName).getWriteMethod();

			if (method != null) {
				method.invoke(object, propertyValue);
			} else {
				logger.warn("no writeMethod found for property {}", propertyName);
			}
		} catch (final com.googlecode.openbeans.IntrospectionException e) {
			logger.error(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			logger.error(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			logger.error(e.getMessage(), e);
		}

	}

}
