/*
 * Adapts a Kotlin no-argument function to a Runnable, invoking it on each run call and discarding
 * its result.
 */
package com.raltalor.purple.android.commons.ui;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;

@Metadata(mv = {1, 1, 13})
final class FunctionRunnable implements Runnable {
   private final Function0 function;

   FunctionRunnable(Function0 function) {
      this.function = function;
   }

   @Override
   public final void run() {
      this.function.invoke();
   }
}
