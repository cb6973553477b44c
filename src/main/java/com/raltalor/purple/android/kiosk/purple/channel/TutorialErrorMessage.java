/*
 * Supplies the fixed error text logged together with the throwable when reading or parsing the
 * tutorial configuration fails. One shared zero-argument function instance serves every call.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TutorialErrorMessage extends Lambda implements Function0 {
   public static final TutorialErrorMessage INSTANCE = new TutorialErrorMessage();

   @Override
   public Object invoke() {
      return describe();
   }

   TutorialErrorMessage() {
      super(0);
   }

   public final String describe() {
      return "Error reading the tutorial configuration, not showing any tutorial";
   }
}
