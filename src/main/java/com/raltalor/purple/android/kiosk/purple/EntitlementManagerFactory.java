/*
 * Exposes a PurpleEntitlementManager as the EntitlementManager type. The concrete instance comes
 * from its provider and is passed through PurpleKioskModule.createEntitlementManager, whose result
 * is returned. Code that depends on EntitlementManager therefore receives whatever that module
 * method returns for the concrete manager.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.PurpleEntitlementManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EntitlementManagerFactory implements Factory<EntitlementManager> {
    private final Provider<PurpleEntitlementManager> entitlementManagerProvider;

    public EntitlementManagerFactory(Provider<PurpleEntitlementManager> entitlementManagerProvider) {
        this.entitlementManagerProvider = entitlementManagerProvider;
    }

    @Override
    public EntitlementManager get() {
        // The concrete manager is requested from the provider on every call, so whether it is the
        // same object each time depends on that provider's scope, not on this class.
        return provideEntitlementManager(this.entitlementManagerProvider.get());
    }

    public static EntitlementManager provideEntitlementManager(Provider<PurpleEntitlementManager> entitlementManagerProvider) {
        return provideEntitlementManager(entitlementManagerProvider.get());
    }

    public static EntitlementManagerFactory create(Provider<PurpleEntitlementManager> entitlementManagerProvider) {
        return new EntitlementManagerFactory(entitlementManagerProvider);
    }

    public static EntitlementManager provideEntitlementManager(PurpleEntitlementManager purpleEntitlementManager) {
        return Preconditions.checkNotNull(PurpleKioskModule.createEntitlementManager(purpleEntitlementManager), "Cannot return null from a non-@Nullable @Provides method");
    }
}
