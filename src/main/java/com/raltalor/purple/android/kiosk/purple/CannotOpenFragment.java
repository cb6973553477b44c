/*
 * Supplies a message saying a fragment cannot be opened because state is already saved for the
 * given fragment manager; invoke delegates to message, which builds the text only when called.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CannotOpenFragment extends Lambda implements Function0 {
   final Fragment fragment;
   final FragmentManager manager;

   @Override
   public Object invoke() {
      return this.message();
   }

   public final String message() {
      StringBuilder builder = new StringBuilder();
      builder.append("Cannot open fragment ");
      builder.append(this.fragment);
      builder.append(", state already saved for ");
      builder.append(this.manager);
      return builder.toString();
   }

   CannotOpenFragment(Fragment fragment, FragmentManager manager) {
      // Arity 0 matches Function0, whose invoke takes no arguments.
      super(0);
      this.fragment = fragment;
      this.manager = manager;
   }
}
