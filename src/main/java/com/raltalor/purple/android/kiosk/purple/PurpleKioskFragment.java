package com.raltalor.purple.android.kiosk.purple;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.ActionBarDelegate;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import mu.KLogger;
import mu.KotlinLogging;

/**
 * The kiosk's home screen (the home fragment of {@link KioskFragmentFactory#createHomeFragment()}, which
 * {@code PurpleKioskActivity} shows): it hosts the kiosk's screens in its container, first the publications and their
 * issues ({@link KioskFragmentFactory#createPublicationFragment(String)}: the publication spinner, promo header and
 * pull-to-refresh), and covers them while the kiosk has no catalog: a progress while the first sync runs, the
 * no-connection error offline (a retry, and a new sync when the connection is back), the load error when the sync
 * failed. A catalog once loaded stays shown offline. When a category must be chosen first it opens the category
 * chooser, and it shows the editor of a preview app each configuration error the app reports, and the storage
 * dialogs when the content manager reports a new external storage or the chosen storage missing.
 * <p>
 * The field names are those of its generated injector ({@link PurpleKioskFragmentMembersInjector}).
 */
public class PurpleKioskFragment extends BasePurpleKioskFragment {

    private static final KLogger logger = KotlinLogging.INSTANCE.logger(PurpleKioskFragment.class.getName());

    static final String ARG_PUBLICATION_ID = "ARG_PUBLICATION_ID";

    static final String TAG_ERROR_DIALOG = "PurpleKioskFragment.ERROR";

    static final String STATE_KIOSK_STATE = "STATE_KIOSK_STATE";

    /** Shows the kiosk's screens in this screen's container (the activity component's kiosk module). */
    FragmentNavigator promoHelper;

    /** The kiosk. */
    KioskApplication promoManager;

    /** Makes the kiosk's screens. */
    KioskFragmentFactory promoTracker;

    /** The errors of the app's configuration files. */
    ErrorReporter trackingManager;

    /** The app's files (fonts, configuration). */
    FontManager readingSession;

    ViewModelProvider.Factory viewModelFactory;

    private KioskFragmentViewModel viewModel;

    private final CompositeDisposable startedSubscriptions = new CompositeDisposable();

    private View contentContainer;

    private View progressView;

    private View errorContainer;

    private TextView errorText;

    private KioskFragmentViewModel.KioskState shownState;

    public static PurpleKioskFragment newInstance(String publicationId) {
        PurpleKioskFragment fragment = new PurpleKioskFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PUBLICATION_ID, publicationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    void setKioskComponent(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(KioskFragmentViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kiosk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentContainer = view.findViewById(R.id.container_fragment);
        progressView = view.findViewById(R.id.progress_kiosk_home);
        errorContainer = view.findViewById(R.id.container_kiosk_error);
        errorText = view.findViewById(R.id.txt_kiosk_error);
        view.findViewById(R.id.btn_kiosk_retry).setOnClickListener(v -> retry());
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_KIOSK_STATE)) {
            showKioskState(KioskFragmentViewModel.KioskState.valueOf(savedInstanceState.getString(STATE_KIOSK_STATE)));
        }
        if (getChildFragmentManager().findFragmentById(R.id.container_fragment) == null) {
            String publicationId = getArguments() != null ? getArguments().getString(ARG_PUBLICATION_ID) : null;
            promoHelper.showFragment(promoTracker.createPublicationFragment(publicationId), false);
            // the kiosk's start asks for the login when configured (kiosk_entitlement_app_start_login_enabled);
            // a home opened later (KioskApplication.openKiosk, on the activity's back stack) only when it is forced
            if (configProvider.isEntitlementAppStartLoginEnabled() && !entitlementManager.isLoggedIn()
                    && (getFragmentManager().getBackStackEntryCount() == 0 || configProvider.isEntitlementAppStartForcedLoginEnabled())) {
                showFragment(promoTracker.createLoginFragment(LoginMode.APP_START_LOGIN));
            }
        }
        viewModel.observeKioskState().observe(this, this::showKioskState);
        viewModel.observeSyncFailed().observe(this, this::showSyncFailed);
    }

