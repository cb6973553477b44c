/*
 * Checked exception carrying two longs, the needed and the free space, set once in the constructor
 * and exposed through getters.
 */
package com.raltalor.purple.android.content;

import java.util.Arrays;
import java.util.Locale;

/**
 * Signals that there is not enough free space for a download.
 */
public final class NotEnoughFreeSpaceException extends Exception {
    private final long neededSpace;
    private final long freeSpace;

    /**
     * No message is passed to Exception, so getMessage returns null and toString gives the
     * readable form.
     */
    public NotEnoughFreeSpaceException(long neededSpace, long freeSpace) {
        this.neededSpace = neededSpace;
        this.freeSpace = freeSpace;
    }

    public final long getNeededSpace() {
        return this.neededSpace;
    }

    public final long getFreeSpace() {
        return this.freeSpace;
    }

    @Override
    public String toString() {
        Locale locale = Locale.ENGLISH;
        Object[] args = new Object[]{this.neededSpace, freeSpace};
        // Locale.ENGLISH keeps the digits ASCII on any device, e.g. 2048 and 512 give
        // NotEnoughFreeSpaceException{mNeededSpace=2048, mFreeSpace=512}.
        String format = String.format(locale, "NotEnoughFreeSpaceException{mNeededSpace=%d, mFreeSpace=%d}", Arrays.copyOf(args, args.length));
        return format;
    }
}
