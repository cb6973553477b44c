/*
 * Shows a confirmation dialog before moving content from one StoragePath to another, with Cancel
 * and Move buttons. The two paths come in through the arguments Bundle built by newInstance and
 * are read back into the lateinit fields in onCreate. Pressing Move opens
 * MoveContentProgressDialogFragment with the same paths and then closes this dialog.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.commons.ui.FragmentTransactions
import com.raltalor.purple.android.content.StoragePath
import mu.KLogging

class MoveContentDialogFragment : AppBaseDialogFragment() {

    companion object : KLogging() {

        const val ARGS_FROM = "from"
        const val ARGS_TO = "to"

        @JvmField
        val TAG: String = MoveContentDialogFragment::class.java.simpleName

        /**
         * Use this factory rather than the constructor, because onCreate reads the paths only from
         * the arguments Bundle.
         */
        fun newInstance(fromPath: StoragePath, toPath: StoragePath): MoveContentDialogFragment =
            MoveContentDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARGS_FROM, fromPath)
                    putSerializable(ARGS_TO, toPath)
                }
            }
    }

    lateinit var fromStoragePath: StoragePath

    lateinit var toStoragePath: StoragePath

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the fragment was created without newInstance, and the
        // cast fails if the stored value is not a StoragePath.
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
        toStoragePath = arguments!!.getSerializable(ARGS_TO) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme)
        alertDialogBuilder.setTitle(R.string.settings_dialog_move_title_android)
        alertDialogBuilder.setMessage(R.string.settings_dialog_move_message_android)
        // With a null listener, Cancel only closes the dialog and no move starts.
        alertDialogBuilder.setNegativeButton(R.string.settings_dialog_move_cancel_android, null)
        alertDialogBuilder.setPositiveButton(
            R.string.settings_dialog_move_move_android
        ) { dialogInterface, _ ->
            activity?.run {
                // The progress dialog is looked up by its own TAG, and the factory builds it from
                // this fragment's two paths, which onCreate has already set.
                FragmentTransactions.showDialogIfAbsent(supportFragmentManager, MoveContentProgressDialogFragment.TAG, object : FragmentTransactions.DialogFactory {
                    override fun get(): DialogFragment =
                        MoveContentProgressDialogFragment.newInstance(fromStoragePath, toStoragePath)
                })
                // Closes the confirmation dialog once the progress dialog has been requested, so
                // only the progress UI stays on screen.
                dialogInterface.dismiss()
            }
        }
        return alertDialogBuilder.create()
    }

}
