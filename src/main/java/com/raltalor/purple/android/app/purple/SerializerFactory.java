package com.raltalor.purple.android.app.purple;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.simpleframework.xml.Serializer;

public final class SerializerFactory implements Factory<Serializer> {
  public SerializerFactory() {
  }

  @Override
  public Serializer get() {
    return provideInstance();
  }

  public static Serializer provideInstance() {
    return proxyProvide();
  }

  public static SerializerFactory create() {
    return new SerializerFactory();
  }

  public static Serializer proxyProvide() {
    return Preconditions.checkNotNull(
        PurpleModule.provideSerializer(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
