/*
 * Base fragment that takes its tracking manager and view-model factory from the hosting activity's
 * component, clears its started-stage subscriptions when it stops, and caches view lookups by ID
 * until its view is destroyed. performInjection(Context) fetches the component from the context
 * and passes it to the subclass overload, whose implementation fills the two public fields, for
 * example through PurpleAppBaseFragmentInjector; the getters throw if read before that.
 */
package com.raltalor.purple.android.app.purple;

import android.content.Context;
import android.view.View;

import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.StabbedBaseFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class PurpleAppBaseFragment extends StabbedBaseFragment {
    private HashMap _$_findViewCache;
    /**
     * Public so the injector can assign it directly; read through getTrackingManager, which checks
     * it is set.
     */
    public TrackingManager trackingManager;
    public ViewModelFactory viewModelFactory;
    /**
     * Subscriptions added while started are disposed in onStop; clear() keeps the container usable
     * for the next start.
     */
    private final CompositeDisposable startedSubscriptions = new CompositeDisposable();

    public final TrackingManager getTrackingManager() {
        TrackingManager trackingManager = this.trackingManager;
        if (trackingManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("trackingManager");
        }
        return trackingManager;
    }

    public final ViewModelFactory getViewModelFactory() {
        ViewModelFactory viewModelFactory = this.viewModelFactory;
        if (viewModelFactory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }
        return viewModelFactory;
    }

    protected final CompositeDisposable getStartedSubscriptions() {
        return this.startedSubscriptions;
    }

    protected abstract void performInjection(PurpleActivityComponent purpleActivityComponent);

    @Override
    protected final void performInjection(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The hosting context must implement HasPurpleActivityComponent, or this cast throws
        // ClassCastException; a null component fails the check on the next line.
        PurpleActivityComponent purpleActivityComponent = ((HasPurpleActivityComponent) context).getPurpleActivityComponent();
        Intrinsics.checkExpressionValueIsNotNull(purpleActivityComponent, "(context as HasPurpleAct\u2026).purpleActivityComponent");
        performInjection(purpleActivityComponent);
    }

    @Override
    public void onStop() {
        // clear() rather than dispose(), so subscriptions added after a later onStart are still
        // accepted.
        this.startedSubscriptions.clear();
        super.onStop();
    }

    public View findCachedView(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap<>();
        }
        // A miss and a cached null look the same here, so an ID with no matching view is searched
        // again on every call.
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // Without a root view nothing is cached, so a later call after the view exists
                // still finds it.
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is destroyed so a recreated view never returns views from the old
        // hierarchy.
        clearViewCache();
    }
}
