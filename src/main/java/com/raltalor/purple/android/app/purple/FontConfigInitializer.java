/*
 * Sets Calligraphy's global default to the bundled Roboto Regular font and the app's fontPath
 * attribute, then reports completion at once. The work is synchronous, so any exception from
 * initDefault leaves run instead of reaching the callback.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.InitializationTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Initializes the calligraphy font configuration on startup.
 */
public class FontConfigInitializer extends InitializationTask {

    @Override
    protected void run(InitializationCallback callback) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("app_fonts/Roboto-Regular.ttf")
                .setFontAttrId(AppResources.AttributeIds.fontPath)
                .build());

        callback.complete();
    }
}
