package com.raltalor.purple.android.kiosk.purple.promo;

import com.raltalor.purple.scriptingengine.android.ScriptEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class KioskPromoModuleProvideEngineOptionsFactory implements Factory<ScriptEngine> {
  private final KioskPromoModule module;

  public KioskPromoModuleProvideEngineOptionsFactory(KioskPromoModule module) {
    this.module = module;
  }

  @Override
  public ScriptEngine get() {
    return provideInstance(module);
  }

  public static ScriptEngine provideInstance(KioskPromoModule module) {
    return provideEngineOptions(module);
  }

  public static KioskPromoModuleProvideEngineOptionsFactory create(KioskPromoModule module) {
    return new KioskPromoModuleProvideEngineOptionsFactory(module);
  }

  public static ScriptEngine provideEngineOptions(KioskPromoModule instance) {
    return Preconditions.checkNotNull(
        instance.providesScriptingEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
