/*
 * Supplies the pair of portrait and landscape channel configurations, taken from an in-memory
 * field when it is set and otherwise read from channel_configs.json. getChannelConfig puts the
 * cached value, if any, ahead of a disk load and keeps only the first item, so the disk is read
 * only when nothing is cached. A successful load stores its result in orientationChannelConfig,
 * and this includes the defaults used when the file is missing or does not parse. The Bundle save
 * and restore methods read and write the same field. Load failures are logged and reported, then
 * replaced by a freshly built pair that is not stored.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.commons.ui.MiscUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.concurrent.Callable;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.Charsets;
import mu.KLogging;

/**
 * Manager class to load the {@link ChannelConfigPair} either from cache or disk.
 */
public final class ChannelConfigManager {

    private final Context context;

    private final FontManager appResourcesManager;

    private final ErrorReporter errorReporter;

    /**
     * The cache shared by getChannelConfig, the disk load's doOnNext step and the instance-state
     * methods. It stays null until a load succeeds or a Bundle holding both keys is restored.
     */
    private ChannelConfigPair orientationChannelConfig;

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    public ChannelConfigManager(Context context, FontManager appResourcesManager, ErrorReporter errorReporter) {
        this.context = context;
        this.appResourcesManager = appResourcesManager;
        this.errorReporter = errorReporter;
    }

    /**
     * The cache is read when this method is called, not on subscription. take(1) ends the stream
     * after the first item, so when a pair is cached, concatWith never subscribes to the disk
     * load.
     */
    public final Observable<ChannelConfigPair> getChannelConfig() {
        Observable<ChannelConfigPair> result = cachedConfig().concatWith((ObservableSource) loadConfigFromDisk()).take(1L);

        return result;
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean contains_state_config_portrait = savedInstanceState.containsKey("state_config_portrait");
            boolean contains_state_config_landscape = savedInstanceState.containsKey("state_config_landscape");
            // Restores only when both keys exist, matching onSaveInstanceState, which writes both
            // keys or neither. A null value under either key throws NullPointerException.
            if (contains_state_config_portrait && contains_state_config_landscape) {
                Parcelable parcelable = savedInstanceState.getParcelable("state_config_portrait");
                if (parcelable == null) {
                    throw new NullPointerException();
                }
                ChannelConfig localChannelConfig2 = (ChannelConfig)parcelable;
                parcelable = savedInstanceState.getParcelable("state_config_landscape");
                if (parcelable == null) {
                    throw new NullPointerException();
                }
                ChannelConfig localChannelConfig1 = (ChannelConfig)parcelable;
                this.orientationChannelConfig = new ChannelConfigPair(localChannelConfig2, localChannelConfig1);
            }
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        ChannelConfigPair localChannelConfigPair = this.orientationChannelConfig;
        // Nothing is written while no pair is cached, so a later restore leaves the field null and
        // getChannelConfig goes to disk.
        if (localChannelConfigPair != null) {
            outState.putParcelable("state_config_portrait", (Parcelable)localChannelConfigPair.getPortrait());
            outState.putParcelable("state_config_landscape", (Parcelable)localChannelConfigPair.getLandscape());
        }
    }

    private final Observable<ChannelConfigPair> cachedConfig() {
        ChannelConfigPair localChannelConfigPair = this.orientationChannelConfig;
        Observable cached = localChannelConfigPair != null ? Observable.just((Object)localChannelConfigPair) : Observable.empty();
        return cached;
    }

    private final Observable<ChannelConfigPair> loadConfigFromDisk() {
        final String fileName = "channel_configs.json";
        // Evaluated once, when the Observable is built. The same value then feeds parsing, the
        // defaults and the fallback pair.
        final boolean isTablet = MiscUtils.isTablet(this.context);
        Observable<ChannelConfigPair> result = Observable.fromCallable((Callable)new Callable<ChannelConfigPair>() {
            @Override
            public ChannelConfigPair call() throws Exception {
                return loadConfig();
            }

            // A null file from getFontFile skips reading and goes straight to createDefaults. A
            // parse result of null also ends in createDefaults.
            public final ChannelConfigPair loadConfig() throws Exception {
                try {
                    ChannelConfigPair localChannelConfigPair = null;
                    Object localObject = appResourcesManager.getFontFile(fileName);
                    if (localObject != null) {
                        localObject = FilesKt.readText((File)localObject, Charsets.UTF_8);
                        if (localObject != null) {
                            localChannelConfigPair = ChannelConfig.parse((String)localObject, isTablet, errorReporter);
                            if (localChannelConfigPair != null) {
                                return localChannelConfigPair;
                            }
                            return ChannelConfig.createDefaults(isTablet);
                        }
                    }
                    return ChannelConfig.createDefaults(isTablet);
                }
                catch (final Exception localException)
                {
                    // The message is passed as a function, so the string is only built if the
                    // logger invokes it.
                    companion.getLogger().warn((Function0)new Function0<String>()
                    {
                        @Override
                        public String invoke()
                        {
                            return describe();
                        }

                        public final String describe()
                        {
                            return "Error loading config file: " + localException.getMessage();
                        }
                    });

                    // Rethrown so that doOnError reports the failure and onErrorReturn substitutes
                    // the fallback. doOnNext is skipped, so the cache keeps its previous value.
                    throw localException;
                }
            }
        }).doOnNext((Consumer)new Consumer<ChannelConfigPair>()
        {
            @Override
            public void accept(ChannelConfigPair config) {
                storePair(config);
            }

            // Runs only for values the callable emits, createDefaults results included, so cached
            // defaults also spare later calls the disk read.
            public final void storePair(ChannelConfigPair config) {
                orientationChannelConfig = config;
            }
        }).doOnError((Consumer)new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) {
                storeError(throwable);
            }

            // Runs before onErrorReturn, so every disk failure is reported under the file name
            // even though the subscriber still receives a pair.
            public final void storeError(Throwable throwable) {
                errorReporter.report(new ErrorReporter.Error(fileName, throwable));
            }
        }).onErrorReturn((Function)new Function<Throwable, ChannelConfigPair>()
        {
            // Falls back to the default portrait and landscape configuration
            @Override
            public ChannelConfigPair apply(Throwable ignoredException) {
                return createFallbackConfig(ignoredException);
            }

            // This step sits after doOnNext, so its pair is never cached and the next
            // getChannelConfig call tries the disk again.
            public final ChannelConfigPair createFallbackConfig(Throwable ignoredException) {
                return new ChannelConfigPair(
                        new ChannelConfig(isTablet, false),
                        new ChannelConfig(isTablet, true));
            }
        });
        return result;
    }
}
