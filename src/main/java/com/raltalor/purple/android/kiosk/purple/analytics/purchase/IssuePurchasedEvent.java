/*
 * Builds a KIOSK_ISSUE_PURCHASED purchase-tracking event. Product id, transaction id, revenue and
 * currency go to the PurchaseEvent base. The issue's id and name, its edition's id and name, and
 * each of the issue's properties are then added as parameters.
 */
package com.raltalor.purple.android.kiosk.purple.analytics.purchase;

import com.google.common.base.Strings;
import com.raltalor.purple.android.kiosk.billing.tracking.PurchaseEvent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;

import java.util.Locale;

public class IssuePurchasedEvent extends PurchaseEvent {

    public IssuePurchasedEvent(Issue issue, String transactionId, Double revenue, String currency) {
        super("KIOSK_ISSUE_PURCHASED", issue.getProductId(), transactionId, revenue, currency);
        addOptionalParameter("ISSUE_ID", issue.getId());
        addOptionalParameter("ISSUE_NAME", issue.getDisplayName());
        addOptionalParameter("PUBLICATION_ID", publicationId(issue));
        addOptionalParameter("PUBLICATION_NAME", publicationName(issue));
        // Each property is keyed by its name upper-cased with Locale.ROOT, so "pages" becomes
        // "PAGES" on any device language; a null name gives an empty key.
        for (Property2 property : issue.getProperties()) {
            addOptionalParameter(Strings.nullToEmpty(property.getName()).toUpperCase(Locale.ROOT), property.getValue());
        }
    }

    /**
     * Returns null for a null issue or a null edition instead of throwing; the same check applies
     * in publicationId below.
     */
    private static String publicationName(Issue issue) {
        return issue != null && issue.getEdition() != null ? issue.getEdition().getDisplayName() : null;
    }

    private static String publicationId(Issue issue) {
        return issue != null && issue.getEdition() != null ? issue.getEdition().getId() : null;
    }
}
