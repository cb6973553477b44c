package com.raltalor.purple.android.commons.uri;

import com.google.common.base.Strings;

public final class PkappSchemeNormalizer {

    private PkappSchemeNormalizer() {
    }

    /**
     * Normalizes "pkapp" scheme:
     *
     * <ul>
     * <li>From: "pkapp://action/openKiosk"</li>
     * <li>To: "pkapp:action/openKiosk"</li>
     * </ul>
     */
    public static String normalize(String uriString) {
        if (Strings.nullToEmpty(uriString).startsWith("pkapp://action")) {
            // String.replace swaps every occurrence, not just the leading prefix.
            uriString = uriString.replace("pkapp://action", "pkapp:action");
        } else if (Strings.nullToEmpty(uriString).startsWith("pkapp://navigate")) {
            uriString = uriString.replace("pkapp://navigate", "pkapp:navigate");
        }
        return uriString;
    }

}
