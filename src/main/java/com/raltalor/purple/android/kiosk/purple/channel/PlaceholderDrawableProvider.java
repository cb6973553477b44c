/*
 * Provides a placeholder Drawable, taken from cachedDrawable when it is set and otherwise built
 * from the density variant that MiscUtils.findDensityVariant picks for channel_placeholder.png.
 * getDrawable keeps only the first item, so a cached drawable stops any build. A built drawable is
 * cached, including the shared transparent ColorDrawable used when no variant is found. If
 * building throws, that transparent drawable is emitted without being cached.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.commons.ui.MiscUtils;

import io.reactivex.Observable;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manager class to load a "placeholder" {@link Drawable} either from cache or disk
 */
public class PlaceholderDrawableProvider {

    private static final Logger logger = LoggerFactory.getLogger(PlaceholderDrawableProvider.class);

    /**
     * A single instance shared by all providers, returned both when no image file is found and
     * after a load failure.
     */
    private static final ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);

    private final FontManager appResourcesManager;

    private Drawable cachedDrawable;

    public PlaceholderDrawableProvider(final FontManager appResourcesManager) {
        this.appResourcesManager = appResourcesManager;
    }

    /**
     * The cache is read when this is called, and take(1) keeps loadDrawable from being subscribed
     * while a drawable is cached.
     */
    public Observable<Drawable> getDrawable(final Context context) {
        return getCachedDrawable()
                .concatWith(loadDrawable(context))
                .take(1);
    }

    private Observable<Drawable> getCachedDrawable() {
        return cachedDrawable != null ? Observable.just(cachedDrawable) : Observable.empty();
    }

    private Observable<Drawable> loadDrawable(final Context context) {
        return Observable.fromCallable(() -> createPlaceholder(context))
                .doOnNext(placeholder -> cacheDrawable(placeholder))
                .onErrorResumeNext(Observable.just(placeholderDrawable));
    }

    private Drawable createPlaceholder(final Context context) throws Exception {
        // A null result from findDensityVariant selects the transparent placeholder. Otherwise the
        // chosen file is decoded into a BitmapDrawable using the context's resources.
        final File imageFile = MiscUtils.findDensityVariant(context, appResourcesManager.getFontFile("channel_placeholder.png"));
        if (imageFile == null) {
            return placeholderDrawable;
        } else {
            final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString());
            return new BitmapDrawable(context.getResources(), bitmap);
        }
    }

    private void cacheDrawable(final Drawable drawable) throws Exception {
        cachedDrawable = drawable;
    }
}
