/*
 * Unchecked NullPointerException subtype, so existing NullPointerException handlers also catch it.
 */
package com.raltalor.purple.android.app.errors;

public class NullValueException extends NullPointerException
{
    public NullValueException()
    {
        super();
    }

    public NullValueException(final String message)
    {
        super(message);
    }
}
