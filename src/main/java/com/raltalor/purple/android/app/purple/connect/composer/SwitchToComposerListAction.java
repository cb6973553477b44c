/*
 * Lazy message for the debug log call in switchToComposerListFragment; its invoke returns the
 * message text only when the logger evaluates it, and one shared instance is reused.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class SwitchToComposerListAction extends Lambda implements Function0 {
   public static final SwitchToComposerListAction INSTANCE = new SwitchToComposerListAction();

   @Override
   public Object invoke() {
      return this.getFragmentName();
   }

   @NotNull
   public final String getFragmentName() {
      return "switchToComposerListFragment";
   }

   SwitchToComposerListAction() {
      super(0);
   }
}
