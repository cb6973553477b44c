package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import mu.KLogging;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.kiosk.DownloadState;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Metadata;

@Metadata(mv = {1, 1, 13}, d1 = "\0F\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 #2\u00020\u0001:\u0001#B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u001b\u001a\u00020\u001c2\b\u0010\u001d\u001a\u0004\u0018\u00010\u001eH\u0016J\u0010\u0010\u001f\u001a\u00020 2\u0006\u0010!\u001a\u00020\"H\u0014R\u001e\u0010\u0003\u001a\u00020\u00048\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001e\u0010\t\u001a\u00020\n8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001e\u0010\u000f\u001a\u00020\u00108\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014R\u001e\u0010\u0015\u001a\u00020\u00168\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0017\u0010\u0018\"\u0004\b\u0019\u0010\u001a\u00a8\u0006$", d2 = {
        "Lcom/raltalor/purple/android/kiosk/purple/IssueCleanupInfoDialogFragment;",
        "Lcom/raltalor/purple/android/kiosk/purple/KioskBaseDialogFragment;", "()V", "actionUrlManager",
        "Lcom/raltalor/purple/android/app/ActionUrlManager;", "getActionUrlManager", "()Lcom/raltalor/purple/android/app/ActionUrlManager;", "setActionUrlManager", "(Lcom/raltalor/purple/android/app/ActionUrlManager;)V",
        "issueCleanupManager", "Lcom/raltalor/purple/android/kiosk/IssueCleanupManager;", "getIssueCleanupManager", "()Lcom/raltalor/purple/android/kiosk/IssueCleanupManager;", "setIssueCleanupManager", "(Lcom/raltalor/purple/android/kiosk/IssueCleanupManager;)V",
        "kioskConfigurationManager", "Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;", "getKioskConfigurationManager",
        "()Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;", "setKioskConfigurationManager",
        "(Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;)V", "settingsManager",
        "Lcom/raltalor/purple/android/app/SettingsManager;", "getSettingsManager", "()Lcom/raltalor/purple/android/app/SettingsManager;", "setSettingsManager", "(Lcom/raltalor/purple/android/app/SettingsManager;)V",
        "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;",
        "performInjection", "", "component",
        "Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskContextActivityComponent;",
        "Companion", "app-purple_release"})
public final class IssueCleanupInfoDialogFragment extends KioskBaseDialogFragment {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public static final String TAG;
    public ActionUrlManager actionUrlManager;
    public DownloadState issueCleanupManager;
    public KioskAppConfig kioskConfigurationManager;
    public SettingsManager settingsManager;
    private HashMap viewCache;

    static {
        String simpleName = IssueCleanupInfoDialogFragment.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "IssueCleanupInfoDialogFr\u2026nt::class.java.simpleName");
        TAG = simpleName;
    }

    // default-arguments constructor of the base fragment
    public IssueCleanupInfoDialogFragment() {
        super(false, 1, null);
    }

    @Override
    public void clearViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    public final ActionUrlManager getActionUrlManager() {
        ActionUrlManager actionUrlManager2 = this.actionUrlManager;
        if (actionUrlManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("actionUrlManager");
        }
        return actionUrlManager2;
    }

    public final DownloadState getIssueCleanupManager() {
        DownloadState issueCleanupManager2 = this.issueCleanupManager;
        if (issueCleanupManager2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("issueCleanupManager");
        }
        return issueCleanupManager2;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Context context = getContext();
        if (context == null) {
            Intrinsics.throwNpe();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(com.raltalor.purple.android.app.purple.AppResources.StringResources.dialog_autodelete_setup_title);
        int messageId = com.raltalor.purple.android.app.purple.AppResources.StringResources.dialog_autodelete_setup_message;
        Object[] formatArgs = new Object[1];
        KioskAppConfig kioskAppConfig = this.kioskConfigurationManager;
        if (kioskAppConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kioskConfigurationManager");
        }
        formatArgs[0] = kioskAppConfig.getAutodeleteIssuesDefaultMaxCount();
        builder.setMessage((CharSequence) getString(messageId, formatArgs));
        builder.setCancelable(false);
        builder.setNegativeButton(com.raltalor.purple.android.app.purple.AppResources.StringResources.dialog_autodelete_setup_button_disable, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                getIssueCleanupManager().disableAutoDelete();
            }
        });
        builder.setPositiveButton(com.raltalor.purple.android.app.purple.AppResources.StringResources.dialog_autodelete_setup_button_enable, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                getIssueCleanupManager().enableAutoDelete();
            }
        });
        builder.setNeutralButton(com.raltalor.purple.android.app.purple.AppResources.StringResources.dialog_autodelete_setup_button_configure, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                getIssueCleanupManager().disableAutoDelete();
                getActionUrlManager().handleActionUrl("purple://app/settings/open");
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(cont\u2026hOutside(false)\n        }");
        return dialog;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent purpleKioskContextActivityComponent) {
        Intrinsics.checkParameterIsNotNull(purpleKioskContextActivityComponent, "component");
        purpleKioskContextActivityComponent.inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0007R\u0010\u0010\u0003\u001a\u00020\u00048\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007", d2 = {
            "Lcom/raltalor/purple/android/kiosk/purple/IssueCleanupInfoDialogFragment$Companion;",
            "Lmu/KLogging;", "()V", "TAG", "", "newInstance", "Lcom/raltalor/purple/android/kiosk/purple/IssueCleanupInfoDialogFragment;",
            "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final IssueCleanupInfoDialogFragment newInstance() {
            IssueCleanupInfoDialogFragment issueCleanupInfoDialogFragment = new IssueCleanupInfoDialogFragment();
            issueCleanupInfoDialogFragment.setArguments(new Bundle());
            return issueCleanupInfoDialogFragment;
        }
    }
}
