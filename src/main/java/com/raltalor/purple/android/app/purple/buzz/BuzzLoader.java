/*
 * A single shared instance hands out one BuzzManagerAdapter, chosen once when the class
 * initializes and never changed afterward.
 */
package com.raltalor.purple.android.app.purple.buzz;

import com.raltalor.purple.android.app.ads.buzz.BuzzManager;
import com.raltalor.purple.android.app.buzz.BuzzManagerAdapter;
import com.raltalor.purple.android.app.buzz.NoOpAppTracker;

/**
 * Picks the real {@link BuzzManager} adapter when its classes can be loaded, or a no-op adapter otherwise.
 */
public final class BuzzLoader {

    public static final BuzzLoader INSTANCE = new BuzzLoader();

    private static final BuzzManagerAdapter buzzManager;

    static {
        BuzzManagerAdapter executor;
        try {
            // Reading BuzzManager.INSTANCE makes the runtime resolve that class, so a missing
            // class raises NoClassDefFoundError and picks the no-op adapter. This depends on
            // INSTANCE being set above, since static initializers run in textual order.
            Class.forName(BuzzManager.INSTANCE.getClass().getName(), false, INSTANCE.getClass().getClassLoader());
            executor = new RealBuzzManagerAdapter();
        } catch (NoClassDefFoundError ignored) {
            executor = NoOpAppTracker.instance;
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        buzzManager = executor;
    }

    private BuzzLoader() {
    }

    public final BuzzManagerAdapter getBuzzManager() {
        return buzzManager;
    }
}
