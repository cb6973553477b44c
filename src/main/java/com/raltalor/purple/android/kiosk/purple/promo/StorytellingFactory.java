/*
 * Dagger factory that asks KioskPromoModule.provideStorytellingFragmentFactory for the
 * StorytellingFragmentFactory on every get(), through the static provide methods, which callers
 * can also use directly.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.android.presenter.storytelling.StorytellingFragmentFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorytellingFactory implements Factory {

    private final KioskPromoModule module;

    @Override
    public Object get() {
        return createStorytelling();
    }

    public StorytellingFactory(final KioskPromoModule module) {
        this.module = module;
    }

    public StorytellingFragmentFactory createStorytelling() {
        return provideStorytelling(module);
    }

    public static StorytellingFragmentFactory provideStorytelling(final KioskPromoModule module) {
        return provideStorytellingChecked(module);
    }

    public static StorytellingFragmentFactory provideStorytellingChecked(final KioskPromoModule module) {
        // A null from the module makes checkNotNull throw NullPointerException with this message,
        // so callers never receive null.
        return Preconditions.checkNotNull(module.provideStorytellingFragmentFactory(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
