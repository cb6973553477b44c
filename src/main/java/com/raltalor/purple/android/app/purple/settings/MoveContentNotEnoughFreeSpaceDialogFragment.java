/*
 * Shows a one-button alert telling the user there is not enough free space to move content. The
 * companion creates instances with an empty argument bundle, onCreateDialog builds the themed
 * AlertDialog from string resources, and onDestroyView empties the view cache after the base class
 * has torn the view down.
 */
package com.raltalor.purple.android.app.purple.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.R;

import java.util.HashMap;

import mu.KLogging;

public final class MoveContentNotEnoughFreeSpaceDialogFragment extends AppBaseDialogFragment {
   public static final MoveContentNotEnoughFreeSpaceDialogFragment.DialogFragmentCompanion Companion = new MoveContentNotEnoughFreeSpaceDialogFragment.DialogFragmentCompanion();
   public static final String TAG = MoveContentNotEnoughFreeSpaceDialogFragment.class.getSimpleName();
   /**
    * May be null; clearViewCache checks for that before clearing.
    */
   private HashMap viewCache;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // R.style.AlertDialogFragmentTheme styles the dialog; requireContext throws if the fragment
      // is not attached.
      AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext(), R.style.AlertDialogFragmentTheme);
      builder.setTitle(R.string.settings_dialog_move_notenoughspace_title_android);
      builder.setMessage(R.string.settings_dialog_move_notenoughspace_message_android);
      // A null listener means the button does nothing beyond dismissing the dialog.
      builder.setPositiveButton(R.string.settings_dialog_move_notenoughspace_ok_android, null);
      AlertDialog dialog = builder.create();
      return dialog;
   }

   @Override
   protected void performInjection(PurpleActivityComponent component) {
   }

   @Override
   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // The cache is cleared after super.onDestroyView so the base class finishes its teardown
      // first.
      this.clearViewCache();
   }

   public static final class DialogFragmentCompanion extends KLogging {
      public final MoveContentNotEnoughFreeSpaceDialogFragment newInstance() {
         MoveContentNotEnoughFreeSpaceDialogFragment fragment = new MoveContentNotEnoughFreeSpaceDialogFragment();
         // An empty Bundle still gives getArguments a non-null value.
         fragment.setArguments(new Bundle());
         return fragment;
      }

      private DialogFragmentCompanion() {
      }
   }
}
