/*
 * Base class for kiosk screens that handles injection, view creation and, optionally, rebuilding
 * the view in place when the configuration changes. Injection looks for the kiosk activity
 * component on the parent fragment, then on the context, then builds one from the application's
 * kiosk. It stores that component and hands it to the subclass's performInjection. With auto
 * handling on, the subclass view sits inside a FrameLayout. onConfigurationChanged can then save
 * state, build a fresh view, remove non-dialog child fragments, swap the view and restore its
 * state. A view-id cache backs _$_findCachedViewById and is cleared when the view is replaced or
 * destroyed.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.commons.StabbedBaseFragment;
import com.raltalor.purple.android.kiosk.KioskApplication;

import de.psdev.asyncotto.EventBus;

import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;

public abstract class KioskBaseFragment extends StabbedBaseFragment implements HasPurpleKioskActivityComponent {

    /**
     * Set by performInjection and exposed to child fragments through
     * getPurpleKioskContextActivityComponent; it is null until injection runs.
     */
    private PurpleKioskContextActivityComponent kioskContextActivityComponent;

    /**
     * Maps view ids to views found in the current view; it is created lazily on first lookup.
     */
    private HashMap _$_findViewCache;

    public EventBus mEventBus;

    public ViewModelProvider.Factory viewModelFactory;

    /**
     * Fixed at construction; the no-argument constructor passes false, which turns the view
     * swapping off.
     */
    private final boolean enableAutoConfigurationChangeHandling;

    public KioskBaseFragment(boolean enableAutoConfigurationChangeHandling) {
        this.enableAutoConfigurationChangeHandling = enableAutoConfigurationChangeHandling;
    }

    public KioskBaseFragment() {
        this(false);
    }

    public final ViewModelProvider.Factory getViewModelFactory() {
        return viewModelFactory;
    }

    @Override
    protected final void performInjection(Context context) {
        // The component is stored before the subclass injects, so nested fragments that resolve
        // theirs through this parent find it already set.
        kioskContextActivityComponent = resolveKioskContextActivityComponent(context);
        performInjection(kioskContextActivityComponent);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // With handling on, the subclass inflates against the new wrapper rather than the given
        // container, and the wrapper, filling its parent, stays the fragment's root view.
        if (enableAutoConfigurationChangeHandling) {
            // the custom view is wrapped so it can be swapped on configuration changes
            FrameLayout layout = new FrameLayout(requireContext());
            layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            layout.addView(onCustomCreateView(inflater, layout, savedInstanceState));
            view = layout;
        } else {
            view = onCustomCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (enableAutoConfigurationChangeHandling) {
            View view = getView();
            // getView is null before the view exists and after it is destroyed; the instanceof
            // check skips both, as well as a root that is not a ViewGroup.
            if (view instanceof ViewGroup) {
                Bundle savedInstanceState = new Bundle();
                // This bundle, filled by the subclass, stands in for a framework bundle: the new
                // view and onViewCreated both receive it.
                onSaveViewState(savedInstanceState);
                SparseArray<Parcelable> sparseArrayContainer = new SparseArray<>();
                ViewGroup container = (ViewGroup) view;
                View currentView = container.getChildAt(0);
                if (currentView != null) {
                    // Saves the old child's hierarchy state keyed by view ids; it is restored into
                    // the new view only after that view is attached.
                    currentView.saveHierarchyState(sparseArrayContainer);
                }
                LayoutInflater inflater = getLayoutInflater();
                // The new view is built before the old one is removed, so the subclass still
                // inflates into the same container.
                View newView = onCustomCreateView(inflater, container, savedInstanceState);
                // Runs the detach hook, which ends in onViewDetached for subclasses.
                onRemoveViewReferences();
                // child fragments except dialogs are removed before the view is replaced
                List<Fragment> fragments = SequencesKt.toList(SequencesKt.filter(
                        CollectionsKt.asSequence(getChildFragmentManager().getFragments()), NonDialogFragmentFilter.INSTANCE));
                if (!fragments.isEmpty()) {
                    // All non-dialog children are removed in one transaction; commitNow runs it
                    // synchronously, so they are gone before their views are cleared.
                    FragmentTransaction beginTransaction = getChildFragmentManager().beginTransaction();
                    for (Fragment fragment : fragments) {
                        beginTransaction.remove(fragment);
                    }
                    beginTransaction.commitNow();
                }
                // Cached entries point into the old hierarchy, so they must be dropped before the
                // swap.
                _$_clearFindViewByIdCache();
                container.removeAllViews();
                container.addView(newView);
                newView.restoreHierarchyState(sparseArrayContainer);
                // onViewCreated receives the wrapper, which is still the root view, not newView,
                // together with the rebuilt bundle.
                onViewCreated(view, savedInstanceState);
            }
        }
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return kioskContextActivityComponent;
    }

    /**
     * The parent fragment is checked first, so nested kiosk fragments share their parent's
     * component; the context comes next, and building a new component is the last resort.
     */
    private final PurpleKioskContextActivityComponent resolveKioskContextActivityComponent(Context context) {
        Fragment parentFragment = getParentFragment();
        PurpleKioskContextActivityComponent component;
        if (parentFragment instanceof HasPurpleKioskActivityComponent) {
            component = ((HasPurpleKioskActivityComponent) parentFragment).getPurpleKioskContextActivityComponent();
        } else {
            if (context instanceof HasPurpleKioskActivityComponent) {
                component = ((HasPurpleKioskActivityComponent) context).getPurpleKioskContextActivityComponent();
            } else {
                component = createKioskContextActivityComponent(parentFragment, context);
            }
        }
        return component;
    }

    /**
     * Overridable fallback; by default it throws IllegalStateException, naming the parent and the
     * context, when no component can be built.
     */
    protected PurpleKioskContextActivityComponent createKioskContextActivityComponent(Fragment parentFragment, Context context) {
        PurpleKioskContextActivityComponent component = createFromKioskContext(this, context);
        if (component == null) {
            throw new IllegalStateException("Unknown parent fragment and context: " + parentFragment + " / " + context);
        }
        return component;
    }

    /**
     * The kiosk activity component of a kiosk screen that the kiosk opens over an app activity
     * ({@code KioskApplication.openFragment}): built from the app's kiosk context, or null without one.
     */
    static PurpleKioskContextActivityComponent createFromKioskContext(Fragment fragment, Context context) {
        // Returns null unless the application context is a PurpleApplication whose kiosk has a
        // context component. Each call builds a new component, with a KioskModule bound to the
        // fragment's activity and fragment manager.
        if (context.getApplicationContext() instanceof PurpleApplication) {
            KioskApplication kioskApplication = ((PurpleApplication) context.getApplicationContext()).getKioskApplication();
            if (kioskApplication instanceof HasPurpleKioskContextComponent) {
                return ((HasPurpleKioskContextComponent) kioskApplication).getContextComponent()
                        .activityComponentBuilder()
                        .activity(fragment.getActivity())
                        .kioskModule(new KioskModule(fragment.getActivity(), fragment.getFragmentManager()))
                        .build();
            }
        }
        return null;
    }

    /**
     * Looks up the id in the cache first, then falls back to findViewById on the current view; a
     * null result is stored, but because get returns null for it, the search runs again on the
     * next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    protected abstract View onCustomCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    protected abstract void performInjection(PurpleKioskContextActivityComponent component);

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onArgumentsChanged() {}

    @Override
    protected void onRemoveViewReferences() {
        super.onRemoveViewReferences();
        onViewDetached();
    }

    /** The fragment's view goes: subclasses drop the references they hold to it. */
    protected void onViewDetached() {}

    public void _$_clearFindViewByIdCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the view is destroyed so the cache keeps no views from the old hierarchy.
        _$_clearFindViewByIdCache();
    }
}
