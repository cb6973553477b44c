package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

/**
 * The kiosk's component (its original name is {@code PurpleKioskContextComponent}): made once for the kiosk context
 * ({@link PurpleKioskContext}), it holds the kiosk's singletons (kiosk manager, store, entitlement, database, HTTP
 * clients), injects the kiosk context and builds the component of each activity that shows kiosk screens.
 * {@link KioskComponentImpl} is its hand-written Dagger implementation.
 */
public interface KioskComponent {

    void inject(PurpleKioskContext context);

    PurpleKioskContextActivityComponent.Builder activityComponentBuilder();

    interface Builder {

        Builder application(Application application);

        Builder kioskContext(PurpleKioskContext kioskContext);

        KioskComponent build();
    }
}
