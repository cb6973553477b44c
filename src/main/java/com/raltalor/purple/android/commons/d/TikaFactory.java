/*
 * Builds a new Tika detector when invoked, as the zero-argument function that MimeTypeDetector's
 * lazy holder calls on first use.
 */
package com.raltalor.purple.android.commons.d;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.apache.tika.Tika;

final class TikaFactory extends Lambda<Tika> implements Function0<Tika> {

    public static final TikaFactory INSTANCE = new TikaFactory();

    TikaFactory() {
        super(0);
    }

    @Override
    public Tika invoke() {
        return new Tika();
    }
}
