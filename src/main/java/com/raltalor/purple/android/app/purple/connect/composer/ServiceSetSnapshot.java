/*
 * Gives each set emitted by the view model's scan to subscribers as a separate copy, apart from
 * the set that DiscoveryEventReducer keeps changing.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.functions.Function;

import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class ServiceSetSnapshot implements Function {
   public static final ServiceSetSnapshot INSTANCE;

   // Copies the accumulated service set.
   @NotNull
   public final Set<ResolvedServiceInfo> snapshot(@NotNull Set<ResolvedServiceInfo> it) {
      Intrinsics.checkParameterIsNotNull(it, "it");
      // toSet returns a read-only set in the source's iteration order; an empty input gives an
      // empty set.
      return kotlin.collections.CollectionsKt.toSet((Iterable)it);
   }

   @Override
   public Object apply(Object it) {
      // Untyped entry point that RxJava's map calls for each emitted set.
      return this.snapshot((Set)it);
   }

   ServiceSetSnapshot() {
   }

   static {
      ServiceSetSnapshot snapshot = new ServiceSetSnapshot();
      INSTANCE = snapshot;
   }
}
