/*
 * Factory for PlaceholderDrawableProvider built from a KioskModule and a FontManager provider. The
 * provider is read again on every request, and a null result from the module makes checkNotNull
 * throw a NullPointerException with the message shown.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.purple.channel.PlaceholderDrawableProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskModuleAppComponentFactory implements Factory {

    private final KioskModule module;

    private final Provider<FontManager> appComponentProvider;

    /**
     * Untyped entry point from the Factory interface; it returns the same object as the typed
     * method.
     */
    @Override
    public Object get() {
        return provideAppKioskComponent();
    }

    public KioskModuleAppComponentFactory(KioskModule module, Provider<FontManager> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    public PlaceholderDrawableProvider provideAppKioskComponent() {
        return provideAppKioskComponent(module, appComponentProvider);
    }

    /**
     * Resolves the FontManager at call time, then delegates to the value method that calls the
     * module.
     */
    public static PlaceholderDrawableProvider provideAppKioskComponent(KioskModule module,
            Provider<FontManager> appComponentProvider) {
        return provideAppKioskComponentValue(module, appComponentProvider.get());
    }

    /**
     * Static alternative to the constructor; it builds a new factory on every call.
     */
    public static KioskModuleAppComponentFactory create(KioskModule module, Provider<FontManager> appComponentProvider) {
        return new KioskModuleAppComponentFactory(module, appComponentProvider);
    }

    /**
     * Every path ends here; the module creates the provider, and a null result is rejected.
     */
    public static PlaceholderDrawableProvider provideAppKioskComponentValue(KioskModule instance,
            FontManager appComponent) {
        return Preconditions.checkNotNull(instance.provideAppKioskComponent(appComponent),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
