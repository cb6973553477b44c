/*
 * Fills the storytellingFragmentFactory field of a BaseContentLoaderFragment through the static
 * injectField, which assigns the given factory directly to that package-visible field.
 */
package com.raltalor.purple.android.presenter.storytelling;

import javax.inject.Provider;

public final class ContentMembersInjector {
    private final Provider<StorytellingFragmentFactory> provider;

    public ContentMembersInjector(Provider<StorytellingFragmentFactory> provider) {
        this.provider = provider;
    }

    public static void injectField(BaseContentLoaderFragment instance, StorytellingFragmentFactory storytellingFragmentFactory) {
        instance.storytellingFragmentFactory = storytellingFragmentFactory;
    }
}
