/*
 * Supplies a message giving a kiosk error type and its exception; invoke delegates to message,
 * which builds the text only when called.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.KioskManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class KioskError extends Lambda implements Function0 {
   final Exception error;
   final KioskManager.ErrorType errorType;

   @Override
   public Object invoke() {
      return this.message();
   }

   public final String message() {
      StringBuilder builder = new StringBuilder();
      builder.append("onKioskError[errorType=");
      builder.append(this.errorType);
      builder.append(", error=");
      // The exception is appended through its toString, which gives its class name plus its
      // message if it has one; a null type or error prints as "null".
      builder.append(this.error);
      builder.append("]");
      return builder.toString();
   }

   KioskError(KioskManager.ErrorType errorType, Exception error) {
      super(0);
      this.errorType = errorType;
      this.error = error;
   }
}
