package com.raltalor.purple.android.commons.bundle.bean;

import android.graphics.Rect;
import android.net.Uri;

import com.raltalor.purple.android.commons.bundle.bean.model.Bean;
import com.raltalor.purple.android.commons.bundle.bean.model.Beans;
import com.raltalor.purple.android.commons.bundle.bean.model.ConstructorArg;
import com.raltalor.purple.android.commons.bundle.bean.model.ObjectFactory;
import com.raltalor.purple.android.commons.bundle.bean.model.Property;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.content.ContentProvider;

import de.artifacts.purplekit.PKObject;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.TreeStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Beanfactory for parsing the bean section of a bundle into objects.
 */
public class PKBeanFactory {

	private static final Logger logger = LoggerFactory.getLogger(PKBeanFactory.class);

	private final ContentProvider contentStore;
	private final PropertyDescriptorCache propertyCache;
	private final ClassCache classCache;
	private final InstanceCache instanceCache;
	private final BeanRegistry beanRegistry;
	private final BeansProvider beansProvider;
	private final Serializer serializer;

	/**
	 * @param contentStore
	 */
	public PKBeanFactory(final ContentProvider contentStore) {
		this.contentStore = contentStore;
		this.propertyCache = new PropertyDescriptorCache();
		this.classCache = new ClassCache();
		this.instanceCache = new InstanceCache();
		this.beanRegistry = new BeanRegistry();
		this.beansProvider = new BeansProvider();
		// Element classes are read from a "clazz" attribute and array lengths from "len".
		// AnnotationStrategy honours converter annotations on the model classes.
		this.serializer = new Persister(new AnnotationStrategy(new TreeStrategy("clazz", "len")));
	}

	/**
	 * Reads bean definitions from InputStream.
	 *
	 * @param inputStream
	 * @return Beans for given InputStream
	 */
	public Beans readBeans(final InputStream inputStream) {
		// Returns null on any read failure. Only successfully read Beans are added to the
		// provider, where findBean can see them.
		Beans beans = null;
		try {
			beans = serializer.read(Beans.class, inputStream);
			beansProvider.add(beans);
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
		}
		return beans;
	}

	/**
	 * Create an (inner) bean.
	 *
	 * @param bean
	 * @return the instantiated bean with applied properties
	 */
	public <T> T createBean(final Bean bean) {
		final Object object = instantiate(bean);

		if (object != null) {
			if (bean.getId() != null) {
				// The id is set and the instance cached before properties are applied. A property
				// that refers back to this id then gets this same instance instead of building
				// another.
				BeanPropertySetter.getInstance().setProperty(object, "id", bean.getId());
				instanceCache.put(bean.getId(), object);
			}

			applyProperties(bean, object);
		}

		return (T) object;
	}

	/**
	 * Find a bean in any of the bean containers.
	 *
	 * @param id
	 * @return the bean or {@code null}
	 */
	public Bean findBean(final String id) {
		// Registry entries win over the read containers. Among the containers, the first one added
		// that holds the id wins.
		Bean bean = null;
		if (beanRegistry.contains(id)) {
			bean = beanRegistry.get(id);
		}

		if (bean == null) {
			for (final Beans beans : beansProvider.getBeans()) {
				final Bean b = beans.getBean(id);
				if (b != null) {
					bean = b;
					break;
				}
			}
		}

		return bean;
	}

	/**
	 * @param id
	 * @return instance of bean with given id
	 */
	public <T> T getBeanInstance(final String id) {
		final T beanInstance;

		if (instanceCache.contains(id)) {
			beanInstance = (T) instanceCache.get(id);
		} else {
			// findBean may return null; getBeanInstance(Bean) then logs a warning and returns
			// null.
			beanInstance = getBeanInstance(findBean(id));
		}

		return beanInstance;
	}

