/*
 * Lets the user enter subscription codes, adds them through the injected StoreManager, and lists
 * the stored codes with a delete button on each row. Typed text is cut to 255 upper-case
 * characters, and the add button is enabled only while the trimmed text is non-empty and the
 * connectivity monitor reports a connection. Submitting a new code shows a loading overlay. The
 * activation listener's onStarted, onCompleted and onCancelled callbacks hide the overlay again
 * after clearing the input or showing a dialog or toast. Tapping the overlay sets ignoreNextEvent,
 * so the next of those callbacks returns early. The issue observed in onStart decides whether the
 * whole section is shown, and a parent FragmentVisibilityListener is told the result.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions.codes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.util.ColorUtils2;
import com.raltalor.purple.android.commons.ui.ActivityUtils;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.kiosk.BillingCallbacks;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.SubscriptionCode;
import com.raltalor.purple.android.kiosk.purple.DeleteSubscriptionCodeDialogFragment;
import com.raltalor.purple.android.kiosk.purple.FragmentVisibilityListener;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;
import com.raltalor.purple.android.kiosk.purple.KioskPlaceholder;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeDuplicateDialogFragment;
import com.raltalor.purple.android.kiosk.purple.SubscriptionCodeInvalidDialogFragment;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for text, clicks, focus, editor actions, connectivity and dialog
 * results. Most callbacks check the view fields for null because onViewDetached clears them.
 */
public class SubscriptionCodesFragment extends KioskBaseFragment implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener, ConnectivityListener, DialogResultListener {

    static final Logger LOG = LoggerFactory.getLogger(SubscriptionCodesFragment.class);

    /**
     * Registered with kioskManager in onViewCreated and unregistered in onViewDetached, so store
     * callbacks reach this fragment only while its view exists.
     */
    private final SubscriptionCodeActivationListener activationListener = new SubscriptionCodeActivationListener();

    /**
     * Holds the issue subscription made in onStart. clear in onStop disposes it but keeps the
     * container usable, so the next onStart can add a new one.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set by SubscriptionCodesFragmentInjector, like the other package-visible injected fields.
     * These must be assigned before onViewCreated, which already calls kioskManager.
     */
    KioskManagerImpl subscriptionRepository;

    KioskAppConfig kioskSettings;

    StoreManager kioskManager;

    ConnectivityMonitor connectivityMonitor;

    EditText codeInput;

    Button addButton;

    private LayoutInflater layoutInflater;

    private ViewGroup container;

    private ViewGroup codeListContainer;

    private ImageView iconView;

    View loadingOverlay;

    // set when the user dismisses the loading overlay, so the next activation result is skipped
    boolean ignoreNextEvent;

    /**
     * Code last passed to removeCode. A non-empty value tells onStarted that the event came from a
     * deletion: the invalid-code check is skipped and the value is cleared.
     */
    String pendingCode;

    /**
     * Taken from ARG_ISSUE_ID. Stays null when newInstance got null and is passed to observeIssue
     * as it is.
     */
    private String issueId;

    public SubscriptionCodesFragment() {
        super(true);
    }

