/*
 * Creates threads with the lowest priority, each named by getNextThreadName; as written every
 * thread gets the name given to the constructor unless a subclass overrides that method.
 */
package com.raltalor.purple.android.content.manager;

import java.util.concurrent.ThreadFactory;

public abstract class NamedThreadFactory implements ThreadFactory
{
    private final String nextThreadName;

    public NamedThreadFactory(String nextThreadName)
    {
        this.nextThreadName = nextThreadName;
    }

    protected String getNextThreadName()
    {
        return this.nextThreadName;
    }

    @Override public Thread newThread(Runnable r)
    {
        Thread thread = new Thread(r, this.getNextThreadName());

        thread.setPriority(Thread.MIN_PRIORITY);
        return thread;
    }
}
