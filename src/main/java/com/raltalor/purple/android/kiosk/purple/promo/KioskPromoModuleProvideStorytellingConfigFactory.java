/*
 * Exposes KioskPromoModule.provideStorytellingConfig as a Dagger Factory: each get() pulls a
 * FileStore and a ScriptEngine from their providers and has the module build a new EngineConfig
 * from them.
 */
package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;
import com.raltalor.purple.storytellingengine.android.EngineConfig;
import com.raltalor.purple.storytellingengine.android.resources.FileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class KioskPromoModuleProvideStorytellingConfigFactory implements Factory<EngineConfig> {
  private final KioskPromoModule module;

  private final Provider<FileStore> contentProvider;

  private final Provider<ScriptEngine> scriptEngine;

  public KioskPromoModuleProvideStorytellingConfigFactory(
      KioskPromoModule module,
      Provider<FileStore> contentProvider,
      Provider<ScriptEngine> scriptEngine) {
    this.module = module;
    this.contentProvider = contentProvider;
    this.scriptEngine = scriptEngine;
  }

  @Override
  public EngineConfig get() {
    return provideInstance(module, contentProvider, scriptEngine);
  }

  public static EngineConfig provideInstance(
      KioskPromoModule module,
      Provider<FileStore> contentProvider,
      Provider<ScriptEngine> scriptEngine) {
    // Both providers are asked on every call, so whether the FileStore and engine are shared
    // depends on how those providers were bound.
    return provideStorytellingConfig(module, contentProvider.get(), scriptEngine.get());
  }

  public static EngineConfig provideStorytellingConfig(
      KioskPromoModule instance, FileStore contentProvider, ScriptEngine scriptEngine) {
    // A null from the module becomes a NullPointerException with this message instead of a null
    // dependency.
    return Preconditions.checkNotNull(
        instance.provideStorytellingConfig(contentProvider, scriptEngine),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
