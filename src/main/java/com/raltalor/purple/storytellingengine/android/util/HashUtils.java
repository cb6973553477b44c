/*
 * Returns the MD5 digest of a string's UTF-8 bytes as hex, using an okio Buffer closed by
 * try-with-resources.
 */
package com.raltalor.purple.storytellingengine.android.util;

import okio.Buffer;

/**
 * This class provides utility methods for hashing.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5Hex(String source) {
        try (final Buffer buffer = new Buffer()) {
            buffer.writeUtf8(source);
            return buffer.md5().hex();
        }
    }
}
