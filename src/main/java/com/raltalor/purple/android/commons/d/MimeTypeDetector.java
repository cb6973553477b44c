package com.raltalor.purple.android.commons.d;

import java.io.File;
import java.io.IOException;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.apache.tika.Tika;

/**
 * This class is capable of detecting the MIME-Type of a file.
 *
 */
public final class MimeTypeDetector {

    public static final MimeTypeDetector INSTANCE = new MimeTypeDetector();

    /**
     * Tika is built only on the first detect call and then shared by every caller. Kotlin's
     * default lazy makes that first build thread-safe.
     */
    private static final Lazy<Tika> tikaLazy = LazyKt.lazy(TikaFactory.INSTANCE);

    private Tika getTika() {
        return tikaLazy.getValue();
    }

    private MimeTypeDetector() { }

    /**
     * Returns MIME type of file by detecting MIME type using {@link org.apache.tika.Tika} using file name and content.
     *
     * @return the MIME-Type as a string
     * @throws IOException if there was a problem accessing the file
     */
    public String detect(File file) throws IOException {
        // Looks at both the file name and the file content, so the file must be readable.
        return getTika().detect(file);
    }

}
