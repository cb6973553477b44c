package com.raltalor.purple.android.app;

import android.graphics.Typeface;

import java.io.File;

/**
 * Provides font functionality.
 */
public interface FontManager {

    /**
     * Registers a listener to the FontManager.
     * @param listener {@link FontListener}
     */
    void registerListener(FontListener listener);

    /**
     * Provides the font file for the given file name.
     * @param filename with name and extension of the requested font
     * @return The font {@link File} with the given name.
     */
    File getFontFile(String filename);

    /**
     * Provides a loaded typeface for the provided file name.
     * @param filename with name and extension of the requested font
     * @return the loaded typeface
     */
    Typeface loadTypeface(String filename);

    /**
     * Downloads a font.
     * @param url font url
     * @return the font file
     */
    io.reactivex.Observable<File> downloadFont(String url);

    /**
     * Listener for the results of the font work.
     */
    interface FontListener {

        /**
         * Callback will be invoked when the font workload is finished.
         * @param success a flag whether the font download was successful or not.
         */
        void onFinished(boolean success);

        /**
         * Callback will be invoked when an error occurred downloading the font.
         */
        void onError2(Exception exception);
    }
}
