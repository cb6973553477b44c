/*
 * Supplies a new PurpleFragmentFactory as the StorytellingFragmentFactory on each call.
 */
package com.raltalor.purple.android.presenter.storytelling;

public abstract class FragmentFactoryModule {
    public static StorytellingFragmentFactory createFragmentFactory() {
        return new PurpleFragmentFactory();
    }
}
