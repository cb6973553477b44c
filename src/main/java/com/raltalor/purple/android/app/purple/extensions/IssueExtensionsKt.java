/*
 * Decides whether an issue offers any purchase route and returns at the first match. It checks
 * app-wide config first, then the issue's own product id, then the subscriptions of its edition.
 */
package com.raltalor.purple.android.app.purple.extensions;

import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IssueExtensionsKt {
    public static final boolean purchaseOptionsAvailable(Issue issue, KioskAppConfig kioskAppConfig) {
        // Entitlement counts only while the subscription entitlement is not hidden. If it is
        // hidden, the checks continue below.
        if (kioskAppConfig.isEntitlementEnabled() && !kioskAppConfig.isSubscriptionsEntitlementHidden()) {
            return true;
        }
        if (kioskAppConfig.isCouponsEnabled() || kioskAppConfig.isPrintSubscriptionEnabled()) {
            return true;
        }
        CharSequence productIdentifier = issue.getProductId();
        // A blank id such as "  " counts as missing.
        boolean z = productIdentifier != null && !StringsKt.isBlank(productIdentifier);
        if (z) {
            return true;
        }
        Publication2 edition = issue.getEdition();
        List<Subscription> subscriptions = edition.getSubscriptions();
        Iterable<Subscription> iterable = subscriptions;
        // With no subscriptions the loop is skipped, so even the current issue returns false
        // unless an earlier check matched.
        boolean z2 = (iterable instanceof Collection) && ((Collection) iterable).isEmpty();
        if (!z2) {
            // Available when the issue is the publication's current one or any subscription unlocks all content.
            for (Subscription subscription : iterable) {
                edition = issue.getEdition();
                // areEqual treats two null ids as equal, so an issue and edition that both lack
                // ids count as current.
                z = (Intrinsics.areEqual(edition.getCurrentIssueId(), issue.getId()) || subscription.isUnlocksAllContent()) ? true : false;
                if (z) {
                    return true;
                }
            }
        }
        return false;
    }
}
