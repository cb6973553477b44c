/*
 * Supplies the optional tutorial overlay configuration, taken from an in-memory field when it is
 * set and otherwise parsed from onboarding_channel_overview.json. getTutorialConfig emits the
 * cached value wrapped in Optional, or else the result of one disk load, and stops after the first
 * item. The disk step writes its result into cachedTutorialConfig, which the Bundle save and
 * restore methods also use. An absent result sets the field to null, so the file is read again on
 * the next call. Read and parse errors are logged and reported, then turned into
 * Optional.absent().
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.commons.ui.MiscUtils;
import com.raltalor.purple.android.kiosk.purple.tutorial.OverlayConfig;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;
import mu.KLogging;

import org.json.JSONException;

/**
 * Manager class to load the {@link OverlayConfig} either from cache or disk.
 */
public final class ChannelTutorialConfigManager {

    private final Context context;

    private final FontManager appResourcesManager;

    private final ErrorReporter errorReporter;

    private OverlayConfig cachedTutorialConfig;

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    public ChannelTutorialConfigManager(Context context, FontManager appResourcesManager, ErrorReporter errorReporter) {
        this.context = context;
        this.appResourcesManager = appResourcesManager;
        this.errorReporter = errorReporter;
    }

    /**
     * The cache is sampled at call time, and take(1) means the disk load runs only when that
     * sample is null.
     */
    public final Observable<Optional<OverlayConfig>> getTutorialConfig() {
        Observable<Optional<OverlayConfig>> result = cachedConfig().concatWith((ObservableSource)loadConfigFromDisk()).take(1L);

        return result;
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the key's presence is checked. A null Parcelable stored under it sets the cache to
        // null, which then leads to a disk load.
        if ((savedInstanceState != null) && (savedInstanceState.containsKey("state_tutorial_config"))) {
            this.cachedTutorialConfig = ((OverlayConfig)savedInstanceState.getParcelable("state_tutorial_config"));
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        if (this.cachedTutorialConfig != null)
            outState.putParcelable("state_tutorial_config", (Parcelable)this.cachedTutorialConfig);
    }

    private final Observable<Optional<OverlayConfig>> cachedConfig() {
        OverlayConfig localOverlayConfig = this.cachedTutorialConfig;
        Observable cached = localOverlayConfig != null ? Observable.just(Optional.of(localOverlayConfig)) : Observable.empty();
        return cached;
    }

    private final Observable<Optional<OverlayConfig>> loadConfigFromDisk() {
        final String fileName = "onboarding_channel_overview.json";
        Observable<Optional<OverlayConfig>> result = Observable.fromCallable((Callable)new Callable<Optional<OverlayConfig>>()
        {
            @Override
            public Optional<OverlayConfig> call() throws IOException, JSONException
            {
                return loadConfig();
            }

            // A missing file logs a warning and returns absent without an error report. An
            // existing file is read as UTF-8 and parsed, and a null from OverlayConfig.parse
            // becomes absent. IOException and JSONException propagate to doOnError.
            public final Optional<OverlayConfig> loadConfig() throws IOException, JSONException
            {
               File localFile = appResourcesManager.getFontFile(fileName);
                Optional<OverlayConfig> localObject = null;
                if (localFile != null) {
                    String json = FilesKt.readText(localFile, Charsets.UTF_8);
                    Context localContext1 = context;
                    Context localContext2 = localContext1;
                    // Unlike ChannelConfigManager, the tablet check runs inside the callable, at
                    // subscription time.
                    boolean isTablet = MiscUtils.isTablet(localContext2);
                    localObject = Optional.fromNullable(OverlayConfig.parse(json, isTablet));
                }
                else{
                    companion.getLogger().warn((Function0)NoTutorialConfigMessage.INSTANCE);
                    localObject = Optional.absent();
                }
                return localObject;

            }
        }).doOnNext((Consumer)new Consumer<Optional<OverlayConfig>>()
        {
            @Override
            public void accept(Optional<OverlayConfig> config)
            {
                storeConfig(config);
            }

            public final void storeConfig(Optional<OverlayConfig> config)
            {
                // orNull turns absent into null, so an absent result clears the field instead of
                // caching anything.
                cachedTutorialConfig = (OverlayConfig)config.orNull();
            }
        }).doOnError((Consumer)new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable)
            {
                storeError(throwable);
            }

            public final void storeError(Throwable throwable)
            {
                // Logs the throwable before reporting it under the file name. The stream then
                // resumes with a single Optional.absent(), which bypasses doOnNext and is not
                // cached.
                companion.getLogger().error(throwable, (Function0)TutorialErrorMessage.INSTANCE);

                ErrorReporter localErrorReporter = errorReporter;
                String str = fileName;
                ErrorReporter.Error localError = new ErrorReporter.Error(str, throwable);
                localErrorReporter.report(localError);
            }
        }).onErrorResumeNext((ObservableSource)Observable.just(Optional.absent()));
        return result;
    }
}
