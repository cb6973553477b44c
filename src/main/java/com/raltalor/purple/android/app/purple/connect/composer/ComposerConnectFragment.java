/*
 * Lists the discovered services and drives a connect flow from them. Tapping a row asks the
 * fragment view model to connect. Each view state that model emits opens, keeps, dismisses or
 * swaps the loading, download or error dialogs held in the child fragment manager. The activity
 * view model supplies the resolved services, and each emission replaces the adapter's data. Row
 * clicks are subscribed from onViewCreated until onDestroyView, while the two state streams are
 * added to getStartedSubscriptions in onStart, and dialog results return through
 * onDialogFragmentDismiss.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.OnDialogFragmentListener;
import com.raltalor.purple.android.commons.view.AlertDialogFragment;
import com.raltalor.purple.android.commons.view.HackyRecyclerView;
import com.raltalor.purple.android.commons.view.ProgressDialogFragment;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

/**
 * The purpose of this class is to show a list of services found through
 * Bonjour service discovery, so the user can select one from them to
 * perform Composer Connect.
 */
public final class ComposerConnectFragment extends ComposerConnectBaseFragment implements
        OnDialogFragmentListener {

    /**
     * Built from a publication string and an issue string; the same issue string is what
     * onDialogFragmentDismiss hands to the presenter activity once a download finishes.
     */
    public static final String COMPOSER_CONNECT_CONTENT_ID = IdConverter.createContentId("composerConnectPublication", "composerConnectIssue");

    /**
     * Holds the factory method and, through KLogging, the logger used for view-state and
     * download-result debug lines.
     */
    public static final Companion Companion = new Companion();
    /**
     * Resolved on first access from the hosting activity's ViewModel store, so it is the instance
     * the activity itself uses, not one owned by this fragment.
     */
    private final Lazy activityViewModelDelegate$delegate;
    /**
     * Built without locking; every access here happens in lifecycle callbacks or in subscribers
     * observing on the main thread.
     */
    private final Lazy composerListAdapterDelegate$delegate;
    /**
     * Maps a view id to the view found for it; created on first lookup and emptied in
     * onDestroyView, so views from a destroyed layout are not handed out again.
     */
    private HashMap _$_findViewCache;
    /**
     * Holds only the row-click subscription; it is cleared rather than disposed, so the same
     * container can take a new subscription when the view is recreated.
     */
    private final CompositeDisposable uiSubscriptions = new CompositeDisposable();
    /**
     * Scoped to this fragment, so it keeps its view state across configuration changes of the
     * fragment.
     */
    private final Lazy viewModelDelegate$delegate;
    public MetadataManager metadataManager;

    public static final class Companion extends KLogging {
        private Companion() {
        }

        /**
         * Attaches an empty Bundle so getArguments is non-null for this fragment.
         */
        public final ComposerConnectFragment newInstance() {
            ComposerConnectFragment fragment = new ComposerConnectFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    /**
     * Sets a row background per adapter position instead of adding spacing; position 0 gets the
     * even background.
     */
    public static final class BackgroundItemDecoration extends RecyclerView.ItemDecoration {
        private final int evenBackground;
        private final int oddBackground;

        public BackgroundItemDecoration(int oddBackground, int evenBackground) {
            this.oddBackground = oddBackground;
            this.evenBackground = evenBackground;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The base call leaves the offsets at zero, so the only effect is the background. A
            // view with no adapter position gets -1, and -1 % 2 is -1, so it takes the odd
            // background; position 3 gives 1, also odd.
            super.getItemOffsets(outRect, view, parent, state);
            // alternate the row background by adapter position
            view.setBackgroundResource(parent.getChildAdapterPosition(view) % 2 == 0 ? this.evenBackground : this.oddBackground);
        }
    }

    public ComposerConnectFragment() {
        // requireActivity throws if the fragment is not attached, so the first access must come
        // after attachment; onStart is the first caller here.
        this.activityViewModelDelegate$delegate = LazyKt.lazy(() -> {
            FragmentActivity activity = requireActivity();
            return ViewModelProviders.of(activity, getViewModelFactory()).get(ComposerConnectActivityViewModel.class);
        });
        // A null context throws an NPE, so the adapter must first be reached while attached;
        // onViewCreated does that.
        this.composerListAdapterDelegate$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> {
            Context context = getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            return new ComposerAdapter(context);
        });
        this.viewModelDelegate$delegate = LazyKt.lazy(() -> ViewModelProviders.of(this, getViewModelFactory()).get(ComposerConnectFragmentViewModel.class));
    }

    @Override
    public void performInjection(ComposerConnectActivityComponent component) {
        // Lets the activity component fill this fragment's injected members.
        component.inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here; the fragment machinery adds the returned view
        // itself.
        View inflate = inflater.inflate(R.layout.fragment_composer_connect, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now getView returns this layout, so the lookup fills the cache instead of returning
        // null.
        HackyRecyclerView hackyRecyclerView = (HackyRecyclerView) findCachedView(R.id.recycler_composer);
        hackyRecyclerView.setAdapter(getComposerListAdapter());
        // A vertical, non-reversed list.
        hackyRecyclerView.setLayoutManager(new LinearLayoutManager(hackyRecyclerView.getContext(), 1, false));
        // White is passed as the odd background and gray as the even one, so rows 0, 2 and 4 are
        // gray and rows 1 and 3 are white.
        hackyRecyclerView.addItemDecoration(new BackgroundItemDecoration(R.drawable.list_item_selector_connect_white, R.drawable.list_item_selector_connect_gray));
        CompositeDisposable uiSubscriptions = this.uiSubscriptions;
        // A tap first switches the header image to the trying-to-connect picture, then asks the
        // model to connect to the tapped service.
        Disposable subscribe = getComposerListAdapter().clicks().observeOn(AndroidSchedulers.mainThread()).subscribe((ResolvedServiceInfo item) -> {
            ((ImageView) findCachedView(R.id.img_composer_connect)).setImageResource(R.drawable.composer_connection_bonjour_try_to_connect_header);
            ComposerConnectFragmentViewModel model = getViewModel();
            model.connectToComposer(item);
        });
        io.reactivex.rxkotlin.DisposableKt.plusAssign(uiSubscriptions, subscribe);
    }

    @Override
    public void onStart() {
        super.onStart();
        CompositeDisposable startedSubscriptions = getStartedSubscriptions();
        // Idle closes every dialog. LoadingKiosk shows the loader and KioskLoaded dismisses it.
        // Downloading shows the progress dialog for its package. Failed closes the dialogs,
        // switches the header to the failure picture and shows the error alert. The getOrShow
        // helpers look up the tag first, so a repeated state does not stack a second dialog.
        Disposable subscribe = getViewModel().getViewState().observeOn(AndroidSchedulers.mainThread()).subscribe((ComposerConnectFragmentViewModel.ViewState state) -> {
            Companion.getLogger().debug(new StateLogMessage(state));
            if (Intrinsics.areEqual(state, ComposerConnectFragmentViewModel.ViewState.Idle.INSTANCE)) {
                closeDialogsIfVisible();
            } else if (state instanceof ComposerConnectFragmentViewModel.ViewState.LoadingKiosk) {
                getOrShowLoadingKioskDialog();
            } else if (state instanceof ComposerConnectFragmentViewModel.ViewState.KioskLoaded) {
                ProgressDialogFragment loadingDialog = getLoadingKioskDialogIfAdded();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Hands the loaded kiosk back to the model; what state follows is decided there.
                getViewModel().onKioskLoaded(((ComposerConnectFragmentViewModel.ViewState.KioskLoaded) state).getKiosk());
            } else if (state instanceof ComposerConnectFragmentViewModel.ViewState.Downloading) {
                getOrShowDownloadDialog(((ComposerConnectFragmentViewModel.ViewState.Downloading) state).getContentPackage());
            } else if (state instanceof ComposerConnectFragmentViewModel.ViewState.Failed) {
                closeDialogsIfVisible();
                ((ImageView) findCachedView(R.id.img_composer_connect)).setImageResource(R.drawable.composer_connection_bonjour_fail_header);
                getOrShowErrorDialog();
            }
        }, ErrorLogConsumer.INSTANCE);
        io.reactivex.rxkotlin.DisposableKt.plusAssign(startedSubscriptions, subscribe);
        CompositeDisposable startedSubscriptions2 = getStartedSubscriptions();
        // Each emitted set is copied into a list and replaces the adapter's data whole, so rows
        // follow the set's iteration order.
        io.reactivex.Flowable<Set<ResolvedServiceInfo>> servicesStream = getActivityViewModel().getViewState().observeOn(AndroidSchedulers.mainThread());
        Function1<Set<ResolvedServiceInfo>, Unit> onServicesResolved = resolvedServices -> {
            ComposerAdapter adapter = getComposerListAdapter();
            adapter.setData(kotlin.collections.CollectionsKt.toList(resolvedServices));
            return Unit.INSTANCE;
        };
        // Stream errors go to ServicesErrorLogger instead of ending up unhandled.
        io.reactivex.rxkotlin.DisposableKt.plusAssign(startedSubscriptions2, servicesStream.subscribe(onServicesResolved::invoke, ServicesErrorLogger.INSTANCE::invoke));
    }

    @Override
    public void onDestroyView() {
        // Drops the click subscription before the view goes away. The adapter lives on in its lazy
        // holder and is reattached to the next view.
        this.uiSubscriptions.clear();
        super.onDestroyView();
        // Emptied after the view is destroyed so the next layout's lookups do not return old
        // views.
        clearViewCache();
    }

    @Override
    public void onDialogFragmentDismiss(DialogFragment fragment, int resultCode) {
        // Results arriving while the fragment is not resumed are ignored, so the model is neither
        // cancelled nor reset in that case.
        if (isResumed()) {
            if (fragment instanceof AlertDialogFragment) {
                // Only result -1 from the error alert resets the view state; other results leave
                // it as it is.
                if (resultCode == -1) {
                    getViewModel().resetViewState();
                }
            } else if (fragment instanceof ProgressDialogFragment) {
                // Result 0 from the loader cancels the model's work before resetting the state.
                if (resultCode == 0) {
                    getViewModel().cancel();
                    getViewModel().resetViewState();
                }
            } else if (fragment instanceof DownloadProgressDialogFragment) {
                // Result -1 opens the presenter on a one-item list holding the issue id. Results 0
                // and 1 cancel and show the failure header, and other codes do neither. In every
                // case the state is then reset.
                switch (resultCode) {
                    case -1:
                        Companion.getLogger().debug(ResultOkSupplier.INSTANCE);
                        startActivity(PurplePresenterActivity.createIntent((Context) getActivity(), kotlin.collections.CollectionsKt.listOf("composerConnectIssue"), "composerConnectIssue"));
                        break;
                    case 0:
                    case 1:
                        getViewModel().cancel();
                        ((ImageView) findCachedView(R.id.img_composer_connect)).setImageResource(R.drawable.composer_connection_bonjour_fail_header);
                        break;
                }
                getViewModel().resetViewState();
            }
        }
    }

    /**
     * Returns null when nothing holds the tag or the fragment under it is another type; the two
     * lookups below work the same way.
     */
    private final ProgressDialogFragment getLoadingKioskDialogIfAdded() {
        Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
        return (ProgressDialogFragment) (!(findFragmentByTag instanceof ProgressDialogFragment) ? null : findFragmentByTag);
    }

    private final DownloadProgressDialogFragment getDownloadProgressDialogIfAdded() {
        Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.Companion.getTag());
        return (DownloadProgressDialogFragment) (!(findFragmentByTag instanceof DownloadProgressDialogFragment) ? null : findFragmentByTag);
    }

    private final AlertDialogFragment getErrorDialogIfAdded() {
        Fragment findFragmentByTag = getChildFragmentManager().findFragmentByTag(AlertDialogFragment.TAG);
        return (AlertDialogFragment) (!(findFragmentByTag instanceof AlertDialogFragment) ? null : findFragmentByTag);
    }

    /**
     * Shows a new loader only when none is present, registering it under its tag so later lookups
     * find it.
     */
    private final ProgressDialogFragment getOrShowLoadingKioskDialog() {
        ProgressDialogFragment dialogFragment = getLoadingKioskDialogIfAdded();
        if (dialogFragment == null) {
            dialogFragment = ProgressDialogFragment.Companion.newInstance$default(ProgressDialogFragment.Companion, null, 0, 0, 7, null);
            dialogFragment.show(getChildFragmentManager(), ProgressDialogFragment.TAG);
        }
        return dialogFragment;
    }

    /**
     * An existing download dialog is kept as it is, so a later Downloading state with another
     * package does not replace it.
     */
    private final DownloadProgressDialogFragment getOrShowDownloadDialog(ContentPackage contentPackage) {
        DownloadProgressDialogFragment dialogFragment = getDownloadProgressDialogIfAdded();
        if (dialogFragment == null) {
            dialogFragment = DownloadProgressDialogFragment.Companion.newInstance(contentPackage);
            dialogFragment.show(getChildFragmentManager(), DownloadProgressDialogFragment.Companion.getTag());
        }
        return dialogFragment;
    }

    private final AlertDialogFragment getOrShowErrorDialog() {
        AlertDialogFragment dialogFragment = getErrorDialogIfAdded();
        if (dialogFragment == null) {
            AlertDialogFragment.Companion companion = AlertDialogFragment.Companion;
            String string = getString(R.string.composer_connect_error);
            // The error message text and the OK label are passed in; the other arguments take the
            // factory's defaults.
            dialogFragment = AlertDialogFragment.Companion.newInstance$default(companion, null, null, string, Integer.valueOf(R.string.ok), null, 19, null);
            dialogFragment.show(getChildFragmentManager(), AlertDialogFragment.TAG);
        }
        return dialogFragment;
    }

    /**
     * The loader is closed with dismiss, while the download and error dialogs use their own
     * dismissSafely.
     */
    private final void closeDialogsIfVisible() {
        ProgressDialogFragment loadingDialog = getLoadingKioskDialogIfAdded();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        DownloadProgressDialogFragment downloadDialog = getDownloadProgressDialogIfAdded();
        if (downloadDialog != null) {
            downloadDialog.dismissSafely();
        }
        AlertDialogFragment errorDialog = getErrorDialogIfAdded();
        if (errorDialog != null) {
            errorDialog.dismissSafely();
        }
    }

    private final ComposerConnectActivityViewModel getActivityViewModel() {
        Lazy lazy = this.activityViewModelDelegate$delegate;
        return (ComposerConnectActivityViewModel) lazy.getValue();
    }

    private final ComposerAdapter getComposerListAdapter() {
        Lazy lazy = this.composerListAdapterDelegate$delegate;
        return (ComposerAdapter) lazy.getValue();
    }

    private final ComposerConnectFragmentViewModel getViewModel() {
        Lazy lazy = this.viewModelDelegate$delegate;
        return (ComposerConnectFragmentViewModel) lazy.getValue();
    }

    /**
     * Returns null while there is no view, without caching anything. A null found by findViewById
     * is stored, and since a null entry counts as a miss, the next call looks it up again.
     */
    @Override
    public View findCachedView(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // Returns no action bar configuration for this screen.
        return null;
    }

    @Override
    public void clearViewCache() {
        // Keeps the map for reuse; it is only created by findCachedView.
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }
}
