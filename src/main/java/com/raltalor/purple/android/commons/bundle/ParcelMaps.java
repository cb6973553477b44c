package com.raltalor.purple.android.commons.bundle;

import android.os.Parcel;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes and reads the string maps that the bundle's Parcelables carry (size, then key and value pairs).
 */
final class ParcelMaps {

    private ParcelMaps() {
    }

    static Map<String, String> readMap(final Parcel in) {
        final int size = in.readInt();
        final Map<String, String> map = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    static void writeMap(final Parcel dest, final Map<String, String> map) {
        dest.writeInt(map.size());
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