	/**
	 * @param bean
	 * @return instance of bean
	 */
	public <T> T getBeanInstance(final Bean bean) {
		T d = null;

		if (bean == null) {
			logger.warn("getBeanInstance of null bean");
			return d;
		}

		final String id = bean.getId();
		String refId = bean.getReferencedBeanId();
		if (refId == null) {
			refId = null;
		}

		// The bean's own id takes precedence over its referenced id as the cache key. A bean with
		// neither id is never cached, so each call creates a new instance.
		if (id != null) {
			refId = id;
		}

		// The first definition registered for an id is kept.
		if (id != null && !beanRegistry.contains(id)) {
			beanRegistry.put(id, bean);
		}

		if (instanceCache.contains(refId)) {
			d = (T) instanceCache.get(refId);
		}
		if (d == null) {
			// instantiate
			d = createBean(bean);
			if (d != null) {
				cacheInstance(refId, d);
			}
		}
		return d;
	}

	/**
	 * Caches a newly created instance if 'id' is not null.
	 *
	 * @param id
	 * @param d
	 */
	private void cacheInstance(final String id, final Object d) {
		if (id != null) {
			instanceCache.put(id, d);
		}
	}

	/**
	 * This method instantiates an object by supplying the constructor arguments to a matching constructor.
	 *
	 * @param bean
	 * @return the created instance or {@code null}
	 */
	private Object instantiate(final Bean bean) {
		Object instance = null;

		try {
			final Class<?> beanClass = loadClass(bean.getBeanClass());

			if (beanClass != null) {
				final List<Object> constructorArgValues = constructorArgValues(bean);

				// Arguments that resolved to null were dropped, so a bean whose arguments all
				// resolve to null uses the no-argument constructor.
				if (constructorArgValues.isEmpty()) {
					instance = beanClass.newInstance();
				} else {
					final Object[] constructorArgValuesArray = constructorArgValues
						.toArray(new Object[constructorArgValues.size()]);

					// build parameter types
					final Class[] parameterTypes = new Class[constructorArgValuesArray.length];
					final int length = constructorArgValuesArray.length;
					for (int i = 0; i < length; i++) {
						// Types come from each value's runtime class. A constructor with a
						// primitive parameter such as int never matches an Integer value, because
						// int.class.isAssignableFrom(Integer.class) is false.
						parameterTypes[i] = constructorArgValuesArray[i].getClass();
					}

					// invoke every applicable constructor, the last created instance is kept
					for (final Constructor constructor : beanClass.getConstructors()) {
						final Class[] ptypes = constructor.getParameterTypes();

						if (ptypes.length == parameterTypes.length) {
							boolean apply = true;
							for (int i = 0, ii = ptypes.length; i < ii && apply; i++) {
								// Parameters match by position when the declared type is the
								// argument's class or a supertype of it.
								if (!ptypes[i].isAssignableFrom(parameterTypes[i])) {
									apply = false;
								}
							}

							if (apply) {
								final com.google.common.reflect.Invokable ctor = com.google.common.reflect.Invokable.from(constructor);
								instance = ctor.invoke(null, constructorArgValuesArray);
							}
						}

					}
				}
			} else {
				logger.warn("no class for bean {} found", bean);
			}
		} catch (final InstantiationException e) {
			logger.error("Error creating object for bean {}: ", bean, e);
		} catch (final InvocationTargetException e) {
			logger.error("Error creating object for bean {}: ", bean, e);
		} catch (final IllegalAccessException e) {
			logger.error("Error creating object for bean {}: ", bean, e);
		} catch (final Exception e) {
			// When no constructor matches, no exception is thrown; instance stays null and nothing
			// is logged.
			logger.warn("error constructing object for bean {}: {}", bean, e.getMessage(), e);
		}

		return instance;
	}

	/**
	 * Load the class referenced to by the beanClass.
	 *
	 * @param beanClass
	 * @return The class-object or {@code null} in case of no matching class
	 */
	private Class<?> loadClass(final String beanClass) {
		// Classes are cached under the name as written. A name that fails both lookups is not
		// cached, so it is looked up again on every call.
		if (beanClass != null && !classCache.contains(beanClass)) {
			Class<?> clazz;
			try {
				clazz = Class.forName(beanClass);
			} catch (final ClassNotFoundException e) {
				logger.warn("couldn't resolve class {}: {}", beanClass, e.getMessage());
				clazz = loadClassInPackage(beanClass);
			}

			if (clazz != null) {
				classCache.put(beanClass, clazz);
			}
		}

		return classCache.get(beanClass);
	}

