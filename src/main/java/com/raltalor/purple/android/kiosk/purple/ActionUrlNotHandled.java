/*
 * Supplies a message naming an action URL that was not handled; invoke delegates to message, so
 * the text is only built when it is called.
 */
package com.raltalor.purple.android.kiosk.purple;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ActionUrlNotHandled extends Lambda implements Function0 {
   final String actionUrl;

   @Override
   public Object invoke() {
      return this.message();
   }

   public final String message() {
      StringBuilder builder = new StringBuilder();
      builder.append("ActionUrl not handled: ");
      // A null URL is appended as the text "null".
      builder.append(this.actionUrl);
      return builder.toString();
   }

   ActionUrlNotHandled(String actionUrl) {
      super(0);
      this.actionUrl = actionUrl;
   }
}
