/*
 * Stateless message supplier whose invoke always returns the constant text
 * "onKioskCategorySelectionNeeded"; because nothing varies, one INSTANCE is shared instead of
 * creating one per use.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class KioskCategorySelectionNeeded extends Lambda implements Function0 {
   public static final KioskCategorySelectionNeeded INSTANCE = new KioskCategorySelectionNeeded();

   @Override
   public Object invoke() {
      return this.message();
   }

   KioskCategorySelectionNeeded() {
      super(0);
   }

   public final String message() {
      return "onKioskCategorySelectionNeeded";
   }
}
