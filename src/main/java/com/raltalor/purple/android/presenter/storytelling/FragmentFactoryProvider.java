/*
 * Hands out a StorytellingFragmentFactory through a stateless Dagger factory whose get chain ends
 * in FragmentFactoryModule.createFragmentFactory.
 */
package com.raltalor.purple.android.presenter.storytelling;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentFactoryProvider implements Factory {
    /**
     * One shared instance is enough because this provider holds no module or other fields; create
     * always returns it.
     */
    private static final FragmentFactoryProvider INSTANCE = new FragmentFactoryProvider();

    public StorytellingFragmentFactory provide() {
        return provideInstance();
    }

    public static StorytellingFragmentFactory provideInstance() {
        return proxyCreateFragmentFactory();
    }

    public static FragmentFactoryProvider create() {
        return INSTANCE;
    }

    public static StorytellingFragmentFactory proxyCreateFragmentFactory() {
        // A null factory raises a NullPointerException with this message.
        return Preconditions.checkNotNull(FragmentFactoryModule.createFragmentFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Object get() {
        return provide();
    }
}
