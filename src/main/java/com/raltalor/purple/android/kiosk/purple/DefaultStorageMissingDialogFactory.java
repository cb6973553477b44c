/*
 * Singleton dialog factory for FragmentTransactions: get returns create's result typed as
 * DialogFragment, and create calls newInstance on DefaultStorageMissingDialogFragment's companion.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.DialogFragment;

import com.raltalor.purple.android.commons.ui.FragmentTransactions;

final class DefaultStorageMissingDialogFactory implements FragmentTransactions.DialogFactory {
   /**
    * The factory holds no state, so one shared instance serves every caller.
    */
   public static final DefaultStorageMissingDialogFactory INSTANCE = new DefaultStorageMissingDialogFactory();

   @Override
   public DialogFragment get() {
      return this.create();
   }

   public final DefaultStorageMissingDialogFragment create() {
      DefaultStorageMissingDialogFragment.Companion companion = DefaultStorageMissingDialogFragment.Companion;
      return companion.newInstance();
   }
}
