/*
 * Shows a confirmation dialog for deleting content at a storage path, and on confirm opens a
 * progress dialog fragment that is given the same path. newInstance stores the path in the
 * arguments bundle under ARGS_FROM, and onCreate reads it back into fromStoragePath.
 * onCreateDialog runs after onCreate, so the path is already set when the positive button hands it
 * on.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AlertDialog
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.AppResources.StringResources
import com.raltalor.purple.android.app.purple.AppResources.StyleIds
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.commons.ui.FragmentTransactions
import com.raltalor.purple.android.commons.ui.FragmentTransactions.DialogFactory
import com.raltalor.purple.android.content.StoragePath
import mu.KLogging

class DeleteContentDialogFragment : AppBaseDialogFragment() {

    lateinit var fromStoragePath: StoragePath

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was built without newInstance, because arguments is then null, or
        // if the stored value is not a StoragePath.
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), StyleIds.AlertDialogFragmentTheme)
        builder.setTitle(StringResources.settings_dialog_delete_title)
        builder.setMessage(StringResources.settings_dialog_delete_message_android)
        // A null listener means cancel only closes the dialog and starts nothing.
        builder.setNegativeButton(StringResources.settings_dialog_delete_cancel, null)
        builder.setPositiveButton(StringResources.settings_dialog_delete_delete) { dialog, _ ->
            activity?.run {
                // Passes the progress fragment's TAG and a factory, so that fragment is only built
                // from fromStoragePath when the call needs a new one.
                FragmentTransactions.showDialogIfAbsent(
                    supportFragmentManager,
                    DeleteContentProgressDialogFragment.TAG,
                    DialogFactory { DeleteContentProgressDialogFragment.newInstance(fromStoragePath) })
                dialog.dismiss()
            }
        }
        return builder.create()
    }

    companion object : KLogging() {
        @JvmField
        val TAG: String = DeleteContentDialogFragment::class.java.simpleName

        /**
         * The same key is used to write the path in newInstance and to read it in onCreate.
         */
        const val ARGS_FROM = "from"

        fun newInstance(fromPath: StoragePath): DeleteContentDialogFragment {
            return DeleteContentDialogFragment().apply {
                val bundle = Bundle().apply {
                    putSerializable(ARGS_FROM, fromPath)
                }
                arguments = bundle
            }
        }
    }
}
