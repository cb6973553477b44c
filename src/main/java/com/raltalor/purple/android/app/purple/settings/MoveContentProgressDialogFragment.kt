/*
 * Runs the content move between two StoragePaths while showing a dialog that cannot be cancelled
 * and tracks progress. newInstance stores the paths in the arguments, onCreate restores them, and
 * onCreateDialog inflates the progress bar and label. onStart subscribes to the view model's
 * moveContent stream on the io scheduler and applies each update on the main thread. Indeterminate
 * updates show a spinning bar, and other updates show a percentage plus a "progress of total"
 * label. An error or completion dismisses the dialog, and onStop clears the subscription.
 */
package com.raltalor.purple.android.app.purple.settings

import android.app.Dialog
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.StoragePath
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import mu.KLogging
import javax.inject.Inject

class MoveContentProgressDialogFragment : AppBaseDialogFragment() {

    companion object : KLogging() {

        private const val ARGS_FROM = "from"
        private const val ARGS_TO = "to"

        @JvmField
        val TAG: String = MoveContentProgressDialogFragment::class.java.simpleName

        fun newInstance(fromPath: StoragePath, toPath: StoragePath): MoveContentProgressDialogFragment =
            MoveContentProgressDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARGS_FROM, fromPath)
                    putSerializable(ARGS_TO, toPath)
                }
            }
    }

    @Inject
    lateinit var settingsViewModelFactory: ViewModelProvider.Factory

    private lateinit var fromStoragePath: StoragePath

    private lateinit var toStoragePath: StoragePath

    /**
     * The view model is created lazily because settingsViewModelFactory is injected before the
     * first access in onStart.
     */
    private val viewModel: MoveContentProgressDialogViewModel by lazy {
        ViewModelProviders.of(this, settingsViewModelFactory).get(MoveContentProgressDialogViewModel::class.java)
    }

    /**
     * Holds the moveContent subscription; onStop clears it so updates stop once the fragment is no
     * longer started.
     */
    private val subscriptions = CompositeDisposable()

    var moveProgressBar: ProgressBar? = null

    var moveProgressLabel: TextView? = null

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog cannot be dismissed by back or an outside tap, so it closes only when the
        // stream errors or completes.
        isCancelable = false
        fromStoragePath = arguments!!.getSerializable(ARGS_FROM) as StoragePath
        toStoragePath = arguments!!.getSerializable(ARGS_TO) as StoragePath
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val contextThemeWrapper = ContextThemeWrapper(context, R.style.AlertDialogFragmentTheme)
        val view = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.settings_storage_progress_dialog, null, false)
        // A maximum of 100 makes the bar's progress a percentage, which the determinate branch in
        // onStart computes.
        moveProgressBar = view.findViewById<ProgressBar>(R.id.progress)?.apply {
            max = 100
        }
        moveProgressLabel = view.findViewById(R.id.txt_progress_label)

        val builder = AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme)
            .setTitle(R.string.settings_dialog_move_progress_title_android)
            .setView(view)
            .setCancelable(false)
        return builder.create()
    }

    override fun onStart() {
        super.onStart()
        // A new subscription is added on every onStart. clear in onStop disposes the previous one
        // and leaves the composite usable for the next start.
        subscriptions.add(viewModel.moveContent(fromStoragePath, toStoragePath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { moveOperation ->
                    if (moveOperation.isIndeterminate) {
                        moveProgressBar?.apply {
                            progress = 0
                            isIndeterminate = true
                        }
                        moveProgressLabel?.apply {
                            visibility = View.INVISIBLE
                        }
                    } else {
                        logger.debug { "Progress: $moveOperation" }
                        val total = moveOperation.total()
                        val progress = moveOperation.progress()
                        moveProgressBar?.apply {
                            isIndeterminate = false
                            // Multiplying before dividing keeps integer precision, so progress 3
                            // of total 8 gives 300 / 8 = 37 rather than 0.
                            this.progress = (progress * 100) / total
                        }
                        moveProgressLabel?.apply {
                            visibility = View.VISIBLE
                            // The label shows the raw progress and total counts through the format
                            // string, not the percentage.
                            text = getString(R.string.settings_dialog_move_progress_message_android, progress, total)
                        }
                    }
                },
                { throwable ->
                    logger.error(throwable) { "Error: ${throwable.message}" }
                    // On error the failure is logged and the dialog is closed.
                    this.dismiss()
                },
                {
                    logger.debug { "Move complete" }
                    // On completion the dialog closes itself, which is the normal way it leaves
                    // the screen.
                    this.dismiss()
                }
            )
        )
    }

    override fun onStop() {
        // CompositeDisposable.clear disposes the active subscription but, unlike dispose, still
        // accepts new ones when onStart runs again.
        subscriptions.clear()
        super.onStop()
    }

}
