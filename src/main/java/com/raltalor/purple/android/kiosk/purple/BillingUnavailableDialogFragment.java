package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.purple.R;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0,\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \r2\u00020\u0001:\u0001\rB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0003\u001a\u00020\u00042\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0016J\u0010\u0010\u0007\u001a\u00020\b2\u0006\u0010\t\u001a\u00020\nH\u0014J\u0010\u0010\u0007\u001a\u00020\b2\u0006\u0010\u000b\u001a\u00020\fH\u0014\u00a8\u0006\u000e", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/BillingUnavailableDialogFragment;", "Lcom/raltalor/purple/android/kiosk/purple/KioskBaseDialogFragment;", "()V", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "performInjection", "", "context", "Landroid/content/Context;", "component", "Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskContextActivityComponent;", "Companion", "app-purple_release"})
public final class BillingUnavailableDialogFragment extends KioskBaseDialogFragment {
    public static final Companion Companion = new Companion(null);
    public static final String TAG;
    private HashMap _$_findViewCache;

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0007R\u0010\u0010\u0003\u001a\u00020\u00048\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/BillingUnavailableDialogFragment$Companion;", "Lmu/KLogging;", "()V", "TAG", "", "newInstance", "Lcom/raltalor/purple/android/kiosk/purple/BillingUnavailableDialogFragment;", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final BillingUnavailableDialogFragment newInstance() {
            BillingUnavailableDialogFragment fragment = new BillingUnavailableDialogFragment();
            fragment.setArguments(new Bundle());
            return fragment;
        }
    }

    static {
        String simpleName = BillingUnavailableDialogFragment.class.getSimpleName();
        TAG = simpleName;
    }

    public BillingUnavailableDialogFragment() {
        super(false, 1, null);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogFragmentTheme);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.dialog_billing_unavailable_message_android);
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog create = builder.create();
        return create;
    }

    public static final BillingUnavailableDialogFragment newInstance() {
        return Companion.newInstance();
    }

    @Override
    public void clearViews() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }
    }

    @Override
    protected void performInjection(Context context) {
        // This dialog has no dependencies to inject.
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        // This dialog has no dependencies to inject.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }
}
