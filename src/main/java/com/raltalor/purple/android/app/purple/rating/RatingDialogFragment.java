package com.raltalor.purple.android.app.purple.rating;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.AppBaseDialogFragment;
import com.raltalor.purple.android.app.purple.config.AppConfig;

import java.util.HashMap;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import mu.KLogging;

@Metadata(
        mv = {1, 1, 13},
        d1 = "\08\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u00192\u00020\u0001:\u0001\u0019B\u0005\u00a2\u0006\u0002\u0010\u0002J\u0012\u0010\u000f\u001a\u00020\u00102\b\u0010\u0011\u001a\u0004\u0018\u00010\u0012H\u0016J\b\u0010\u0013\u001a\u00020\u0014H\u0002J\b\u0010\u0015\u001a\u00020\u0014H\u0002J\u0010\u0010\u0016\u001a\u00020\u00142\u0006\u0010\u0017\u001a\u00020\u0018H\u0014R\u001e\u0010\u0003\u001a\u00020\u00048\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001e\u0010\t\u001a\u00020\n8\u0006@\u0006X\u0087.\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000e\u00a8\u0006\u001a", d2 = {"Lcom/raltalor/purple/android/app/purple/rating/RatingDialogFragment;", "Lcom/raltalor/purple/android/app/purple/AppBaseDialogFragment;", "()V", "actionUrlManager", "Lcom/raltalor/purple/android/app/ActionUrlManager;", "getActionUrlManager", "()Lcom/raltalor/purple/android/app/ActionUrlManager;", "setActionUrlManager", "(Lcom/raltalor/purple/android/app/ActionUrlManager;)V", "appConfigurationManager", "Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;", "getAppConfigurationManager", "()Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;", "setAppConfigurationManager", "(Lcom/raltalor/purple/android/app/purple/config/AppConfigurationManager;)V", "onCreateDialog", "Landroid/app/Dialog;", "savedInstanceState", "Landroid/os/Bundle;", "openFeedbackMail", "", "openPlayStore", "performInjection", "component", "Lcom/raltalor/purple/android/app/purple/PurpleActivityComponent;", "Companion", "app-purple_release"}
)
public final class RatingDialogFragment extends AppBaseDialogFragment {

    public ActionUrlManager actionUrlManager;
    public AppConfig appConfigurationManager;
    private HashMap viewCache;

    public static final void onPositiveClick(RatingDialogFragment it) {
        it.openPlayStore();
    }

    public static final void onNegativeClick(RatingDialogFragment it) {
        it.openFeedbackMail();
    }

    public RatingDialogFragment() {
    }

    @Override
    protected void performInjection(PurpleActivityComponent component) {
        Intrinsics.checkParameterIsNotNull(component, "component");
        component.inject(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.requireActivity());
        Context context = this.requireContext();
        AppConfig appConfig = this.appConfigurationManager;
        if (appConfig == null) {
            Intrinsics.throwUninitializedPropertyAccessException("appConfigurationManager");
        }
        builder.setTitle((CharSequence) context.getString(AppResources.StringResources.app_rating_dialog_title_android, new Object[]{appConfig.getAppName()}));
        builder.setPositiveButton(AppResources.StringResources.app_rating_dialog_positive_button_android, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int which) {
                    RatingDialogFragment.onPositiveClick(RatingDialogFragment.this);
                }
            }));
        builder.setNegativeButton(AppResources.StringResources.app_rating_dialog_negative_button_android, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int which) {
                    RatingDialogFragment.onNegativeClick(RatingDialogFragment.this);
                }
            }));
        builder.setNeutralButton(AppResources.StringResources.app_rating_dialog_neutral_button_android, (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface d, int which) {
                    RatingDialogFragment.this.dismiss();
                }
            }));
        AlertDialog dialog = builder.create();
        Intrinsics.checkExpressionValueIsNotNull(dialog, "AlertDialog.Builder(requ…ismiss() }\n    }.create()");
        return (Dialog) dialog;
    }

    private final void openFeedbackMail() {
        ActionUrlManager urlManager = this.actionUrlManager;
        if (urlManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("actionUrlManager");
        }
        urlManager.handleActionUrl("purple://app/feedback/mail/open");
    }

    // Opens the app page directly in the Play Store app if it is installed.
    private final void openPlayStore() {
        Context context = this.requireContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
        String packageName = context.getPackageName();
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
        Context queryContext = this.requireContext();
        Intrinsics.checkExpressionValueIsNotNull(queryContext, "requireContext()");
        for (ResolveInfo info : queryContext.getPackageManager().queryIntentActivities(intent, 0)) {
            if (Intrinsics.areEqual((Object) info.activityInfo.applicationInfo.packageName, (Object) "com.android.vending")) {
                ActivityInfo activityInfo = info.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                intent.addFlags(268435456);
                intent.addFlags(2097152);
                intent.addFlags(67108864);
                intent.setComponent(componentName);
                this.requireContext().startActivity(intent);
                return;
            }
        }
        Companion.getLogger().warn((Function0) PlayStoreNotFoundMessage.INSTANCE);
    }

    public static final RatingDialogFragment newInstance() {
        return Companion.newInstance();
    }

    public static final String TAG;
    public static final RatingDialogFragmentCompanion Companion = new RatingDialogFragmentCompanion((DefaultConstructorMarker) null);

    static {
        String simpleName = RatingDialogFragment.class.getSimpleName();
        Intrinsics.checkExpressionValueIsNotNull(simpleName, "RatingDialogFragment::class.java.simpleName");
        TAG = simpleName;
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Metadata(
            mv = {1, 1, 13},
            d1 = "\0\u0018\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u0005\u001a\u00020\u0006H\u0007R\u0010\u0010\u0003\u001a\u00020\u00048\u0006X\u0087\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0007",
            d2 = {"Lcom/raltalor/purple/android/app/purple/rating/RatingDialogFragment$Companion;", "Lmu/KLogging;", "()V", "TAG", "", "newInstance", "Lcom/raltalor/purple/android/app/purple/rating/RatingDialogFragment;", "app-purple_release"}
    )
    public static final class RatingDialogFragmentCompanion extends KLogging {

        private RatingDialogFragmentCompanion() {
        }

        public RatingDialogFragmentCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final RatingDialogFragment newInstance() {
            RatingDialogFragment fragment = new RatingDialogFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
