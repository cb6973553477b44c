/*
 * Folds one discovery event into the accumulated service set; it serves as the accumulator of the
 * scan that builds the view model's viewState.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.functions.BiFunction;

import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class DiscoveryEventReducer implements BiFunction {
   public static final DiscoveryEventReducer INSTANCE;

   @NotNull
   public final Set<ResolvedServiceInfo> applyDiscoveryEvent(@NotNull Set<ResolvedServiceInfo> serviceSet, @NotNull ComposerDiscoveryManager.DiscoveryEvent discoveryEvent) {
      Intrinsics.checkParameterIsNotNull(serviceSet, "serviceSet");
      Intrinsics.checkParameterIsNotNull(discoveryEvent, "discoveryEvent");
      // ADD and UPDATE both add; an UPDATE whose info equals an element already present leaves the
      // stored element as it was, because Set.add does not replace equal elements.
      switch(discoveryEvent.getType()) {
      case ADD:
      case UPDATE:
         serviceSet.add(discoveryEvent.getServiceInfo());
         // Mutates and returns the same set, which scan passes back in with the next event.
         return serviceSet;
      case REMOVE:
         // Removing a service that is not in the set leaves the set unchanged.
         serviceSet.remove(discoveryEvent.getServiceInfo());
         return serviceSet;
      default:
         // Reached only if getType returns a type not matched above.
         throw new NoWhenBranchMatchedException();
      }
   }

   @Override
   public Object apply(Object serviceSet, Object discoveryEvent) {
      // Untyped entry point that RxJava's scan calls with the set and the next event.
      return this.applyDiscoveryEvent((Set)serviceSet, (ComposerDiscoveryManager.DiscoveryEvent)discoveryEvent);
   }

   DiscoveryEventReducer() {
   }

   static {
      DiscoveryEventReducer reducer = new DiscoveryEventReducer();
      INSTANCE = reducer;
   }
}
