/*
 * Supplies the fixed warning text that ChannelTutorialConfigManager logs when it finds no tutorial
 * file, as one shared zero-argument function instance.
 */
package com.raltalor.purple.android.kiosk.purple.channel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoTutorialConfigMessage extends Lambda implements Function0 {
   public static final NoTutorialConfigMessage INSTANCE = new NoTutorialConfigMessage();

   @Override
   public Object invoke() {
      return describe();
   }

   NoTutorialConfigMessage() {
      super(0);
   }

   public final String describe() {
      return "No tutorial config found";
   }
}
