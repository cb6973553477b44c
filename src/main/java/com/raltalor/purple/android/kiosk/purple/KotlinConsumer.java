/*
 * Adapts a Kotlin one-argument function to an RxJava Consumer by calling the function for each
 * value it receives.
 */
package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.Consumer;

@kotlin.Metadata(mv = {1, 1, 13})
final class KotlinConsumer implements Consumer {
   private final kotlin.jvm.functions.Function1 function;

   KotlinConsumer(kotlin.jvm.functions.Function1 function) {
      this.function = function;
   }

   @Override
   public final void accept(Object value) {
      Object result = this.function.invoke(value);
      // Fails with an exception if the function returns null. A non-null result is discarded.
      kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(result, "invoke(...)");
   }
}
