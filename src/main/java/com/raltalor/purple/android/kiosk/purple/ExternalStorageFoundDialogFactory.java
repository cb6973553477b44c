/*
 * Singleton dialog factory for FragmentTransactions: get returns create's result typed as
 * DialogFragment, and create calls newInstance on ExternalStorageFoundDialogFragment's companion.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.DialogFragment;

import com.raltalor.purple.android.commons.ui.FragmentTransactions;

final class ExternalStorageFoundDialogFactory implements FragmentTransactions.DialogFactory {
   /**
    * The factory holds no state, so one shared instance serves every caller.
    */
   public static final ExternalStorageFoundDialogFactory INSTANCE = new ExternalStorageFoundDialogFactory();

   @Override
   public DialogFragment get() {
      return this.create();
   }

   public final ExternalStorageFoundDialogFragment create() {
      ExternalStorageFoundDialogFragment.Companion companion = ExternalStorageFoundDialogFragment.Companion;
      return companion.newInstance();
   }
}
