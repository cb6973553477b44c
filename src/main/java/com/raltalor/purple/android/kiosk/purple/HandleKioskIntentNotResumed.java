/*
 * Stateless message supplier whose invoke returns fixed text saying handleKioskIntent cannot run
 * while not resumed.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HandleKioskIntentNotResumed extends Lambda implements Function0 {
   public static final HandleKioskIntentNotResumed INSTANCE = new HandleKioskIntentNotResumed();

   @Override
   public Object invoke() {
      return this.message();
   }

   HandleKioskIntentNotResumed() {
      // Arity 0 matches Function0, whose invoke takes no arguments.
      super(0);
   }

   public final String message() {
      return "Cannot execute handleKioskIntent when not resumed";
   }
}
