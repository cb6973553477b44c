package com.raltalor.purple.android.commons.bundle.bean.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A constructor argument: {@code <constructor-arg>} with a {@code value} (and {@code type}: a class name or url,
 * integer, string, bean, selector), a {@code ref} to another bean, an inner {@code <bean>} or an {@code <array>}.
 */
@Root(name = "constructor-arg", strict = false)
public class ConstructorArg
{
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
}
