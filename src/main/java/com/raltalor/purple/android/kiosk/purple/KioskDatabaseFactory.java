/*
 * Supplies a KioskDatabase by passing the Android Application from its provider to
 * PurpleKioskModule.createKioskDatabase. No instance is kept here, so any sharing of one database
 * across get() calls must come from the module method or a scope around this factory.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskDatabaseFactory implements Factory<KioskDatabase> {
    private final Provider<Application> applicationProvider;

    public KioskDatabaseFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public KioskDatabase get() {
        return provideKioskDatabase(this.applicationProvider.get());
    }

    public static KioskDatabase provideKioskDatabase(Provider<Application> applicationProvider) {
        return provideKioskDatabase(applicationProvider.get());
    }

    public static KioskDatabaseFactory create(Provider<Application> applicationProvider) {
        return new KioskDatabaseFactory(applicationProvider);
    }

    public static KioskDatabase provideKioskDatabase(Application application) {
        // A null database from the module throws a NullPointerException with this message.
        return Preconditions.checkNotNull(PurpleKioskModule.createKioskDatabase(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}
