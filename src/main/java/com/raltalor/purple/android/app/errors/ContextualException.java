/*
 * Checked exception that carries a title, a details text and a recoverable flag, each read through
 * its own getter. No message is passed to Exception, so getMessage returns null and callers read
 * title and details instead.
 */
package com.raltalor.purple.android.app.errors;

public class ContextualException extends Exception
{
    private final boolean recoverable;

    private final String title;

    private final String details;

    /**
     * Defaults recoverable to false.
     */
    public ContextualException(final String title, final String details)
    {
        this(title, details, false);
    }

    public ContextualException(final String title, final String details, final boolean recoverable)
    {
        this.title = title;
        this.details = details;
        this.recoverable = recoverable;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getDetails()
    {
        return this.details;
    }

    public boolean isRecoverable()
    {
        return this.recoverable;
    }
}