    /**
     * A null id leaves the key out, so onCreate leaves issueId null. The Bundle is always set,
     * which onCreate relies on when it reads getArguments without a null check.
     */
    public static SubscriptionCodesFragment newInstance(String pIssueId) {
        final SubscriptionCodesFragment fragment = new SubscriptionCodesFragment();
        final Bundle args = new Bundle();
        if (pIssueId != null) {
            args.putString("ARG_ISSUE_ID", pIssueId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent pComponent) {
        pComponent.inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for addCodeRow, which inflates one row per stored code.
        layoutInflater = LayoutInflater.from(getActivity());
        final Bundle b = getArguments();
        if (b.containsKey("ARG_ISSUE_ID")) {
            issueId = b.getString("ARG_ISSUE_ID");
        }
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_subscription_codes, container, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = view.findViewById(AppResources.ViewIds.container_subscription_codes);
        codeListContainer = view.findViewById(AppResources.ViewIds.container_subscription_codes_list);
        iconView = view.findViewById(AppResources.ViewIds.img_subscription_codes_icon);
        final Drawable tintedIcon = ColorUtils2.tintDrawable(getContext(), iconView.getDrawable(), AppResources.ColorIds.kiosk_subscription_codes_icon_foreground_color);
        iconView.setImageDrawable(tintedIcon);

        codeInput = view.findViewById(AppResources.ViewIds.edit_subscription_code);
        codeInput.addTextChangedListener(this);
        codeInput.setOnEditorActionListener(this);
        codeInput.setOnFocusChangeListener(this);
        codeInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Filters run in order: the text is cut to 255 characters, upper-cased, and then passed to
        // CodeInputFilter. For example, pasting "ab-1" reaches CodeInputFilter as "AB-1".
        InputFilter[] filters = {new InputFilter.LengthFilter(255), new InputFilter.AllCaps(), new CodeInputFilter()};
        codeInput.setFilters(filters);

        addButton = view.findViewById(AppResources.ViewIds.btn_add_subscription_code);
        addButton.setOnClickListener(this);
        // Starts disabled for empty text. After that, onTextChanged and the connectivity callbacks
        // keep the state current.
        if (codeInput.getText().toString().isEmpty()) {
            addButton.setEnabled(false);
        }

        loadingOverlay = view.findViewById(AppResources.ViewIds.overlay_loading);
        loadingOverlay.setOnClickListener(this);

        kioskManager.addListener(activationListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Wraps the issue in Optional and emits absent when the source completes empty, so
        // handleCodesLoaded runs even without an issue. Errors are only logged.
        disposables.add(subscriptionRepository.observeIssue(issueId)
                .map(Optional::of)
                .defaultIfEmpty(Optional.absent())
                .subscribe(this::handleCodesLoaded, SubscriptionCodesFragment::logLoadError));
    }

    private void handleCodesLoaded(Optional optionalIssue) throws Exception {
        // With no issue, the edition check counts as passed. The section shows when coupons are
        // enabled, or when print subscriptions are enabled both in the settings and for the
        // edition. For example, coupons off, settings on and edition off gives false and hides the
        // container.
        final boolean editionIsInFrontCatalog = optionalIssue.isPresent() ? ((Issue) optionalIssue.get()).getEdition().isPrintSubscriptionEnabled() : true;
        final boolean printSubscriptionsEnabled = kioskSettings.isPrintSubscriptionEnabled();
        final boolean hasCustomEditionSubscription = printSubscriptionsEnabled && editionIsInFrontCatalog;
        final boolean shouldShowList = (kioskSettings.isCouponsEnabled()) || hasCustomEditionSubscription;
        if (container != null) {
            container.setVisibility(shouldShowList ? View.VISIBLE : View.GONE);
        }

        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FragmentVisibilityListener) {
            ((FragmentVisibilityListener) parentFragment).onFragmentVisibilityChanged(this, shouldShowList);
        }

        // The rows are rebuilt even when the section has just been hidden.
        refreshCodeList();
    }

    private static void logLoadError(Throwable throwable) throws Exception {
        LOG.warn("Could not load subscription codes: {}", throwable.getMessage(), throwable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so the button reacts to network changes
        // only while the fragment is resumed.
        connectivityMonitor.registerConnectivityListener(this);
    }

    @Override
    public void onPause() {
        connectivityMonitor.unregisterConnectivityListener(this);
        super.onPause();
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }

    @Override
    protected void onViewDetached() {
        super.onViewDetached();

        kioskManager.unregisterListener(activationListener);

        container = null;
        codeListContainer = null;
        iconView = null;

        if (codeInput != null) {
            codeInput.addTextChangedListener(null);
            codeInput.setOnEditorActionListener(null);
            codeInput.setOnFocusChangeListener(null);
            codeInput = null;
        }

        if (addButton != null) {
            addButton.setOnClickListener(null);
            addButton = null;
        }
        if (loadingOverlay != null) {
            loadingOverlay.setOnClickListener(null);
            loadingOverlay = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates every row after the configuration change.
        codeListContainer.removeAllViews();
        refreshCodeList();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.ViewIds.btn_add_subscription_code) {
            // A fresh submit clears a skip flag left over from an earlier overlay dismissal, so
            // this submit's result is handled.
            ignoreNextEvent = false;
            if (codeInput != null) {
                submitCode(codeInput.getText().toString().trim());
            }
        }
        if (id == AppResources.ViewIds.overlay_loading) {
            // Hides the overlay at once and marks the pending store result to be skipped when it
            // arrives.
            ignoreNextEvent = true;
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (addButton != null) {
            // Runs after the input filters, so s is already upper-case. Whitespace-only text such
            // as "   " keeps the button off, and so does a lost connection.
            addButton.setEnabled(!TextUtils.isEmpty(s.toString().trim()) && connectivityMonitor.isConnected());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // True for an Enter key release. The event is null when the action comes from the soft
        // keyboard's action button.
        final boolean keyDownEnter = event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;

        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND || keyDownEnter) {
            handled = true;
        }

        String code = v.getText().toString();
        String trimmedCode = code.trim();
        boolean isAddButtonEnabled = addButton != null && addButton.isEnabled();
        // Submits only while the add button is enabled, so Enter cannot get past the empty-text
        // and offline checks. The untrimmed text is passed because submitCode trims it.
        if (handled && !TextUtils.isEmpty(trimmedCode) && isAddButtonEnabled) {

            submitCode(code);
            return true;
        }

        // Returns true for a send or Enter even when nothing was submitted, which consumes the
        // key.
        return handled;
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return null;
    }

    @Override
    public void onDialogResult(DialogFragment pCaller, int pResultCode) {
        // Only a confirmed delete dialog acts. The store removal is requested, and the row tagged
        // with that code is removed right away without waiting for a store callback.
        if (pCaller instanceof DeleteSubscriptionCodeDialogFragment) {
            if (pResultCode == Activity.RESULT_OK) {
                DeleteSubscriptionCodeDialogFragment pCaller1 = (DeleteSubscriptionCodeDialogFragment) pCaller;
                final String subscriptionCode = pCaller1.getSubscriptionCode();
                removeCode(subscriptionCode);

                if (codeListContainer != null) {
                    View childView = codeListContainer.findViewWithTag(subscriptionCode);
                    if (childView != null) {
                        codeListContainer.removeView(childView);
                        updateListVisibility();
                    }
                }
            }
        }
    }

    /**
     * Receives store callbacks for this fragment. The first three only rebuild the list; the other
     * three close out the submit UI.
     */
    private class SubscriptionCodeActivationListener extends BillingCallbacks {
        SubscriptionCodeActivationListener() {
        }

        // a store check ended (granted, rejected or unchanged): the stored codes may have changed
        @Override
        public void onSuccess() {
            refreshCodeList();
        }

        @Override
        public void onError() {
            refreshCodeList();
        }

        @Override
        public void onCancel() {
            refreshCodeList();
        }

        @Override
        public void onStarted() {
            LOG.debug("onSubscriptionCodeActivated");

            // Consumes the skip flag for exactly one event, then resets it.
            if (ignoreNextEvent) {
                ignoreNextEvent = false;
                return;
            }

            if (codeInput == null) {
                return;
            }

            String code = codeInput.getText().toString().trim();

            // When no deletion is pending and text is still in the field, a typed code that is
            // missing from the stored codes after the store reported back counts as rejected, and
            // the invalid-code dialog is shown.
            if (TextUtils.isEmpty(pendingCode) && !TextUtils.isEmpty(code)) {
                if (!SubscriptionCode.containsCode(kioskManager.getCodes(), code)) {
                    FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), SubscriptionCodeInvalidDialogFragment.TAG, SubscriptionCodeInvalidDialogFragment::newInstance);
                }
            } else if (!TextUtils.isEmpty(pendingCode)) {
                pendingCode = null;
            }

            // Clearing the text fires onTextChanged, which disables the add button again.
            codeInput.getText().clear();

            refreshCodeList();

            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }

            // Posts a KioskPlaceholder on the base fragment's event bus after every handled
            // activation start.
            mEventBus.post(new KioskPlaceholder());
        }

        @Override
        public void onCompleted() {
            if (ignoreNextEvent) {
                ignoreNextEvent = false;
                return;
            }

            // Unless skipped, this outcome always shows the invalid-code dialog before the overlay
            // is hidden.
            FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), SubscriptionCodeInvalidDialogFragment.TAG, SubscriptionCodeInvalidDialogFragment::newInstance);
            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled() {
            if (ignoreNextEvent) {
                ignoreNextEvent = false;
                return;
            }

            // Unless skipped, reports an unexpected server error as a long toast.
            Toast t = Toast.makeText(getActivity(), AppResources.StringResources.subscription_code_unexpected_server_error_android, Toast.LENGTH_LONG);
            t.show();

            if (loadingOverlay != null) {
                loadingOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the keyboard only when the input loses focus.
        if (!hasFocus) {
            View view = v;
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ActivityUtils.hideKeyboard(activity, view);
            }
        }
    }

    @Override
    public void onNetworkConnected(NetworkType pNetworkType) {
        // Copies the fields into locals once and then checks them for null, since the view may
        // already be detached.
        EditText codeInput = this.codeInput;
        Button addButton = this.addButton;
        if (codeInput != null && addButton != null) {
            final String code = codeInput.getText().toString().trim();
            // A regained connection enables the button only for non-empty trimmed text.
            addButton.setEnabled(!TextUtils.isEmpty(code));
        }
    }

    @Override
    public void onNetworkDisconnected() {
        Button addButton = this.addButton;
        if (addButton != null) {
            addButton.setEnabled(false);
        }
    }

    private void submitCode(String pCode) {
        // Locale.ROOT keeps the upper-casing independent of the device language. For example, "abc
        // " becomes "ABC".
        final String safeCode = pCode.toUpperCase(Locale.ROOT).trim();
        if (!TextUtils.isEmpty(safeCode)) {
            // The overlay is shown only for a new code. A code that is already stored gets the
            // duplicate dialog instead.
            if (!SubscriptionCode.containsCode(kioskManager.getCodes(), safeCode)) {
                kioskManager.addCode(new SubscriptionCode(safeCode));
                loadingOverlay.setVisibility(View.VISIBLE);
            } else {
                SubscriptionCodeDuplicateDialogFragment.newInstance().show(getChildFragmentManager(), SubscriptionCodeDuplicateDialogFragment.TAG);
            }
            // The keyboard is hidden in both branches, but not for empty input.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ActivityUtils.hideKeyboard(activity);
            }
        }
    }

