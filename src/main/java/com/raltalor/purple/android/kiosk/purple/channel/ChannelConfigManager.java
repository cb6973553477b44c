package com.raltalor.purple.android.kiosk.purple.channel;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import com.raltalor.purple.android.app.AppResourcesManager;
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
 * Manager class to load the {@link OrientationChannelConfig} either from cache or disk.
 */
public final class ChannelConfigManager {

    private final Context context;

    private final AppResourcesManager appResourcesManager;

    private final ErrorReporter errorReporter;

    private OrientationChannelConfig orientationChannelConfig;

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final Companion companion = new Companion(null);

    public ChannelConfigManager(Context context, AppResourcesManager appResourcesManager, ErrorReporter errorReporter) {
        this.context = context;
        this.appResourcesManager = appResourcesManager;
        this.errorReporter = errorReporter;
    }

    public final Observable<OrientationChannelConfig> getChannelConfig() {
        Observable<OrientationChannelConfig> result = cachedConfig().concatWith((ObservableSource) loadConfigFromDisk()).take(1L);

        return result;
    }

    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean contains_state_config_portrait = savedInstanceState.containsKey("state_config_portrait");
            boolean contains_state_config_landscape = savedInstanceState.containsKey("state_config_landscape");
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
                this.orientationChannelConfig = new OrientationChannelConfig(localChannelConfig2, localChannelConfig1);
            }
        }
    }

    public final void onSaveInstanceState(Bundle outState) {
        OrientationChannelConfig localChannelConfigPair = this.orientationChannelConfig;
        if (localChannelConfigPair != null) {
            outState.putParcelable("state_config_portrait", (Parcelable)localChannelConfigPair.getPortrait());
            outState.putParcelable("state_config_landscape", (Parcelable)localChannelConfigPair.getLandscape());
        }
    }

    private final Observable<OrientationChannelConfig> cachedConfig() {
        OrientationChannelConfig localChannelConfigPair = this.orientationChannelConfig;
        Observable cached = localChannelConfigPair != null ? Observable.just((Object)localChannelConfigPair) : Observable.empty();
        return cached;
    }

    private final Observable<OrientationChannelConfig> loadConfigFromDisk() {
        final String fileName = "channel_configs.json";
        final boolean isTablet = MiscUtils.isTablet(this.context);
        Observable<OrientationChannelConfig> result = Observable.fromCallable((Callable)new Callable<OrientationChannelConfig>() {
            @Override
            public OrientationChannelConfig call() throws Exception {
                return loadConfig();
            }

            public final OrientationChannelConfig loadConfig() throws Exception {
                try {
                    OrientationChannelConfig localChannelConfigPair = null;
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

                    throw localException;
                }
            }
        }).doOnNext((Consumer)new Consumer<OrientationChannelConfig>()
        {
            @Override
            public void accept(OrientationChannelConfig config) {
                storePair(config);
            }

            public final void storePair(OrientationChannelConfig config) {
                orientationChannelConfig = config;
            }
        }).doOnError((Consumer)new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) {
                storeError(throwable);
            }

            public final void storeError(Throwable throwable) {
                errorReporter.report(new ErrorReporter.Error(fileName, throwable));
            }
        }).onErrorReturn((Function)new Function<Throwable, OrientationChannelConfig>()
        {
            // Falls back to the default portrait and landscape configuration
            @Override
            public OrientationChannelConfig apply(Throwable ignoredException) {
                return createFallbackConfig(ignoredException);
            }

            public final OrientationChannelConfig createFallbackConfig(Throwable ignoredException) {
                return new OrientationChannelConfig(
                        new ChannelConfig(isTablet, false),
                        new ChannelConfig(isTablet, true));
            }
        });
        return result;
    }
}
