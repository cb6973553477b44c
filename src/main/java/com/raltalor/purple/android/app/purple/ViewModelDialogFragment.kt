/*
 * Base dialog fragment that injects dependencies from its host context during attach, drops
 * started subscriptions on stop, and empties a view cache after the view is destroyed. Subclasses
 * supply performInjection; the host context must implement FragmentComponent.
 */
package com.raltalor.purple.android.app.purple

import android.content.Context
import android.view.View

import com.raltalor.purple.android.commons.PurpleBaseDialogFragment
import io.reactivex.disposables.CompositeDisposable

abstract class AppBaseDialogFragment : PurpleBaseDialogFragment() {

    lateinit var viewModelFactory: ViewModelFactory

    /**
     * clear() disposes the current subscriptions but leaves the container usable after a restart.
     */
    protected val startedSubscriptions = CompositeDisposable()
    private var viewCache: HashMap<Int, View>? = null

    override fun onAttach(context: Context) {
        // Runs before super.onAttach, so injected fields are set before base attach logic.
        injectFromContext(context)
        super.onAttach(context)
    }

    override fun onStop() {
        startedSubscriptions.clear()
        super.onStop()
    }

    private fun injectFromContext(context: Context) {
        (context as FragmentComponent).fragmentInjector.also {
            performInjection(it)
        }
    }

    protected abstract fun performInjection(component: PurpleActivityComponent)

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
