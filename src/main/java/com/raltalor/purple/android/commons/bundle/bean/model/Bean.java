package com.raltalor.purple.android.commons.bundle.bean.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * A bean definition: {@code <bean id="…" class="…" ref="…">} with {@code <constructor-arg>} and {@code <property>}
 * children. A bean with {@code ref} stands for the bean with that id.
 */
@Root(name = "bean", strict = false)
public class Bean
{
	@Attribute(name = "id", required = false)
	private String mId;

	@Attribute(name = "class", required = false)
	private String mBeanClass;

	@Attribute(name = "ref", required = false)
	private String mReferencedBeanId;

	@ElementList(inline = true, entry = "constructor-arg", required = false)
	private List<ConstructorArg> mConstructorArgs;

	@ElementList(inline = true, entry = "property", required = false)
	private List<Property> mProperties;

	public String getId()
	{
		return mId;
	}

	public void setId(final String pId)
	{
		mId = pId;
	}

	public String getBeanClass()
	{
		return mBeanClass;
	}

	public String getReferencedBeanId()
	{
		return mReferencedBeanId;
	}

	public List<ConstructorArg> getConstructorArgs()
	{
		return mConstructorArgs;
	}

	public List<Property> getProperties()
	{
		return mProperties;
	}

	@Override
	public String toString()
	{
		return "Bean{id=" + mId + ", class=" + mBeanClass + ", ref=" + mReferencedBeanId + '}';
	}
}