	/**
	 * Try to resolve the class object within the package of {@link PKObject}.
	 *
	 * @param beanClass
	 * @return the ClassObject or {@code null} in case the class could not be found in that package
	 */
	private Class<?> loadClassInPackage(final String beanClass) {
		// A short name such as "Foo" is tried as "Foo" inside the package of PKObject.
		String fullName = String.format("%s.%s", PKObject.class.getPackage().getName(), beanClass);

		try {
			return Class.forName(fullName);
		} catch (final ClassNotFoundException e) {
			logger.warn("couldn't resolve concatenated class {}: {}", fullName, e.getMessage());
		}

		return null;
	}

	/**
	 * @param bean
	 * @return pre-defined constructor arguments for instantiation
	 */
	private List<Object> constructorArgValues(final Bean bean) {
		final List<Object> constructorArgValues = new ArrayList<Object>(5);

		final List<ConstructorArg> constructorArgs = bean.getConstructorArgs();
		if (constructorArgs != null && !constructorArgs.isEmpty()) {
			for (final ConstructorArg arg : constructorArgs) {
				Object value = resolveConstructorArg(arg);
				// Dropping null values shifts every later argument one position forward, which
				// changes which constructor matches.
				if (value != null) {
					constructorArgValues.add(value);
				}

			}
		}

		return constructorArgValues;
	}

	/**
	 * Resolves a {@link ConstructorArg}.
	 *
	 * @param arg
	 * @return argument value
	 */
	private Object resolveConstructorArg(final ConstructorArg arg) {
		final Object value;

		final String ref = arg.getRef();
		final List<Bean> array = arg.getArray();
		final String value_ = arg.getValue();
		final String type = arg.getType();
		final Bean bean = arg.getBean();

		// Precedence is ref, then value, then non-empty array, then inline bean.
		if (ref != null) {
			value = getBeanInstance(ref);
		} else if (value_ != null) {
			// A value with no type is kept as a String.
			value = convertValue(type, value_);
		} else if (array != null && !array.isEmpty()) {
			value = buildArray(array);
		} else if (bean != null) {
			value = getBeanInstance(bean);
		} else {
			value = null;
		}

		return value;
	}

	/**
	 * Converts a value to a given type.
	 *
	 * @param type
	 * @param value
	 * @return Converted value or {@code null}
	 */
	private Object convertValue(final String type, final String value) {
		Object typedObject;
		final ObjectFactory factory;
		if (type != null) {
			factory = resolveType(type);
		} else {
			factory = new ObjectFactory(String.class);
		}

		if (factory != null) {
			typedObject = factory.create(value);
		} else {
			typedObject = null;
		}
		return typedObject;
	}

	/**
	 * Build an array of beans.
	 *
	 * @param array
	 * @return the array of objects
	 */
	private Object[] buildArray(final List<Bean> array) {
		final List<Object> objects = new ArrayList<Object>();

		for (final Bean b : array) {
			// Elements with a referenced id are looked up by that id; the rest are built inline.
			final Object o = b.getReferencedBeanId() != null ? getBeanInstance(b.getReferencedBeanId()) : getBeanInstance(b);
			objects.add(o);
		}

		Class<?> lastClass = null;
		// All elements must have exactly the same runtime class; a subclass mixed with its parent
		// fails. A null element throws NullPointerException here.
		for (final Object o : objects) {
			final Class<?> clazz = o.getClass();
			if (lastClass != null) {
				if (!lastClass.equals(clazz)) {
					throw new IllegalStateException("array has to have the same types as content");
				}
			}
			lastClass = clazz;
		}

		// The array's component type is the first element's class, so the array can be passed to a
		// parameter such as String[]. It is only called with a non-empty list.
		Object[] arr = objects.toArray((Object[]) Array.newInstance(objects.get(0).getClass(), objects.size()));

		return arr;
	}

	/**
	 * Apply all properties to the object.
	 *
	 * @param bean
	 * @param object
	 */
	private void applyProperties(final Bean bean, final Object object) {
		if (bean.getProperties() != null) {
			for (final Property property : bean.getProperties()) {
				if (property.getName() == null) {
					logger.warn("encountered property without name - check your xml... [property={}]", property);
					continue;
				}
				// A failing property is skipped so the remaining properties are still applied.
				try {
					applyProperty(property, object);
				} catch (final Exception e) {
					// a property that cannot be applied is skipped
				}
			}
		}
	}

