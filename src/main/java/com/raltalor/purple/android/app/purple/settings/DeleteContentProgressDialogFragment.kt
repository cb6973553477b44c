/*
 * Shows a dialog that cannot be cancelled while the view model deletes the content under the
 * storage path given to newInstance. The bar and label update from each progress item, and the
 * dialog closes itself when the stream completes. onCreate reads the path from the arguments, and
 * onCreateDialog builds the views that the progress callback fills in. Each onStart subscribes
 * again, and onStop disposes of that subscription.
 */
package com.raltalor.purple.android.app.purple.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import mu.KLogging

class DeleteContentProgressDialogFragment : AppBaseDialogFragment() {

    companion object : KLogging() {
        @JvmField
        val TAG: String = DeleteContentProgressDialogFragment::class.java.simpleName

        /**
         * The path is stored under the "from" key, which onCreate reads back, so the two keys must
         * match.
         */
        fun newInstance(fromPath: StoragePath): DeleteContentProgressDialogFragment {
            return DeleteContentProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("from", fromPath)
                }
            }
        }
    }

    @Inject
    lateinit var settingsViewModelFactory: ViewModelProvider.Factory

    /**
     * Null until onCreateDialog inflates the layout, and also null if the layout lacks the view,
     * so the progress callback uses safe calls.
     */
    var deleteProgressBar: ProgressBar? = null

    var deleteProgressLabel: TextView? = null

    private val subscriptions = CompositeDisposable()

    /**
     * Built on first use, after performInjection has set the factory; reading it earlier would
     * fail on the uninitialised lateinit.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this, settingsViewModelFactory)
                .get(DeleteContentProgressDialogViewModel::class.java)
    }

    private lateinit var fromStoragePath: StoragePath

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCancelable(false) on the builder, this keeps back and outside taps from
        // closing the dialog during deletion.
        isCancelable = false
        // The `!!` relies on newInstance having set the arguments.
        fromStoragePath = arguments!!.getSerializable("from") as StoragePath
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val themeContext = ContextThemeWrapper(context, R.style.AlertDialogFragmentTheme)
        val layoutInflater = LayoutInflater.from(themeContext)
        val view = layoutInflater.inflate(R.layout.settings_storage_progress_dialog, null, false)

        // A max of 100 matches the percentage computed in onStart.
        deleteProgressBar = view.findViewById<ProgressBar>(R.id.progress)?.apply {
            max = 100
        }
        deleteProgressLabel = view.findViewById(R.id.txt_progress_label)

        val dialogContext = requireContext()
        val builder = AlertDialog.Builder(dialogContext, R.style.AlertDialogFragmentTheme).apply {
            setTitle(R.string.settings_dialog_delete_progress_title_android)
            setView(view)
            setCancelable(false)
        }
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // Work runs on the io scheduler and results are delivered on the main thread, so views can
        // be touched in the callbacks.
        subscriptions += viewModel.deleteContent(fromStoragePath)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ progress ->
                    logger.debug { "Progress: $progress" }
                    val total = progress.total()
                    val processed = progress.processed()
                    deleteProgressBar?.apply {
                        isIndeterminate = false
                        // Integer arithmetic truncates, so processed 3 of total 8 gives 300 / 8 =
                        // 37.
                        this.progress = 100 * processed / total
                    }
                    deleteProgressLabel?.apply {
                        text = getString(R.string.settings_dialog_delete_progress_message_android, processed, total)
                    }
                }, { error ->
                    logger.error(error) { "Error: ${error.message}" }
                }, {
                    logger.debug { "Deletion complete" }
                    // Only completion closes the dialog; the error callback just logs.
                    dismiss()
                })
    }

    override fun onStop() {
        // clear() disposes of the current subscription but keeps the container usable for the next
        // onStart.
        subscriptions.clear()
        super.onStop()
    }
}
