/*
 * Supplies the IssueStorage type by taking an IssueContentManager from its provider and returning
 * what PurpleKioskModule.createIssueStorage makes of it. A null result is rejected with a
 * NullPointerException.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskServiceFactory implements Factory<IssueStorage> {
    private final Provider<IssueContentManager> serviceProvider;

    public KioskServiceFactory(Provider<IssueContentManager> serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    @Override
    public IssueStorage get() {
        // The content manager is looked up on each call, so the factory keeps no state besides the
        // provider.
        return provideKioskService(this.serviceProvider.get());
    }

    public static IssueStorage provideKioskService(Provider<IssueContentManager> serviceProvider) {
        return provideKioskService(serviceProvider.get());
    }

    public static KioskServiceFactory create(Provider<IssueContentManager> serviceProvider) {
        // Returns a fresh factory wrapping the given provider.
        return new KioskServiceFactory(serviceProvider);
    }

    public static IssueStorage provideKioskService(IssueContentManager issueContentManager) {
        return Preconditions.checkNotNull(PurpleKioskModule.createIssueStorage(issueContentManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
