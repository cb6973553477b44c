/*
 * Lazy message for the debug log call in switchToNoConnectivityFragment; its invoke returns the
 * message text only when the logger evaluates it, and one shared instance is reused.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SwitchToNoConnectivityAction extends Lambda implements Function0 {
   public static final SwitchToNoConnectivityAction INSTANCE = new SwitchToNoConnectivityAction();

   @Override
   public Object invoke() {
      return this.getFragmentName();
   }

   @NotNull
   public final String getFragmentName() {
      return "switchToNoConnectivityFragment";
   }

   SwitchToNoConnectivityAction() {
      super(0);
   }
}
