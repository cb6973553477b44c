/*
 * Dagger factory for the storytelling EngineConfig. It keeps the IssuePagerFragmentModule plus
 * five Providers. Each provide resolves Application, FileStore, ScriptEngine, Resources and
 * KioskApplication in that order and passes them to the module's createStorytellingConfig, which
 * assembles the configuration with its JavaScript interfaces and content layout. A null result is
 * rejected with a NullPointerException carrying the provides-method message.
 */
package com.raltalor.purple.android.presenter.storytelling;

import android.app.Application;
import android.content.res.Resources;

import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class StorytellingConfigFactory implements Factory {
    private final Provider<Application> applicationProvider;
    private final Provider<KioskApplication> kioskApplicationProvider;
    private final Provider<FileStore> fileStoreProvider;
    /**
     * Held directly because createStorytellingConfig reads this module's content bundle for the
     * _issue handler.
     */
    private final IssuePagerFragmentModule module;
    private final Provider<ScriptEngine> scriptEngineProvider;
    private final Provider<Resources> resourcesProvider;

    /**
     * Parameter order differs from the order the fields are declared in. create and the static
     * provide method use this same order, module first and KioskApplication last, and callers must
     * match it.
     */
    public StorytellingConfigFactory(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider, Provider<FileStore> fileStoreProvider, Provider<ScriptEngine> scriptEngineProvider, Provider<Resources> resourcesProvider, Provider<KioskApplication> kioskApplicationProvider) {
        this.module = issuePagerFragmentModule;
        this.applicationProvider = applicationProvider;
        this.fileStoreProvider = fileStoreProvider;
        this.scriptEngineProvider = scriptEngineProvider;
        this.resourcesProvider = resourcesProvider;
        this.kioskApplicationProvider = kioskApplicationProvider;
    }

    @Override
    public Object get() {
        return provide();
    }

    public EngineConfig provide() {
        // Each call resolves all five Providers again and builds a fresh EngineConfig, including a
        // new IssueHandler and layout. Nothing is cached in this factory.
        return provideStorytellingConfig(module, applicationProvider, fileStoreProvider, scriptEngineProvider, resourcesProvider, kioskApplicationProvider);
    }

    public static EngineConfig proxyProvideStorytellingConfig(IssuePagerFragmentModule issuePagerFragmentModule, Application application, FileStore fileStore, ScriptEngine scriptEngine, Resources resources, KioskApplication kioskApplication) {
        return Preconditions.checkNotNull(issuePagerFragmentModule.createStorytellingConfig(application, fileStore, scriptEngine, resources, kioskApplication), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static StorytellingConfigFactory create(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider, Provider<FileStore> fileStoreProvider, Provider<ScriptEngine> scriptEngineProvider, Provider<Resources> resourcesProvider, Provider<KioskApplication> kioskApplicationProvider) {
        return new StorytellingConfigFactory(issuePagerFragmentModule, applicationProvider, fileStoreProvider, scriptEngineProvider, resourcesProvider, kioskApplicationProvider);
    }

    public static EngineConfig provideStorytellingConfig(IssuePagerFragmentModule issuePagerFragmentModule, Provider<Application> applicationProvider, Provider<FileStore> fileStoreProvider, Provider<ScriptEngine> scriptEngineProvider, Provider<Resources> resourcesProvider, Provider<KioskApplication> kioskApplicationProvider) {
        // The Providers are resolved left to right before the module is called, so if any get
        // throws, createStorytellingConfig never runs.
        return proxyProvideStorytellingConfig(issuePagerFragmentModule, applicationProvider.get(), fileStoreProvider.get(), scriptEngineProvider.get(), resourcesProvider.get(), kioskApplicationProvider.get());
    }
}