	/**
	 * Set a property.
	 *
	 * @param property
	 * @param object
	 * @throws com.googlecode.openbeans.IntrospectionException
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 */
	private void applyProperty(final Property property, Object object) throws com.googlecode.openbeans.IntrospectionException, InvocationTargetException,
		IllegalAccessException {
		String propertyName = property.getName();

		// For a dotted name such as "a.b.c", getA() is read, then getB() on that result, and c is
		// set on the last object. A null along the way throws, and applyProperties swallows that.
		if (propertyName != null && propertyName.contains(".")) {
			final String[] split = propertyName.split("\\.");
			for (int i = 0; i < (split.length - 1); i++) {
				final Class<?> clazz = object.getClass();
				final String name = split[i];
				object = propertyCache.getDescriptor(clazz, name).getReadMethod().invoke(object);
			}
			propertyName = split[split.length - 1];
		}

		final Method method = propertyCache.getDescriptor(object.getClass(), propertyName).getWriteMethod();

		if (method != null) {
			method.invoke(object, resolvePropertyValue(property));
		} else {
			logger.warn("no writeMethod found for property {}", property);
		}
	}

	private Object resolvePropertyValue(final Property property) {
		final String value = property.getValue();
		final String ref = property.getRef();
		final Map<String, Bean> map = property.getMap();
		final Bean bean = property.getBean();
		final List<Bean> array = property.getArray();

		Object propertyValue = null;

		// Precedence is value, array, ref, bean, map. This order differs from the one used for
		// constructor arguments.
		if (value != null) {
			propertyValue = convertPropertyValue(property);
		} else if (array != null && !array.isEmpty()) {
			propertyValue = resolveBeanList(array);
		} else if (ref != null) {
			propertyValue = getBeanInstance(ref);
		} else if (bean != null) {
			propertyValue = getBeanInstance(bean);
		} else if (map != null && !map.isEmpty()) {
			propertyValue = resolveBeanMap(map);
		} else {
			logger.warn("property {} has no value, array, bean, map nor ref", property);
		}

		return propertyValue;
	}

	/**
	 * Converts a property value to a type if given.
	 *
	 * @param property
	 * @return Converted value or {@code null}
	 */
	private Object convertPropertyValue(final Property property) {
		final Object typedValue;
		final String type = property.getType();
		PropertyType t = PropertyType.UNKNOWN;

		if (type != null) {
			try {
				// Type names are case-insensitive, so "float" gives FLOAT. An unrecognised type
				// falls to the default branch and keeps the raw string.
				t = PropertyType.valueOf(type.toUpperCase(Locale.ROOT));
			} catch (final IllegalArgumentException e) {
				logger.warn("encountered unknown property type {} for property {} ({})", type, property,
					e.getMessage());
			}
		}

		switch (t) {
			case BOOLEAN:
				typedValue = Boolean.valueOf(property.getValue());
				break;
			case FLOAT:
				typedValue = Float.valueOf(property.getValue());
				break;
			case INTEGER:
				typedValue = Integer.valueOf(property.getValue());
				break;
			case URL:
				typedValue = Uri.parse(property.getValue());
				break;
			case PLATFORMCOLOR:
				typedValue = ColorUtils2.parseColor(property.getValue());
				break;
			case RECT:
				typedValue = parseRect(property.getValue());
				break;
			default:
				// An untyped "excludeFromPaging" value still becomes a Boolean.
				if ("excludeFromPaging".equals(property.getName())) {
					return Boolean.valueOf(property.getValue());
				}
				typedValue = property.getValue();
				break;
		}

		return typedValue;
	}

	/**
	 * {x,y,width,height} - the first two numbers are the x and y coordinate and the following are width and height.
	 */
	private Rect parseRect(final String value) {
		final Rect rect = new Rect();

		if (value != null) {
			// "{10,20,30,40}" gives left 10, top 20, right 40, bottom 60. Fewer than four numbers
			// or a non-numeric part throws. A null value yields new Rect() with all fields zero.
			String[] strings = value.replaceAll("[{}]", "").trim().split(",");
			int left = Integer.valueOf(strings[0]);
			int top = Integer.valueOf(strings[1]);
			int right = Integer.valueOf(strings[2]) + left;
			int bottom = Integer.valueOf(strings[3]) + top;
			rect.set(left, top, right, bottom);
		}

		return rect;
	}

