/*
 * Shows the app menu as a vertical list and keeps its contents and highlighted entry in step with
 * a view model's state. Each emitted view state refills the adapter and then picks which item to
 * mark as selected. Once the view exists, the recycler is bound to the same lazily built adapter,
 * and the adapter's action stream is subscribed on the main thread. Actions either open a search
 * fragment, pass an action URL to the manager, or start settings, and each closes the menu, for
 * URLs only when the manager reports them handled.
 */
package com.raltalor.purple.android.app.purple.menu

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.raltalor.purple.android.app.ActionBarConfig
import com.raltalor.purple.android.app.ActionUrlManager
import com.raltalor.purple.android.app.AppMenuActivity
import com.raltalor.purple.android.app.ToolbarHost
import com.raltalor.purple.android.app.menu.AppMenuEntry
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.app.purple.settings.SettingsActivity
import com.raltalor.purple.android.app.purple.status.ResourceManager as PurpleAppResourcesManager
import com.raltalor.purple.android.commons.livedata.observeWith
import com.raltalor.purple.android.commons.ui.ActivityUtils
import com.raltalor.purple.android.kiosk.purple.search.KioskSearchFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import mu.KLogging
import java.util.Collections
import javax.inject.Inject

class AppMenuFragment : PurpleAppBaseFragment() {

    /**
     * Built on first use, which is inside the state observer, so injection must already have run
     * and the fragment must be attached, since a null context throws here.
     */
    private val menuAdapter by lazy {
        MenuAdapter(context!!, appResourcesManager)
    }
    private var appMenuRecycler: RecyclerView? = null

    /**
     * Holds the action-stream subscription for the current view only; it is cleared when view
     * references are removed.
     */
    private val subscriptions = CompositeDisposable()

    @Inject
    lateinit var appResourcesManager: PurpleAppResourcesManager

    @Inject
    lateinit var actionUrlManager : ActionUrlManager

    override fun performInjection(component: PurpleActivityComponent) {
        component.inject(this)
    }

    private val viewModel: AppMenuFragmentViewModel by lazy {
        ViewModelProviders.of(this, viewModelFactory).get(AppMenuFragmentViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate rather than with the view, so one observer outlives view
        // recreation; null states are ignored.
        viewModel.viewState.observeWith(this@AppMenuFragment) {
            it?.let {
                // The data is replaced first so that getData below returns the rebuilt items used
                // for matching.
                menuAdapter.setData(it.appMenu, it.showSearch, it.showSettings, it.options.showCurrentIssue)

                val adapterItems = menuAdapter.getData()
                // Presenting the current issue takes precedence over a stored selection: a state
                // with both flags set highlights the current-issue item, not the selected entry.
                val selectionMenuItem: AppMenuItem? = if (it.options.isCurrentIssuePresented) {
                    // fall back to an entry that presents the current issue via its action URL
                    adapterItems.firstOrNull { it is ShowCurrentIssueMenuItem }
                            ?: adapterItems.firstOrNull { it.getId() == "pkapp:action/presentCurrentIssue" }
                } else if (it.selection.isSelected) {
                    // Items are matched by comparing their IDs to the selected entry's URL.
                    val selectedItemId = (it.selection.entry as AppMenuEntry).getUrl()
                    adapterItems.firstOrNull { it.getId() == selectedItemId }
                } else {
                    null
                }

                // With no match, any earlier highlight is removed, so a stale selection never
                // survives a state change.
                if (selectionMenuItem != null) {
                    menuAdapter.setSelectedItem(selectionMenuItem)
                } else {
                    menuAdapter.clearSelected()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = this@AppMenuFragment.context
        // If the layout lacks the recycler, it stays null and the adapter is never attached, yet
        // actions are still subscribed.
        appMenuRecycler = view.findViewById<RecyclerView>(R.id.recycler_appmenu)?.apply {
            this.adapter = menuAdapter
            this.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        }

        menuAdapter.menuActions()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { action ->
                    when (action) {
                        is MenuAdapter.MenuAction.Search -> {
                            // Search is acted on only when the host is a ToolbarHost; otherwise
                            // the action is dropped and the menu stays open.
                            val activity = activity as? ToolbarHost
                            activity?.let {
                                activity.setContentFragment(KioskSearchFragment.newInstance(action.phrase))
                                hideAppMenu()
                            }
                        }
                        is MenuAdapter.MenuAction.Select -> {
                            val item = action.appMenuItem
                            if (item is ShowCurrentIssueMenuItem) {
                                if (actionUrlManager.handleActionUrl(item.entry.url)) {
                                    // The menu closes 150 ms later, and only when the manager
                                    // returns true for the URL.
                                    view.postDelayed({ hideAppMenu() }, 150L)
                                }
                            } else if (item is DynamicMenuItem) {
                                val entry = item.entry
                                // The entry's label travels with its URL as the single "label"
                                // parameter.
                                val parameters = Collections.singletonMap<String, String>("label", entry.label)
                                if (actionUrlManager.handleActionUrl(entry.url, parameters)) {
                                    view.postDelayed({ hideAppMenu() }, 150L)
                                }
                            } else if (item is SettingsMenuItem) {
                                // The menu is closed before settings starts, without waiting for
                                // any result.
                                hideAppMenu()
                                activity?.let {
                                    ActivityUtils.startActivityWithFade(it, SettingsActivity.createStartIntent(it))
                                }
                            }
                        }
                    }
                }
                .addTo(subscriptions)
    }

    override fun onRemoveViewReferences() {
        super.onRemoveViewReferences()

        // Clearing disposes the current subscription but leaves the composite reusable for the
        // next view.
        subscriptions.clear()
    }

    /**
     * Returns no action bar configuration for this fragment.
     */
    override fun getActionBarConfig(): ActionBarConfig? = null

    private fun hideAppMenu() {
        // Does nothing when the host activity is not an AppMenuActivity.
        if (activity is AppMenuActivity) {
            (activity as AppMenuActivity).hideAppMenu()
        }
    }

    companion object : KLogging() {
        fun newInstance(): AppMenuFragment = AppMenuFragment()
    }
}
