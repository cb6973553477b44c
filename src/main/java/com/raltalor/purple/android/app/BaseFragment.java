package com.raltalor.purple.android.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.raltalor.purple.android.app.ActionBarDelegate.ActionBarDelegateHost;

import mu.KLogging;

import java.util.Iterator;
import java.util.List;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0X\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\b\n\u0002\u0010\u0002\n\0\n\u0002\u0010\b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\u0011\n\u0002\u0010\u000e\n\0\n\u0002\u0010\u0015\n\u0002\b\f\b&\u0018\0 32\u00020\u00012\u00020\u00022\u00020\u0003:\u00013B\u0005\u00a2\u0006\u0002\u0010\u0004J\"\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00152\u0006\u0010\u0016\u001a\u00020\u00152\b\u0010\u0017\u001a\u0004\u0018\u00010\u0018H\u0016J\u0010\u0010\u0019\u001a\u00020\u00132\u0006\u0010\u001a\u001a\u00020\u001bH\u0017J\u0012\u0010\u001c\u001a\u00020\u00132\b\u0010\u001d\u001a\u0004\u0018\u00010\bH\u0016J\b\u0010\u001e\u001a\u00020\u0013H\u0016J\b\u0010\u001f\u001a\u00020\u0013H\u0016J\u0010\u0010 \u001a\u00020\u00132\u0006\u0010!\u001a\u00020\u0018H\u0017J\b\u0010\"\u001a\u00020\u0013H\u0015J+\u0010#\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00152\f\u0010$\u001a\b\u0012\u0004\u0012\u00020&0%2\u0006\u0010'\u001a\u00020(H\u0016\u00a2\u0006\u0002\u0010)J\u0010\u0010*\u001a\u00020\u00132\u0006\u0010+\u001a\u00020\bH\u0016J\u0010\u0010,\u001a\u00020\u00132\u0006\u0010+\u001a\u00020\bH\u0015J\b\u0010-\u001a\u00020\u0013H\u0016J\b\u0010.\u001a\u00020\u0013H\u0016J\u0010\u0010/\u001a\u00020\u00132\u0006\u00100\u001a\u00020\nH\u0017J\u0010\u00101\u001a\u00020\u00132\u0006\u00102\u001a\u00020\nH\u0016R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082.\u00a2\u0006\u0002\n\0R\u0010\u0010\u0007\u001a\u0004\u0018\u00010\bX\u0082\u000e\u00a2\u0006\u0002\n\0R$\u0010\u000b\u001a\u00020\n2\u0006\u0010\t\u001a\u00020\n@BX\u0084\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000b\u0010\f\"\u0004\b\r\u0010\u000eR\u0015\u0010\u000f\u001a\u00020\b*\u00020\u00018F\u00a2\u0006\u0006\u001a\u0004\b\u0010\u0010\u0011\u00a8\u00064", d2 = {"Lcom/raltalor/purple/android/app/BaseFragment;",
        "Landroid/support/v4/app/Fragment;", "Lcom/raltalor/purple/android/app/ActionBarDelegate$ActionBarDelegateHost;",
        "Lcom/raltalor/purple/android/app/OnNewIntentHandler;", "()V", "actionBarDelegate",
        "Lcom/raltalor/purple/android/app/ActionBarDelegate;", "cachedViewState", "Landroid/os/Bundle;", "<set-?>", "",
        "isStarted", "()Z", "setStarted", "(Z)V", "requireArguments", "getRequireArguments",
        "(Landroid/support/v4/app/Fragment;)Landroid/os/Bundle;", "onActivityResult", "", "requestCode", "",
        "resultCode", "data", "Landroid/content/Intent;", "onAttach", "context", "Landroid/content/Context;",
        "onCreate", "savedInstanceState", "onDestroy", "onDestroyView", "onNewIntent", "intent",
        "onRemoveViewReferences", "onRequestPermissionsResult", "permissions", "", "", "grants", "",
        "(I[Ljava/lang/String;[I)V", "onSaveInstanceState", "outState", "onSaveViewState", "onStart", "onStop",
        "setMenuVisibility", "menuVisible", "setUserVisibleHint", "isVisibleToUser", "Companion", "app-base_release"})
public abstract class BaseFragment extends Fragment implements ActionBarDelegateHost, OnNewIntentHandler {
    public static final Companion Companion = new Companion((kotlin.jvm.internal.DefaultConstructorMarker)null);
    private ActionBarDelegate actionBarDelegate;
    private Bundle cachedViewState;
    private boolean isStarted;

