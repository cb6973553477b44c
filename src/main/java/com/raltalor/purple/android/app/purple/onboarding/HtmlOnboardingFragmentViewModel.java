package com.raltalor.purple.android.app.purple.onboarding;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.LiveDataReactiveStreams;
import android.arch.lifecycle.ViewModel;

import com.google.common.base.Optional;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.purple.DynamicResourceMapper;
import com.raltalor.purple.android.kiosk.purple.OptionalMapper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import mu.KLogging;

@Metadata(mv = {1, 1, 13}, d1 = "\0<\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0010\u000e\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\u0018\0 \u00152\u00020\u0001:\u0001\u0015B\u001f\b\u0007\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u0012\u0006\u0010\u0004\u001a\u00020\u0005\u0012\u0006\u0010\u0006\u001a\u00020\u0007\u00a2\u0006\u0002\u0010\bJ\u000e\u0010\u0011\u001a\u00020\u00122\u0006\u0010\u0013\u001a\u00020\u0014R\u000e\u0010\u0004\u001a\u00020\u0005X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0007X\u0082\u0004\u00a2\u0006\u0002\n\0R'\u0010\t\u001a\u000e\u0012\n\u0012\b\u0012\u0004\u0012\u00020\f0\u000b0\n8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000f\u0010\u0010\u001a\u0004\b\r\u0010\u000eR\u000e\u0010\u0002\u001a\u00020\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\u0016", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/HtmlOnboardingFragmentViewModel;", "Landroid/arch/lifecycle/ViewModel;", "persistentDataService", "Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;", "appResourcesManager", "Lcom/raltalor/purple/android/app/AppResourcesManager;", "configurationManager", "Lcom/raltalor/purple/android/app/config/ConfigurationManager;", "(Lcom/raltalor/purple/android/commons/persistence/PersistentDataService;Lcom/raltalor/purple/android/app/AppResourcesManager;Lcom/raltalor/purple/android/app/config/ConfigurationManager;)V", "onboardingUrl", "Landroid/arch/lifecycle/LiveData;", "Lcom/google/common/base/Optional;", "", "getOnboardingUrl", "()Landroid/arch/lifecycle/LiveData;", "onboardingUrl$delegate", "Lkotlin/Lazy;", "closeOnboarding", "", "showAgain", "", "Companion", "app-purple_release"})
public final class HtmlOnboardingFragmentViewModel extends ViewModel {
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(HtmlOnboardingFragmentViewModel.class), "onboardingUrl", "getOnboardingUrl()Landroid/arch/lifecycle/LiveData;"))};
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private final PersistentDataService persistentDataService;
    private final FontManager appResourcesManager;
    private final ConfigurationManager configurationManager;
    private final Lazy onboardingUrlDelegate;

    public static final ConfigurationManager getConfigurationManager(final HtmlOnboardingFragmentViewModel htmlOnboardingFragmentViewModel) {
        return htmlOnboardingFragmentViewModel.configurationManager;
    }

    public static final FontManager getAppResourcesManager(final HtmlOnboardingFragmentViewModel htmlOnboardingFragmentViewModel) {
        return htmlOnboardingFragmentViewModel.appResourcesManager;
    }

    public HtmlOnboardingFragmentViewModel(PersistentDataService persistentDataService, FontManager appResourcesManager, ConfigurationManager configurationManager) {
        super();
        Intrinsics.checkParameterIsNotNull(persistentDataService, "persistentDataService");
        Intrinsics.checkParameterIsNotNull(appResourcesManager, "appResourcesManager");
        Intrinsics.checkParameterIsNotNull(configurationManager, "configurationManager");
        this.persistentDataService = persistentDataService;
        this.appResourcesManager = appResourcesManager;
        this.configurationManager = configurationManager;
        this.onboardingUrlDelegate = LazyKt.lazy(new Function0<LiveData<Optional<String>>>() {
            @Override
            public LiveData<Optional<String>> invoke() {
                Flowable<Optional<String>> onboardingUrlFlowable = Observable.just(getConfigurationManager(HtmlOnboardingFragmentViewModel.this).getBaseUrl())
                        .flatMap(new DynamicResourceMapper(getAppResourcesManager(HtmlOnboardingFragmentViewModel.this)))
                        .map(OptionalMapper.INSTANCE).map(OptionalUrlMapper.INSTANCE).take(1L).subscribeOn(Schedulers.io()).doOnError(OnboardingErrorLogger.INSTANCE).onErrorReturnItem(Optional.absent()).toFlowable(BackpressureStrategy.LATEST);
                Intrinsics.checkExpressionValueIsNotNull(onboardingUrlFlowable, "Observable.just(configur\u2026kpressureStrategy.LATEST)");
                LiveData<Optional<String>> liveData = LiveDataReactiveStreams.fromPublisher(onboardingUrlFlowable);
                Intrinsics.checkExpressionValueIsNotNull(liveData, "LiveDataReactiveStreams.fromPublisher(this)");
                return liveData;
            }
        });
    }

    public final void closeOnboarding(boolean showAgain) {
        if (!showAgain) {
            this.persistentDataService.store(AppResources.StringResources.pref_app_onboarding_shown, true);
        }
    }

    public final LiveData<Optional<String>> getOnboardingUrl() {
        Lazy onboardingUrl = this.onboardingUrlDelegate;
        KProperty property = delegatedProperties[0];
        return (LiveData) onboardingUrl.getValue();
    }

    @Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/app/purple/onboarding/HtmlOnboardingFragmentViewModel$Companion;", "Lmu/KLogging;", "()V", "app-purple_release"})
    public static final class Companion extends KLogging {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