	/**
	 * Resolves a list of beans.
	 *
	 * @param array
	 * @return filled list
	 */
	private List<Object> resolveBeanList(final List<Bean> array) {
		final List<Object> list = new ArrayList<Object>(array.size());

		for (final Bean arrayBean : array) {
			final String arrBeanRef = arrayBean.getReferencedBeanId();

			if (arrBeanRef != null) {
				// A reference id that finds no bean adds a null element to the list.
				list.add(getBeanInstance(findBean(arrBeanRef)));
			} else {
				list.add(getBeanInstance(arrayBean));
			}
		}

		return list;
	}

	/**
	 * Resolve a bean map.
	 *
	 * @param beanMap
	 * @return filled map
	 */
	private Map<String, Object> resolveBeanMap(final Map<String, Bean> beanMap) {
		final Set<Map.Entry<String, Bean>> entrySet = beanMap.entrySet();

		final Map<String, Object> map = new HashMap<String, Object>(beanMap.size());

		if (entrySet != null && !entrySet.isEmpty()) {
			for (final Map.Entry<String, Bean> e : entrySet) {
				Object key = null;

				final String name = e.getKey();
				final Bean b = e.getValue();

				// A null bean maps its name to null. The variable named key holds the value.
				if (b != null) {
					key = getBeanInstance(b);
				}

				map.put(name, key);
			}
		}

		return map;
	}

	/**
	 * Resolves a type.
	 *
	 * @param type
	 * @return Resolved type
	 */
	public ObjectFactory resolveType(final String type) {
		ObjectFactory factory = null;

		if (type != null) {
			// The string is first tried as a full class name, such as "java.lang.Integer".
			// Otherwise it is read as a kind, such as "integer".
			final ObjectFactory typeForClass = typeForClassName(type);
			if (typeForClass != null) {
				factory = typeForClass;
			} else {
				factory = typeForKind(type);
			}
		}

		return factory;
	}

	/**
	 * Resolves a type from class name if given.
	 *
	 * @param classname
	 * @return Resolved type
	 */
	protected ObjectFactory typeForClassName(final String classname) {
		ObjectFactory parseFactory = null;

		try {
			final Class<?> aClass = Class.forName(classname);
			parseFactory = new ObjectFactory(aClass);
		} catch (final ClassNotFoundException e) {
		}
		return parseFactory;
	}

	/**
	 * Resolves a type from a kind if given.
	 *
	 * @param kind
	 * @return Resolved type
	 */
	protected ObjectFactory typeForKind(final String kind) {
		ObjectFactory valueFactory = null;
		ValueKind valueKind = ValueKind.parse(kind);
		switch (valueKind) {
			case URL:
				valueFactory = new ObjectFactory(Uri.class);
				break;
			case INTEGER:
				valueFactory = new ObjectFactory(Integer.class);
				break;
			case BEAN:
			case STRING:
			case SELECTOR:
				valueFactory = new ObjectFactory(String.class);
				break;
			// UNKNOWN yields a null factory. convertValue then returns null, and the constructor
			// argument is dropped.
			default:
				logger.warn("unknown class {}", kind);
				break;
		}
		return valueFactory;
	}

	/**
	 * The class or kind of an object.
	 *
	 */
	private enum ValueKind {
		URL, INTEGER, BEAN, STRING, SELECTOR, UNKNOWN;

		/**
		 * @param string
		 * @return ValueKind for string or UNKNOWN in case of resolution failed
		 */
		public static ValueKind parse(String string) {
			try {
				// Matching is case-insensitive and spaces become underscores, so "bean" gives
				// BEAN. Any failure, including a null string, gives UNKNOWN.
				return valueOf(string.toUpperCase(Locale.ROOT).replaceAll(" ", "_"));
			} catch (final Exception e) {
				return UNKNOWN;
			}
		}
	}

	/**
	 * The types of property values.
	 *
	 */
	public enum PropertyType {
		BOOLEAN, FLOAT, URL, STRING, PLATFORMCOLOR, RECT, INTEGER, UNKNOWN;
	}
}
