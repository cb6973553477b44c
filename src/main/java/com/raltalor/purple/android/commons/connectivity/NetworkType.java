/*
 * Lists the kinds of network passed to connectivity listeners and turns integer type codes into
 * them, using OTHER for any code not listed.
 */
package com.raltalor.purple.android.commons.connectivity;

public enum NetworkType {
    TYPE_BLUETOOTH, TYPE_ETHERNET, TYPE_MOBILE, TYPE_WIFI, TYPE_WIMAX,

    OTHER;

    public static final Companion Companion = new Companion();

    public static final NetworkType fromValue(int value) {
        return Companion.fromValue(value);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Maps an Android connectivity type constant to a {@link NetworkType}.
         */
        public final NetworkType fromValue(int value) {
            // fromValue(0) returns TYPE_MOBILE and fromValue(9) returns TYPE_ETHERNET, while an
            // unlisted value such as 3 reaches the default and returns OTHER.
            switch (value) {
                case 0:
                    return TYPE_MOBILE;
                case 1:
                    return TYPE_WIFI;
                case 6:
                    return TYPE_WIMAX;
                case 7:
                    return TYPE_BLUETOOTH;
                case 9:
                    return TYPE_ETHERNET;
                default:
                    return OTHER;
            }
        }

    }
}
