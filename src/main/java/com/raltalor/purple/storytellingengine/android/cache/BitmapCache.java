/*
 * Holds bitmaps in a least-recently-used cache keyed by string. Each entry counts as its bitmap's
 * byte size, so the capacity is a byte budget rather than a number of entries.
 */
package com.raltalor.purple.storytellingengine.android.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Lru Cache Responsible for holding bitmaps
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    /**
     * maxSize is the total number of bytes the cached bitmaps may take.
     */
    public BitmapCache(final int maxSize) {
        super(maxSize);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected int sizeOf(final String key, final Bitmap bitmap) {
        return sizeOfBitmap(key, bitmap);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected int sizeOfBitmap(final String key, final Bitmap bitmap) {
        // From KitKat on, the full backing allocation is counted. For a reused bitmap this can be
        // larger than getByteCount.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        } else {
            return bitmap.getByteCount();
        }
    }
}
