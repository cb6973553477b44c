/*
 * Builds a multi-line version report for display. buildVersionInfo puts the app version line first
 * and then appends buildDebugInfo, which adds the base version line followed by key/value lines
 * from the kiosk properties, the license providers and the trackers. Every section goes through
 * appendMap, so each entry becomes one "key: value" line ending in the separator resolved once for
 * the class.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;

import com.raltalor.purple.android.app.tracking.Tracker;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.presenter.LicensesPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppVersionInfo {
    /**
     * Resolved once when the class loads and shared by every builder method.
     */
    private static final String lineSeparator = getLineSeparator();

    private AppVersionInfo() {
    }

    public static CharSequence buildVersionInfo(Context context, KioskContext kioskContext, List<LicensesPresenter> licenseInfoProviders, List<Tracker> trackers) {
        SpannableStringBuilder versionInfo = new SpannableStringBuilder();
        versionInfo.append(context.getString(AppResources.StringResources.app_version_title));
        versionInfo.append(": ");
        versionInfo.append(context.getString(AppResources.StringResources.app_version));
        versionInfo.append(lineSeparator);
        versionInfo.append(buildDebugInfo(context, kioskContext, licenseInfoProviders, trackers));
        return versionInfo;
    }

    public static CharSequence buildDebugInfo(Context context, KioskContext kioskContext, List<LicensesPresenter> licenseInfoProviders, List<Tracker> trackers) {
        SpannableStringBuilder debugInfo = new SpannableStringBuilder();
        // Always the first debug line, e.g. "Base: 2.1 (abc123)" when the two resources hold those
        // strings.
        debugInfo.append(String.format("Base: %s (%s)", new Object[]{context.getString(AppResources.StringResources.purplekit_version), context.getString(AppResources.StringResources.purplekit_scm_version)}));
        debugInfo.append(lineSeparator);
        if (kioskContext != null) {
            appendMap(debugInfo, kioskContext.getProperties());
        }
        if (licenseInfoProviders != null) {
            // Sized by the number of providers, not entries; it only hints the initial capacity.
            Map<String, String> buffer = new HashMap<>(licenseInfoProviders.size());
            for (LicensesPresenter provider : licenseInfoProviders) {
                // putAll lets a later provider overwrite a key already added by an earlier one, so
                // duplicate keys yield one line holding the last value.
                buffer.putAll(provider.getVersionInfo());
            }
            appendMap(debugInfo, buffer);
        }
        if (trackers != null) {
            Map<String, String> buffer2 = new HashMap<>(trackers.size());
            for (Tracker tracker : trackers) {
                // Trackers sharing a name collapse to the last one's version. Because HashMap has
                // no defined order, lines inside each section may come out in any order.
                buffer2.put(tracker.getName(), tracker.getVersion());
            }
            appendMap(debugInfo, buffer2);
        }
        return debugInfo;
    }

    public static void appendMap(SpannableStringBuilder info, Map<String, String> entries) {
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            // A tracker named "T" with version "3.0" becomes the line "T: 3.0".
            info.append((String) entry.getKey()).append(": ").append((String) entry.getValue());
            info.append(lineSeparator);
        }
    }

    private static String getLineSeparator() {
        // System.lineSeparator() exists only from API 19; older devices read the same value from
        // the line.separator property.
        if (Build.VERSION.SDK_INT >= 19) {
            return System.lineSeparator();
        }
        return System.getProperty("line.separator");
    }
}
