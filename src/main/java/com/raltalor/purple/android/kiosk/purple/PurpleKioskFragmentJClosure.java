/*
 * Supplies a message of "Error: " followed by the reporter error's string form; invoke delegates
 * to message, so the text is only built when called.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.app.errors.ErrorReporter;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class PurpleKioskFragmentJClosure extends Lambda implements Function0 {
   final ErrorReporter.Error error;

   @Override
   public Object invoke() {
      return this.message();
   }

   public final String message() {
      StringBuilder builder = new StringBuilder();
      builder.append("Error: ");
      // This uses the toString of ErrorReporter.Error, and null prints as "null".
      builder.append(this.error);
      return builder.toString();
   }

   PurpleKioskFragmentJClosure(ErrorReporter.Error error) {
      super(0);
      this.error = error;
   }
}