    protected final boolean isStarted() {
        return this.isStarted;
    }

    public final Bundle getRequireArguments(Fragment fragment) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(fragment, "receiver$0");
        Bundle arguments = fragment.getArguments();
        if(arguments == null) {
            kotlin.jvm.internal.Intrinsics.throwNpe();
        }

        return arguments;
    }

    @SuppressLint({"RestrictedApi"})
    public void onAttach(Context context) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        Fragment parentFragment = this.getParentFragment();
        if(parentFragment != null) {
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(parentFragment, "it");
            boolean visible;
            if(parentFragment.getUserVisibleHint() && this.getUserVisibleHint()) {
                visible = true;
            } else {
                visible = false;
            }

            this.setUserVisibleHint(visible);
            if(parentFragment.isMenuVisible() && this.isMenuVisible()) {
                visible = true;
            } else {
                visible = false;
            }

            this.setMenuVisibility(visible);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.actionBarDelegate = new ActionBarDelegate((Fragment)this, (ActionBarDelegateHost)this);
        ActionBarDelegate delegate = this.actionBarDelegate;
        if(delegate == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("actionBarDelegate");
        }

        delegate.register(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        this.isStarted = true;
        ActionBarDelegate delegate = this.actionBarDelegate;
        if(delegate == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("actionBarDelegate");
        }

        delegate.refresh();
    }

    public void onStop() {
        this.isStarted = false;
        super.onStop();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grants) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(grants, "grants");
        super.onRequestPermissionsResult(requestCode, permissions, grants);
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        List fragments = childFragmentManager.getFragments();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragments, "childFragmentManager.fragments");

        Iterator iterator = fragments.iterator();

        while(true) {
            Fragment fragment;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                fragment = (Fragment)iterator.next();
            } while(fragment == null);

            fragment.onRequestPermissionsResult(requestCode, permissions, grants);
        }
    }

    public void onDestroyView() {
        FragmentActivity activity = this.requireActivity();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        if(!activity.isChangingConfigurations()) {
            Bundle viewState = new Bundle();
            this.onSaveViewState(viewState);
            this.cachedViewState = viewState;
        }

        this.onRemoveViewReferences();
        super.onDestroyView();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(this.isAdded()) {
            FragmentManager childFragmentManager = this.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            List fragments = childFragmentManager.getFragments();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragments, "childFragmentManager.fragments");

            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Fragment fragment = (Fragment)iterator.next();
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragment, "fragment");
                fragment.setUserVisibleHint(isVisibleToUser);
            }
        }

    }

    @SuppressLint({"RestrictedApi"})
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(this.isAdded()) {
            FragmentManager childFragmentManager = this.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            List fragments = childFragmentManager.getFragments();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragments, "childFragmentManager.fragments");

            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Fragment fragment = (Fragment)iterator.next();
                fragment.setMenuVisibility(menuVisible);
            }
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager childFragmentManager = this.getChildFragmentManager();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
        List fragments = childFragmentManager.getFragments();
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragments, "childFragmentManager.fragments");

        Iterator iterator = fragments.iterator();

        while(true) {
            Fragment fragment;
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                fragment = (Fragment)iterator.next();
            } while(fragment == null);

            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        if(this.cachedViewState != null) {
            outState.putAll(this.cachedViewState);
        } else {
            Bundle viewState = new Bundle();
            this.onSaveViewState(viewState);
            outState.putAll(viewState);
        }

    }

    public void onNewIntent(Intent intent) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(intent, "intent");
        if(this.isAdded()) {
            FragmentManager childFragmentManager = this.getChildFragmentManager();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(childFragmentManager, "childFragmentManager");
            List fragments = childFragmentManager.getFragments();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(fragments, "childFragmentManager.fragments");

            Iterator iterator = fragments.iterator();

            while(iterator.hasNext()) {
                Fragment fragment = (Fragment)iterator.next();
                if(fragment instanceof OnNewIntentHandler) {
                    ((OnNewIntentHandler)fragment).onNewIntent(intent);
                }
            }
        }

    }

    public void onDestroy() {
        ActionBarDelegate delegate = this.actionBarDelegate;
        if(delegate == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("actionBarDelegate");
        }

        delegate.unregister();
        super.onDestroy();
    }

    protected void onSaveViewState(Bundle outState) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(outState, "outState");
    }

    protected void onRemoveViewReferences() {
    }

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/app/BaseFragment$Companion;",
            "Lmu/KLogging;", "()V", "app-base_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
