/*
 * Stateless message supplier whose invoke always returns the constant text "onKioskAvailable", so
 * the single INSTANCE can be reused freely.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class KioskAvailable extends Lambda implements Function0 {
   public static final KioskAvailable INSTANCE = new KioskAvailable();

   @Override
   public Object invoke() {
      return this.message();
   }

   KioskAvailable() {
      super(0);
   }

   public final String message() {
      return "onKioskAvailable";
   }
}
