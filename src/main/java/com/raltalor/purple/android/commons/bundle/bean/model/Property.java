package com.raltalor.purple.android.commons.bundle.bean.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

import java.util.List;
import java.util.Map;

/**
 * A bean property: {@code <property name="…">} with a {@code value} (and {@code type}: boolean, float, integer,
 * url, platformcolor, rect), a {@code ref} to another bean, an inner {@code <bean>}, an {@code <array>} of beans or
 * a {@code <map>} of {@code <entry key="…"><bean/></entry>}. A dotted name sets a property of a property.
 */
@Root(name = "property", strict = false)
public class Property
{
	@Attribute(name = "name", required = false)
	private String mName;

	@Attribute(name = "value", required = false)
	private String mValue;

	@Attribute(name = "type", required = false)
	private String mType;

	@Attribute(name = "ref", required = false)
	private String mRef;

	@Element(name = "bean", required = false)
	private Bean mBean;

	@ElementList(name = "array", entry = "bean", required = false)
	private List<Bean> mArray;

	@ElementMap(name = "map", entry = "entry", key = "key", value = "bean", attribute = true, required = false)
	private Map<String, Bean> mMap;

	public String getName()
	{
		return mName;
	}

	public String getValue()
	{
		return mValue;
	}

	public String getType()
	{
		return mType;
	}

	public String getRef()
	{
		return mRef;
	}

	public Bean getBean()
	{
		return mBean;
	}

	public List<Bean> getArray()
	{
		return mArray;
	}

	public Map<String, Bean> getMap()
	{
		return mMap;
	}

	@Override
	public String toString()
	{
		return "Property{name=" + mName + ", value=" + mValue + ", type=" + mType + ", ref=" + mRef + '}';
	}
}
