/*
 * Shows one of two fragments in R.id.container, a composer list or a no-connectivity screen,
 * depending on connectivity state taken from a view model. onComponentReady builds an activity
 * subcomponent and injects the view model factory, which must happen before onStart: the view
 * model is created lazily through that factory on first use. onCreate finishes the activity when
 * appConfig disables composer connect; otherwise it sets the layout and action bar. onStart
 * observes the view model's connectivity LiveData and swaps fragments, showing the list only for
 * Wifi and the no-connectivity screen for null or any other state.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.commons.f.LiveDataExtensions;
import com.raltalor.purple.android.content.ContentManager;

import javax.inject.Inject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import mu.KLogging;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComposerConnectActivity extends PurpleBaseActivity {
    /**
     * Set by activityComponent.inject in onComponentReady; read through getViewModelFactory, which
     * throws if injection has not run yet.
     */
    @Inject
    @NotNull
    public ViewModelProvider.Factory viewModelFactory;
    /**
     * Null until onComponentReady builds it from the parent PurpleActivityComponent.
     */
    @NotNull
    public ComposerConnectActivityComponent composerConnectActivityComponent;
    /**
     * Creates the view model on its first getValue, so viewModelFactory must already be injected
     * when getActivityViewModel is first called, as it is in onStart.
     */
    private final Lazy activityViewModelLazy = LazyKt.lazy(new ComposerConnectActivity.ViewModelInitializer());
    @Inject
    @NotNull
    public ContentManager contentManager;
    /**
     * Property metadata for activityViewModel, paired with activityViewModelLazy.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectActivity.class), "activityViewModel", "getActivityViewModel()Lcom/raltalor/purple/android/app/purple/connect/composer/ComposerConnectActivityViewModel;"))};
    public static final Companion companion = new Companion((DefaultConstructorMarker)null);

    /**
     * Static entry point that the connectivity observer in onStart uses to reach the private
     * switch method; showNoConnectivityFragment does the same for the other fragment.
     */
    public static final void showComposerListFragment(ComposerConnectActivity composerConnectActivity) {
        composerConnectActivity.switchToComposerListFragment();
    }

    public static final void showNoConnectivityFragment(ComposerConnectActivity composerConnectActivity) {
        composerConnectActivity.switchToNoConnectivityFragment();
    }

    @NotNull
    public final ViewModelProvider.Factory getViewModelFactory() {
        // A null field here means injection has not happened, and the read fails with
        // UninitializedPropertyAccessException instead of returning null.
        ViewModelProvider.Factory factory = this.viewModelFactory;
        if (factory == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
        }

        return factory;
    }

    @NotNull
    public final ComposerConnectActivityComponent getComposerConnectActivityComponent() {
        ComposerConnectActivityComponent activityComponent = this.composerConnectActivityComponent;
        if (activityComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }

        return activityComponent;
    }

    @Override
    protected void onComponentReady(@NotNull PurpleActivityComponent component) {
        Intrinsics.checkParameterIsNotNull(component, "component");
        // Builds the activity-scoped subcomponent with a new ComposerConnectActivityModule, then
        // injects this activity so viewModelFactory and contentManager are filled before onStart
        // reads them.
        this.composerConnectActivityComponent = component.composerConnectActivityComponentBuilder().module(new ComposerConnectActivityModule()).build();
        ComposerConnectActivityComponent activityComponent = this.composerConnectActivityComponent;
        if (activityComponent == null) {
            Intrinsics.throwUninitializedPropertyAccessException("composerConnectActivityComponent");
        }

        activityComponent.inject(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        ActionBar actionBar;
        super.onCreate(savedInstanceState);
        // With the feature off the activity finishes at once, without inflating the layout or
        // configuring the action bar.
        if (!this.appConfig.isComposerConnectEnabled()) {
            this.finish();
        } else {
            // resolveSkipLifecycle comes from the base class; when it returns true, layout and
            // action bar setup are skipped.
            if (!this.resolveSkipLifecycle()) {
                this.setContentView(R.layout.activity_composer_connect);
                this.setActionBarTitle(R.string.composer_connect_title);
                actionBar = this.getSupportActionBar();
                if (actionBar != null) {
                    // Shows the up arrow in the action bar, which may be absent, hence the null
                    // check.
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With skipLifecycle set, no view model is created and no fragment is ever shown.
        if (!this.skipLifecycle) {
            // The first access here runs ViewModelInitializer, creating the view model through the
            // injected factory.
            ComposerConnectActivityViewModel viewModel = this.getActivityViewModel();
            LifecycleOwner owner = (LifecycleOwner)this;
            // Maps each LiveData value to a fragment switch; it is registered again on every
            // onStart.
            Function1 observer = new Function1() {
                @Override
                public Object invoke(Object state) {
                    this.onConnectivityChanged((ConnectivityLiveData.ConnectivityState)state);
                    return Unit.INSTANCE;
                }

                public final void onConnectivityChanged(@Nullable ConnectivityLiveData.ConnectivityState connectivityState) {
                    if (connectivityState != null) {
                        // Example: Wifi shows the list and returns; any other state leaves the
                        // switch through break, and null skips it, both reaching the
                        // no-connectivity call below.
                        switch (connectivityState) {
                            case Wifi:
                                ComposerConnectActivity.showComposerListFragment(ComposerConnectActivity.this);
                                return;
                            default:
                                break;
                        }
                    }
                    ComposerConnectActivity.showNoConnectivityFragment(ComposerConnectActivity.this);
                }
            };
            LiveDataExtensions.observeWith((LiveData) viewModel.connectivity(), owner, observer);
        }
    }

    private final void switchToComposerListFragment() {
        // Logs the fragment switch.
        companion.getLogger().debug((Function0) SwitchToComposerListAction.INSTANCE);
        // Checks the fragment already in the container so repeated Wifi updates keep an existing
        // list fragment instead of replacing it.
        Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (current == null || !(current instanceof ComposerConnectFragment)) {
            // A new ComposerConnectFragment is shown when the container is empty or holds a
            // different fragment type.
            this.showFragment((Fragment)ComposerConnectFragment.Companion.newInstance());
        }

    }

    private final void switchToNoConnectivityFragment() {
        // Logs the fragment switch.
        companion.getLogger().debug((Function0) SwitchToNoConnectivityAction.INSTANCE);
        // Same guard: repeated non-Wifi updates leave an existing ComposerNoConnectionFragment in
        // place.
        Fragment current = this.getSupportFragmentManager().findFragmentById(R.id.container);
        if (current == null || !(current instanceof ComposerNoConnectionFragment)) {
            this.showFragment((Fragment)ComposerNoConnectionFragment.Companion.newInstance());
        }

    }

    /**
     * Returns the cached view model; only the first call creates it.
     */
    private final ComposerConnectActivityViewModel getActivityViewModel() {
        Lazy delegate = this.activityViewModelLazy;
        KProperty property = delegatedProperties[0];
        return (ComposerConnectActivityViewModel)delegate.getValue();
    }

    public static final Intent createStartIntent(@NotNull Context context) {
        return companion.createStartIntent(context);
    }

    /**
     * Lazy initializer behind activityViewModel; its invoke runs once, on the first
     * getActivityViewModel call.
     */
    final class ViewModelInitializer extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return (ComposerConnectActivityViewModel)this.createViewModel();
        }

        @NotNull
        public final ComposerConnectActivityViewModel createViewModel() {
            // ViewModelProviders scopes the instance to this activity, so after a configuration
            // change the same view model is returned instead of a new one.
            ViewModel viewModel = ViewModelProviders.of(ComposerConnectActivity.this, ComposerConnectActivity.this.getViewModelFactory()).get(ComposerConnectActivityViewModel.class);
            Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th….get(viewModelClass.java)");
            return (ComposerConnectActivityViewModel)viewModel;
        }

        ViewModelInitializer() {
            super(0);
        }
    }

    /**
     * Its KLogging base supplies the logger used by the switch methods.
     */
    public static final class Companion extends KLogging {
        @NotNull
        public final Intent createStartIntent(@NotNull Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // An explicit intent for this activity with no extras.
            return new Intent(context, ComposerConnectActivity.class);
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
