package com.raltalor.purple.android.kiosk.purple;

import com.google.common.base.Predicate;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

/**
 * Filters over the kiosk's publications.
 */
public final class KioskFilters {

    /**
     * Publications that offer something to subscribe to: at least one subscription that is not hidden. The
     * subscriptions menu entry is shown only when some publication passes (KioskManagerImpl.matches).
     */
    public static final Predicate<Publication2> HAS_ISSUES = publication -> {
        if (publication == null || publication.getSubscriptions() == null) {
            return false;
        }
        for (Subscription subscription : publication.getSubscriptions()) {
            if (!subscription.isHidden()) {
                return true;
            }
        }
        return false;
    };

    private KioskFilters() {
    }
}