    @Override
    public void onStart() {
        super.onStart();
        startedSubscriptions.add(trackingManager.errors()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showError, e -> logger.warn("error reporter failed", e)));
        startedSubscriptions.add(promoManager.getContentManager().storagePathChanges()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showStorageChange, e -> logger.warn("storage changes failed", e)));
    }

    @Override
    public void onStop() {
        startedSubscriptions.clear();
        super.onStop();
    }

    @Override
    public void showFragment(Fragment fragment) {
        promoHelper.showFragment(fragment, true);
    }

    /**
     * None: the home leaves the action bar to the screens it shows in its container, which apply their own
     * ({@link ActionBarDelegate}).
     */
    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public void onNetworkTypeChanged(NetworkType networkType) {
        // back online without a catalog: load it now
        if (shownState == KioskFragmentViewModel.KioskState.NO_CONNECTION) {
            retry();
        }
    }

    @Override
    protected void saveState(Bundle savedState) {
        if (shownState != null) {
            savedState.putString(STATE_KIOSK_STATE, shownState.name());
        }
    }

    @Override
    protected void clearViews() {
        contentContainer = null;
        progressView = null;
        errorContainer = null;
        errorText = null;
    }

    private void retry() {
        viewModel.refresh();
    }

    private void showKioskState(KioskFragmentViewModel.KioskState state) {
        if (state == null || contentContainer == null) {
            return;
        }
        shownState = state;
        boolean error = state == KioskFragmentViewModel.KioskState.NO_CONNECTION || state == KioskFragmentViewModel.KioskState.ERROR;
        progressView.setVisibility(state == KioskFragmentViewModel.KioskState.LOADING ? View.VISIBLE : View.GONE);
        errorContainer.setVisibility(error ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(error ? View.INVISIBLE : View.VISIBLE);
        if (state == KioskFragmentViewModel.KioskState.NO_CONNECTION) {
            errorText.setText(R.string.kiosk_error_no_connection);
        } else if (state == KioskFragmentViewModel.KioskState.ERROR) {
            errorText.setText(R.string.kiosk_error_load_failed);
        } else if (state == KioskFragmentViewModel.KioskState.CATEGORY_NEEDED) {
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), CategoryChooserDialog.TAG, CategoryChooserDialog::newInstance);
        }
    }

    private void showSyncFailed(Boolean failed) {
        if (Boolean.TRUE.equals(failed) && isAdded()) {
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), LoadFailedDialogFragment.TAG, LoadFailedDialogFragment::newInstance);
            viewModel.onSyncFailureShown();
        }
    }

    /**
     * A new external storage offers itself as the issues' storage while none was chosen (and the kiosk may use
     * external storage); the chosen storage gone tells that the issues are kept on the internal storage.
     */
    private void showStorageChange(StorageManager.StorageChange change) {
        String defaultStorage = activityHelper.getStringSetting(AppResources.StringResources.pref_settings_default_storage, null);
        if (change instanceof StorageManager.StorageChange.Added) {
            if (defaultStorage == null && configProvider.isExternalStorageEnabled()
                    && change.getStoragePath().getType() == StoragePath.Type.EXTERNAL) {
                FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), ExternalStorageFoundDialogFragment.TAG,
                        ExternalStorageFoundDialogFactory.INSTANCE);
            }
        } else if (change.getStoragePath().getPath().equals(defaultStorage)
                && !activityHelper.getBooleanSetting(R.string.pref_storage_missing_path_warning_shown, false)) {
            activityHelper.setBooleanSetting(R.string.pref_storage_missing_path_warning_shown, true);
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), DefaultStorageMissingDialogFragment.TAG,
                    DefaultStorageMissingDialogFactory.INSTANCE);
        }
    }

    @SuppressWarnings("unchecked")
    private void showError(ErrorReporter.Error error) {
        logger.error((Function0<Object>) new PurpleKioskFragmentJClosure(error));
        if (isAdded()) {
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), TAG_ERROR_DIALOG, new PurpleKioskFragmentJClosure2(error));
        }
    }
}
