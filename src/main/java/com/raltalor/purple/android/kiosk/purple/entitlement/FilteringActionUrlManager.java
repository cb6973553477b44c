/*
 * Wraps another action URL manager and drops URLs whose scheme is purple, pkapp or pkitem unless
 * the product-purchase, issue-open or page-open pattern matches them; dropped URLs are logged and
 * reported as handled, and every other URL is passed to the delegate. Handler registration goes
 * straight to the delegate.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.net.Uri;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import kotlin.jvm.functions.Function0;
import mu.KLogging;

/**
 * An implementation of {@link ActionUrlManager} that filters some URLs from the delegate.
 */
public final class FilteringActionUrlManager implements ActionUrlManager {

    /**
     * Supplies the logger used to warn about dropped URLs.
     */
    public static final Companion companion = new Companion();

    private final ActionUrlManager delegate;

    public FilteringActionUrlManager(ActionUrlManager actionUrlManager) {
        this.delegate = actionUrlManager;
    }

    @Override
    public boolean handleActionUrl(String actionUrl, Map<String, String> parameters) {
        Uri actionUri = Uri.parse(actionUrl);

        final Matcher matchProduct = ActionUrlHandler.PRODUCT_PURCHASE.matcher(actionUrl);
        final Matcher matchIssue = ActionUrlHandler.ISSUE_OPEN.matcher(actionUrl);
        final Matcher matchArticle = ActionUrlHandler.PAGE_OPEN.matcher(actionUrl);

        final List<String> filteredSchemes = Arrays.asList("purple", "pkapp", "pkitem");

        String scheme = actionUri.getScheme();
        // A URL without a scheme gives null, which becomes an empty string that is not in the
        // list, so such URLs always reach the delegate.
        boolean matchesFilteredScheme = filteredSchemes.contains(
                scheme == null ? "" : scheme
        );

        // matches() requires the pattern to cover the whole URL, not just part of it.
        boolean isUnrecognizedUrl = !matchProduct.matches() && !matchIssue.matches() &&
                !matchArticle.matches();

        if (matchesFilteredScheme && isUnrecognizedUrl) {
            // The message is built in a function, so the string is only assembled if the logger
            // calls it.
            companion.getLogger().warn(new Function0<String>() {
                @Override
                public String invoke() {
                    return "Filtered action url " + actionUrl;
                }
            });
            // Returning true tells the caller the URL was dealt with, although nothing acted on
            // it.
            return true;
        } else {
            // The parameters are not forwarded to the delegate.
            return delegate.handleActionUrl(actionUrl);
        }
    }

    @Override
    public void addActionUrlHandler(ActionUrlHandler handler) {
        delegate.addActionUrlHandler(handler);
    }

    @Override
    public void removeActionUrlHandler(ActionUrlHandler handler) {
        delegate.removeActionUrlHandler(handler);
    }

    public static final class Companion extends KLogging {

        private Companion() {
        }

    }

}
