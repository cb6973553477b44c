/*
 * Holds the connectivity LiveData and turns the discovery manager's event stream into a stream of
 * the currently discovered services. Both dependencies arrive through the constructor, and
 * connectivity() hands the LiveData to the activity. getViewState builds its stream once, on first
 * call: events are moved to the io scheduler, folded into one LinkedHashSet by
 * DiscoveryEventReducer, and each folded set is copied by ServiceSetSnapshot, so subscribers
 * receive sets that later events do not change.
 */
package com.raltalor.purple.android.app.purple.connect.composer;

import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManager;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;

import io.reactivex.Flowable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import mu.KLogging;

import org.jetbrains.annotations.NotNull;

public final class ComposerConnectActivityViewModel extends ViewModel {
    @NotNull
    private final ConnectivityLiveData connectivityLiveData;
    @NotNull
    private final ComposerDiscoveryManager composerDiscoveryManager;
    /**
     * Built on the first getViewState call and reused for every later call.
     */
    private final Lazy viewStateDelegate = LazyKt.lazy(new ComposerConnectActivityViewModel.ViewStateInitializer());
    @NotNull
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ComposerConnectActivityViewModel.class), "viewState", "getViewState()Lio/reactivex/Flowable;"))};
    public static final Companion companion = new Companion((DefaultConstructorMarker)null);

    @NotNull
    public final ConnectivityLiveData connectivity() {
        return this.connectivityLiveData;
    }

    @NotNull
    public final Flowable<Set<ResolvedServiceInfo>> getViewState() {
        Lazy delegate = this.viewStateDelegate;
        KProperty property = delegatedProperties[0];
        return (Flowable<Set<ResolvedServiceInfo>>)delegate.getValue();
    }

    public ComposerConnectActivityViewModel(@NotNull ConnectivityLiveData connectivityLiveData, @NotNull ComposerDiscoveryManager composerDiscoveryManager) {
        Intrinsics.checkParameterIsNotNull(connectivityLiveData, "connectivityLiveData");
        Intrinsics.checkParameterIsNotNull(composerDiscoveryManager, "composerDiscoveryManager");
        this.connectivityLiveData = connectivityLiveData;
        this.composerDiscoveryManager = composerDiscoveryManager;
    }

    /**
     * Static accessor through which ViewStateInitializer reads the private field.
     */
    public static final ComposerDiscoveryManager getComposerDiscoveryManager(ComposerConnectActivityViewModel model) {
        return model.composerDiscoveryManager;
    }

    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    final class ViewStateInitializer extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return this.createViewState();
        }

        @NotNull
        public final Flowable<Set<ResolvedServiceInfo>> createViewState() {
            // scan emits its seed first, so a subscriber sees an empty set before any event; then,
            // for example, ADD a, ADD b, REMOVE a yields {a}, {a, b}, {b}. The seed set is created
            // once, when this stream is built.
            return ComposerConnectActivityViewModel.getComposerDiscoveryManager(ComposerConnectActivityViewModel.this).getDiscoveryEvents().observeOn(io.reactivex.schedulers.Schedulers.io()).scan(new LinkedHashSet(), (BiFunction)DiscoveryEventReducer.INSTANCE).map((Function)ServiceSetSnapshot.INSTANCE);
        }

        ViewStateInitializer() {
            super(0);
        }
    }
}
