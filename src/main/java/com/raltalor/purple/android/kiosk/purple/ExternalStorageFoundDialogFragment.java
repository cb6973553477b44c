package com.raltalor.purple.android.kiosk.purple;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.kiosk.IssueStorage;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = {
		"\0>\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u001d2\u00020\u0001:\u0001\u001dB\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u0015\u001a\u00020\u00162\b\u0010\u0017\u001a\u0004\u0018\u00010\u0018H\u0016J\u0010\u0010\u0019\u001a\u00020\u001a2\u0006\u0010\u001b\u001a\u00020\u001cH\u0014R\u001e\u0010\u0003\u001a\u00020\u00048\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001e\u0010\t\u001a\u00020\n8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u001e\u0010\u000f\u001a\u00020\u00108\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0011\u0010\u0012\"\u0004\b\u0013\u0010\u0014\u00a8\u0006\u001e"}, d2 = {
		"Lcom/raltalor/purple/android/kiosk/purple/ExternalStorageFoundDialogFragment;",
		"Lcom/raltalor/purple/android/kiosk/purple/KioskBaseDialogFragment;",
		"()V",
		"actionUrlManager",
		"Lcom/raltalor/purple/android/app/ActionUrlManager;",
		"getActionUrlManager",
		"()Lcom/raltalor/purple/android/app/ActionUrlManager;",
		"setActionUrlManager",
		"(Lcom/raltalor/purple/android/app/ActionUrlManager;)V",
		"issueContentManager",
		"Lcom/raltalor/purple/android/kiosk/IssueContentManager;",
		"getIssueContentManager",
		"()Lcom/raltalor/purple/android/kiosk/IssueContentManager;",
		"setIssueContentManager",
		"(Lcom/raltalor/purple/android/kiosk/IssueContentManager;)V",
		"settingsManager",
		"Lcom/raltalor/purple/android/app/SettingsManager;",
		"getSettingsManager",
		"()Lcom/raltalor/purple/android/app/SettingsManager;",
		"setSettingsManager",
		"(Lcom/raltalor/purple/android/app/SettingsManager;)V",
		"onCreateDialog",
		"Landroid/app/Dialog;",
		"savedInstanceState",
		"Landroid/os/Bundle;",
		"performInjection",
		"",
		"component",
		"Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskContextActivityComponent;",
		"Companion",
		"app-purple_release"
})
public final class ExternalStorageFoundDialogFragment extends KioskBaseDialogFragment {

	public static final Companion Companion = new Companion(null);
	public static final String TAG = ExternalStorageFoundDialogFragment.class.getSimpleName();
	public IssueStorage issueContentManager;
	public SettingsManager settingsManager;
	public ActionUrlManager actionUrlManager;
	private HashMap viewCache;

	public final ActionUrlManager getActionUrlManager() {
		ActionUrlManager manager = this.actionUrlManager;
		if (manager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("actionUrlManager");
		}

		return manager;
	}

	public final IssueStorage getIssueContentManager() {
		IssueStorage manager = this.issueContentManager;
		if (manager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("issueContentManager");
		}

		return manager;
	}

	public final SettingsManager getSettingsManager() {
		SettingsManager manager = this.settingsManager;
		if (manager == null) {
			Intrinsics.throwUninitializedPropertyAccessException("settingsManager");
		}

		return manager;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = this.getContext();
		if (context == null) {
			Intrinsics.throwNpe();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(AppResources.StringResources.dialog_external_storage_found_title_android);
		builder.setMessage(AppResources.StringResources.dialog_external_storage_found_message_android);
		builder.setCancelable(false);
		DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				// Declining keeps the internal storage as the default storage.
				StoragePath rootStorage = ExternalStorageFoundDialogFragment.this.getIssueContentManager().getRootStoragePath();
				Intrinsics.checkExpressionValueIsNotNull(rootStorage, "issueContentManager.internalStoragePath");
				ExternalStorageFoundDialogFragment.this.getSettingsManager().setStringSetting(AppResources.StringResources.pref_settings_default_storage, rootStorage.getPath());
			}
		});
		builder.setNegativeButton(AppResources.StringResources.dialog_external_storage_found_no_android, (DialogInterface.OnClickListener)listener);
		listener = (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				ExternalStorageFoundDialogFragment.this.getActionUrlManager().handleActionUrl("purple://app/settings/open");
			}
		});
		builder.setPositiveButton(AppResources.StringResources.dialog_external_storage_found_goto_settings_android, (DialogInterface.OnClickListener)listener);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		Intrinsics.checkExpressionValueIsNotNull(alertDialog, "AlertDialog.Builder(cont\u2026hOutside(false)\n        }");
		return (Dialog)alertDialog;
	}

	@Override
	protected void performInjection(PurpleKioskContextActivityComponent component) {
		Intrinsics.checkParameterIsNotNull(component, "component");
		component.inject(this);
	}

	@Override
	public void clearViews() {
		if (this.viewCache != null) {
			this.viewCache.clear();
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.clearViews();
	}

	public ExternalStorageFoundDialogFragment() {
		super(false, 1, (DefaultConstructorMarker) null);
	}

	@Metadata(mv = {1, 1, 13}, d1 = {
			"\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0007R\u0010\u0010\u0003\u001a\u00020\u00048\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007"}, d2 = {
			"Lcom/raltalor/purple/android/kiosk/purple/ExternalStorageFoundDialogFragment$Companion;",
			"Lmu/KLogging;",
			"()V",
			"TAG",
			"",
			"newInstance",
			"Lcom/raltalor/purple/android/kiosk/purple/ExternalStorageFoundDialogFragment;",
			"app-purple_release"
	})
	public static final class Companion extends KLogging {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		public final ExternalStorageFoundDialogFragment newInstance() {
			ExternalStorageFoundDialogFragment fragment = new ExternalStorageFoundDialogFragment();
			fragment.setArguments(new Bundle());
			return fragment;
		}
	}
}