    /**
     * Rebuilds all rows from kioskManager's current codes. Sorting happens on a copy so the
     * store's own list is not reordered. Does nothing once the view is detached.
     */
    void refreshCodeList() {

        if (codeListContainer != null) {
            codeListContainer.removeAllViews();

            final List<SubscriptionCode> codes = new ArrayList<>(kioskManager.getCodes());
            Collections.sort(codes, new SubscriptionCode.SubscriptionCodeComparator());

            for (int i = 0, s = codes.size(); i < s; i++) {
                final String code = codes.get(i).getCode();
                addCodeRow(i, code);
            }

            updateListVisibility();
        }
    }

    private void updateListVisibility() {

        if (codeListContainer != null) {
            // An empty list hides its container, for example after the last row is deleted in
            // onDialogResult.
            codeListContainer.setVisibility(codeListContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void addCodeRow(int pIndex, String pCode) {
        if (codeListContainer != null) {
            final View row = layoutInflater.inflate(AppResources.LayoutIds.inc_kiosk_subscription_code, codeListContainer, false);
            final String safeCode = pCode.toUpperCase(Locale.ROOT);
            // The upper-case tag is what onDialogResult matches with findViewWithTag to remove
            // this row.
            row.setTag(safeCode);
            final TextView txtSubscriptionCode = row.findViewById(AppResources.ViewIds.txt_subscription_code);
            txtSubscriptionCode.setText(safeCode);
            final ImageButton deleteButton = row.findViewById(AppResources.ViewIds.btn_delete_subscription_code);
            deleteButton.setOnClickListener(v -> onDeleteClicked(safeCode, v));
            codeListContainer.addView(row);
        }
    }

    private void onDeleteClicked(String pCode, View pButton) {
        // The dialog carries the code and hands it back through getSubscriptionCode in
        // onDialogResult.
        FragmentTransactions.showDialogIfAbsent(getChildFragmentManager(), DeleteSubscriptionCodeDialogFragment.TAG,
                () -> createDeleteDialog(pCode));
    }

    private static DialogFragment createDeleteDialog(String pCode) {
        return DeleteSubscriptionCodeDialogFragment.newInstance(pCode);
    }

    private void removeCode(String pCode) {
        // Set before the store call, so any onStarted that the call triggers already sees the
        // deletion.
        pendingCode = pCode;
        kioskManager.removeCode(new SubscriptionCode(pCode));
    }
}
