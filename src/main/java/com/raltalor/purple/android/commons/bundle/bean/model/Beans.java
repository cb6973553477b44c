package com.raltalor.purple.android.commons.bundle.bean.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Unknown XML elements and attributes are ignored while reading.
 */
@Root(strict = false)
public class Beans
{
	/**
	 * When the document has no bean entries, this list may stay null, which getLastBean allows
	 * for.
	 */
	@ElementList(inline = true, entry = "bean", required = false)
	private List<Bean> mBeans;

	@Attribute(name = "entryBean", required = false)
	private String mEntryBean;

	private final Map<String, Bean> mBeanCache = new HashMap<String, Bean>();

	/**
	 * Returns the {@link Bean} for the given {@code pId}. Found beans are
	 * cached.
	 */
	public Bean getBean(final String pId)
	{
		// A null id returns null. Only hits are cached, so an unknown id rescans the list on every
		// call. With duplicate ids, the first matching bean wins.
		if (pId != null && !mBeanCache.containsKey(pId))
		{
			for (Bean bean : mBeans)
			{
				if (pId.equals(bean.getId()))
				{
					mBeanCache.put(pId, bean);
					break;
				}
			}
		}
		return mBeanCache.get(pId);
	}

	/**
	 * Returns the last defined {@link Bean} within this {@link Beans}.
	 *
	 * @return The last {@code bean} or {@code null} in case no beans exist.
	 */
	public Bean getLastBean()
	{
		if (mBeans != null && !mBeans.isEmpty())
		{
			return mBeans.get(mBeans.size() - 1);
		}
		return null;
	}

	/**
	 * Returns the number of all defined {@link Bean}s in this {@link Beans}.
	 *
	 * @return The number of {@link Bean}s.
	 */
	public int getBeanCount()
	{
		return mBeans.size();
	}

	/**
	 * Returns the {@link Bean} at the given {@code pIndex}.
	 *
	 * @param pIndex The index of the {@link Bean}.
	 * @return The {@code bean} at the given index.
	 */
	public Bean getBeanAt(final int pIndex)
	{
		return mBeans.get(pIndex);
	}

	/**
	 * Returns the entry {@link Bean} of the {@link Beans} defined by the
	 * {@code entryBean} attribute. If the attribute does not exist the method
	 * returns the last bean defined.
	 *
	 * @return The entry {@link Bean} of the {@link Beans} defined by the
	 *         {@code entryBean} attribute or the last {@code bean} defined or
	 *         {@code null} in case no beans exist.
	 */
	public Bean getEntryBean()
	{
		if (mEntryBean != null)
		{
			// An entryBean that matches no bean yields null; it does not fall back to the last
			// bean.
			return getBean(mEntryBean);
		}

		return getLastBean();
	}
}
