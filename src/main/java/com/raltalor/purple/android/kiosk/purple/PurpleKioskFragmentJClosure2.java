/*
 * Dialog factory for FragmentTransactions that captures one reporter error; get returns create's
 * result typed as DialogFragment, and create passes the error to newInstance on
 * ErrorDialogFragment's companion.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.DialogFragment;

import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.errors.ErrorDialogFragment;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;

final class PurpleKioskFragmentJClosure2 implements FragmentTransactions.DialogFactory {
   /**
    * This is set once in the constructor, so every dialog that create builds receives the same
    * error.
    */
   final ErrorReporter.Error error;

   @Override
   public DialogFragment get() {
      return this.create();
   }

   public final ErrorDialogFragment create() {
      ErrorDialogFragment.Companion companion = ErrorDialogFragment.Companion;
      ErrorReporter.Error error = this.error;
      return companion.newInstance(error);
   }

   PurpleKioskFragmentJClosure2(ErrorReporter.Error error) {
      this.error = error;
   }
}
