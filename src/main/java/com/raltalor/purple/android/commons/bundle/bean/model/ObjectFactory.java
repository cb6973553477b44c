/*
 * Creates objects of the single class given to the constructor. With no arguments it calls that
 * class's no-argument constructor; with arguments it converts only the first one, and only for
 * Uri, Integer and String. Failures are logged and return null instead of being thrown.
 */
package com.raltalor.purple.android.commons.bundle.bean.model;

import android.net.Uri;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ObjectFactory
{
	private static final Logger logger = LoggerFactory.getLogger(ObjectFactory.class);

	private final Class<?> type;

	public ObjectFactory(final Class<?> pType)
	{
		type = pType;
	}

	public Object create(final Object... pArguments)
	{
		try
		{
			if (pArguments.length > 0)
			{
				if (Uri.class.equals(type))
				{
					if (pArguments.length == 1 && pArguments[0] instanceof String)
					{
						return Uri.parse(String.valueOf(pArguments[0]));
					}
					else
					{
						throw new InstantiationException("invalid arguments for ctor");
					}
				}
				else if (Integer.class.equals(type))
				{
					// Integer.valueOf("42") yields 42, while "4x" throws NumberFormatException,
					// which is logged, so the method returns null.
					return Integer.valueOf((String) pArguments[0]);
				}
				else
				{
					if (String.class.equals(type))
					{
						return String.valueOf(pArguments[0]);
					}
					throw new InstantiationException("unknown type");
				}
			}
			else
			{
				return type.newInstance();
			}
		}
		catch (IllegalAccessException | NumberFormatException | InstantiationException e)
		{
			logger.warn(e.getMessage(), e);
		}
		return null;
	}
}
