package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.commons.utils.SingleLiveEvent;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.DynamicResourceMapper;
import com.raltalor.purple.android.kiosk.purple.EmptyUrlFilter;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.OptionalMapper;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.ReadyPredicate;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0~\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010$\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0010\u000b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\0 .2\u00020\u00012\u00020\u0002:\u0003./0B7\b\u0007\u0012\u0006\u0010\u0003\u001a\u00020\u0004\u0012\u0006\u0010\u0005\u001a\u00020\u0006\u0012\u0006\u0010\u0007\u001a\u00020\b\u0012\u0006\u0010\t\u001a\u00020\n\u0012\u0006\u0010\u000b\u001a\u00020\f\u0012\u0006\u0010\r\u001a\u00020\u000e\u00a2\u0006\u0002\u0010\u000fJ\u0006\u0010(\u001a\u00020)J\u000e\u0010*\u001a\b\u0012\u0004\u0012\u00020\u00120+H\u0002J\b\u0010,\u001a\u00020)H\u0002J\b\u0010-\u001a\u00020)H\u0014R \u0010\u0010\u001a\u000e\u0012\u0004\u0012\u00020\u0012\u0012\u0004\u0012\u00020\u00120\u00118VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0013\u0010\u0014R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\fX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0017\u0010\u0015\u001a\b\u0012\u0004\u0012\u00020\u00170\u0016\u00a2\u0006\b\n\0\u001a\u0004\b\u0018\u0010\u0019R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0017\u0010\u001a\u001a\b\u0012\u0004\u0012\u00020\u001c0\u001b\u00a2\u0006\b\n\0\u001a\u0004\b\u001d\u0010\u001eR\u000e\u0010\r\u001a\u00020\u000eX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\bX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010\u001f\u001a\b\u0012\u0004\u0012\u00020\u00170 X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0014\u0010!\u001a\b\u0012\u0004\u0012\u00020#0\"X\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\nX\u0082\u0004\u00a2\u0006\u0002\n\0R\u000e\u0010$\u001a\u00020%X\u0082\u0004\u00a2\u0006\u0002\n\0R\u0017\u0010&\u001a\b\u0012\u0004\u0012\u00020#0\u0016\u00a2\u0006\b\n\0\u001a\u0004\b'\u0010\u0019\u00a8\u00061", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel;",
        "Landroid/arch/lifecycle/ViewModel;",
        "Lcom/raltalor/purple/android/app/metadata/MetadataManager$MetadataProvider;", "kioskConfigurationManager",
        "Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;", "appResourcesManager",
        "Lcom/raltalor/purple/android/app/AppResourcesManager;", "metadataManager",
        "Lcom/raltalor/purple/android/app/metadata/MetadataManager;", "purpleKioskManager",
        "Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskManager;", "entitlementManager",
        "Lcom/raltalor/purple/android/kiosk/entitlement/EntitlementManager;", "loginMode",
        "Lcom/raltalor/purple/android/kiosk/entitlement/LoginMode;",
        "(Lcom/raltalor/purple/android/kiosk/purple/KioskConfigurationManager;Lcom/raltalor/purple/android/app/AppResourcesManager;Lcom/raltalor/purple/android/app/metadata/MetadataManager;Lcom/raltalor/purple/android/kiosk/purple/PurpleKioskManager;Lcom/raltalor/purple/android/kiosk/entitlement/EntitlementManager;Lcom/raltalor/purple/android/kiosk/entitlement/LoginMode;)V",
        "allMetadataKeyValues", "", "", "getAllMetadataKeyValues", "()Ljava/util/Map;", "events",
        "Landroid/arch/lifecycle/LiveData;",
        "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event;",
        "getEvents", "()Landroid/arch/lifecycle/LiveData;", "loadingState", "Lio/reactivex/Flowable;", "",
        "getLoadingState", "()Lio/reactivex/Flowable;", "mutableEventLiveData",
        "Lcom/raltalor/purple/android/commons/utils/SingleLiveEvent;", "mutableViewState",
        "Landroid/arch/lifecycle/MutableLiveData;",
        "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
        "subscriptions", "Lio/reactivex/disposables/CompositeDisposable;", "viewState", "getViewState",
        "closeRequested", "", "getLoginUrl", "Lio/reactivex/Observable;", "loadHtml", "onCleared", "Companion", "Event",
        "ViewState", "app-purple_release"})
public final class HtmlEntitlementLoginFragmentViewModel extends ViewModel implements MetadataManager.MetadataProvider {
    public static final Companion Companion = new Companion();
    private static final String METADATA_ENTITLEMENT_LOGIN_MODE = "entitlement_login_mode";
    private static final String PAGE_ABOUT_BLANK = "about:blank";
    private final KioskAppConfig kioskConfigurationManager;
    private final FontManager appResourcesManager;
    private final MetadataManager metadataManager;
    private final KioskManager purpleKioskManager;
    private final EntitlementManager entitlementManager;
    private final LoginMode loginMode;
    private final MutableLiveData<ViewState> mutableViewState;
    private final SingleLiveEvent<Event> mutableEventLiveData;
    private final CompositeDisposable subscriptions;
    private final Flowable<Boolean> loadingState;
    private final LiveData<ViewState> viewState;
    private final LiveData<Event> events;

    @Override
    public String getMetadataValue(String str) {
        Intrinsics.checkParameterIsNotNull(str, "key");
        return getAllMetadataKeyValues().get(str);
    }

    public HtmlEntitlementLoginFragmentViewModel(KioskAppConfig kioskConfigurationManager, FontManager appResourcesManager, MetadataManager metadataManager, KioskManager purpleKioskManager, EntitlementManager entitlementManager, LoginMode loginMode) {
        Intrinsics.checkParameterIsNotNull(kioskConfigurationManager, "kioskConfigurationManager");
        Intrinsics.checkParameterIsNotNull(appResourcesManager, "appResourcesManager");
        Intrinsics.checkParameterIsNotNull(metadataManager, "metadataManager");
        Intrinsics.checkParameterIsNotNull(purpleKioskManager, "purpleKioskManager");
        Intrinsics.checkParameterIsNotNull(entitlementManager, "entitlementManager");
        Intrinsics.checkParameterIsNotNull(loginMode, "loginMode");
        this.kioskConfigurationManager = kioskConfigurationManager;
        this.appResourcesManager = appResourcesManager;
        this.metadataManager = metadataManager;
        this.purpleKioskManager = purpleKioskManager;
        this.entitlementManager = entitlementManager;
        this.loginMode = loginMode;
        this.mutableViewState = new MutableLiveData<ViewState>() {
            // The login page is loaded once the state gets observed while still idle.
            @Override
            protected void onActive() {
                if (Intrinsics.areEqual((ViewState) getValue(), ViewState.Idle.INSTANCE)) {
                    HtmlEntitlementLoginFragmentViewModel.this.loadHtml();
                }
            }
        };
        this.mutableViewState.setValue(ViewState.Idle.INSTANCE);
        this.mutableEventLiveData = new SingleLiveEvent<>();
        this.subscriptions = new CompositeDisposable();
        this.metadataManager.registerMetadataProvider((MetadataManager.MetadataProvider) this);
        Flowable loadingState = this.entitlementManager.observeLoginState().map(LoginStateBusyMapper.INSTANCE).distinctUntilChanged().toFlowable(BackpressureStrategy.LATEST).observeOn(Schedulers.io());
        Intrinsics.checkExpressionValueIsNotNull(loadingState, "entitlementManager.login\u2026bserveOn(Schedulers.io())");
        this.loadingState = loadingState;
        this.viewState = this.mutableViewState;
        this.events = this.mutableEventLiveData;
    }

    @Override
    protected void onCleared() {
        this.subscriptions.dispose();
        this.metadataManager.unregisterMetadataProvider((MetadataManager.MetadataProvider) this);
        super.onCleared();
    }

    public final Flowable<Boolean> getLoadingState() {
        return this.loadingState;
    }

    public final LiveData<ViewState> getViewState() {
        return this.viewState;
    }

    public final LiveData<Event> getEvents() {
        return this.events;
    }

    public final void closeRequested() {
        boolean forcedLoginEnabled = this.kioskConfigurationManager.isEntitlementAppStartForcedLoginEnabled();
        switch (this.loginMode) {
            case APP_START_LOGIN:
                if (!forcedLoginEnabled) {
                    this.mutableEventLiveData.setValue(Event.ContinueToKioskEvent.INSTANCE);
                    return;
                }
                return;
            case RELOGIN:
                if (!forcedLoginEnabled) {
                    this.purpleKioskManager.sync().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                        @Override
                        public final void run() {
                            HtmlEntitlementLoginFragmentViewModel.this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable e) {
                            HtmlEntitlementLoginFragmentViewModel.Companion.getLogger().warn(new HtmlEntitlementLoginFragmentViewModelEClosure(e));
                            HtmlEntitlementLoginFragmentViewModel.this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                        }
                    });
                    return;
                }
                return;
            case NORMAL:
                this.mutableEventLiveData.setValue(Event.CloseEvent.INSTANCE);
                return;
            default:
                return;
        }
    }

    private final void loadHtml() {
        Disposable disposable = getLoginUrl().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public final void accept(String url) {
                HtmlEntitlementLoginFragmentViewModel.Companion.getLogger().debug(new HtmlEntitlementLoginFragmentViewModelFClosure(url));
                MutableLiveData<ViewState> mutableViewState = HtmlEntitlementLoginFragmentViewModel.this.mutableViewState;
                Intrinsics.checkExpressionValueIsNotNull(url, "url");
                mutableViewState.setValue(new ViewState.Loaded(url));
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                HtmlEntitlementLoginFragmentViewModel.Companion.getLogger().warn(new HtmlEntitlementLoginFragmentViewModelGClosure(throwable));
                MutableLiveData<ViewState> mutableViewState = HtmlEntitlementLoginFragmentViewModel.this.mutableViewState;
                Intrinsics.checkExpressionValueIsNotNull(throwable, "throwable");
                mutableViewState.setValue(new ViewState.Error(throwable));
            }
        });
        Intrinsics.checkExpressionValueIsNotNull(disposable, "getLoginUrl()\n          \u2026wable)\n                })");
        DisposableKt.plusAssign(this.subscriptions, disposable);
    }

    // Emits the first of: the usable configured login URL, the URL resolved from the app resources, about:blank.
    private final Observable<String> getLoginUrl() {
        Observable urls = Observable.just(this.kioskConfigurationManager.getEntitlementCustomUiLoginUrl());
        Intrinsics.checkExpressionValueIsNotNull(urls, "Observable.just<String>(\u2026itlementCustomUiLoginUrl)");
        Observable loginWebUrls = urls.filter(EmptyUrlFilter.INSTANCE).filter(new ReadyPredicate(this.kioskConfigurationManager));
        Observable dynamicUrls = urls.flatMap(new DynamicResourceMapper(this.appResourcesManager)).map(OptionalMapper.INSTANCE);
        Observable aboutBlankUrl = Observable.just(PAGE_ABOUT_BLANK);
        Intrinsics.checkExpressionValueIsNotNull(aboutBlankUrl, "Observable.just<String>(PAGE_ABOUT_BLANK)");
        Observable take = loginWebUrls.concatWith(dynamicUrls).concatWith(aboutBlankUrl).take(1L);
        Intrinsics.checkExpressionValueIsNotNull(take, "loginWebUrlObservable.co\u2026nkUrlObservable).take(1L)");
        return take;
    }

    @Override
    public Map<String, String> getAllMetadataKeyValues() {
        return MapsKt.mapOf(TuplesKt.to(METADATA_ENTITLEMENT_LOGIN_MODE, this.loginMode == LoginMode.RELOGIN ? "relogin" : "login"));
    }

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u001e\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b6\u0018\u00002\u00020\u0001:\u0004\u0003\u0004\u0005\u0006B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u0082\u0001\u0004\u0007\b\t\n\u00a8\u0006\u000b", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
            "", "()V", "Error", "Idle", "Loaded", "Loading",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Idle;",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Loading;",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Loaded;",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Error;",
            "app-purple_release"})
    public static abstract class ViewState {

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Idle;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
                "()V", "app-purple_release"})
        public static final class Idle extends ViewState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
                super();
            }
        }

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Loading;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
                "()V", "app-purple_release"})
        public static final class Loading extends ViewState {
            public static final Loading INSTANCE = new Loading();

            private Loading() {
                super();
            }
        }

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0&\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000e\n\u0002\b\u0006\n\u0002\u0010\u000b\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\u0002\b\u0002\b\u0086\b\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\t\u0010\u0007\u001a\u00020\u0003H\u00c6\u0003J\u0013\u0010\b\u001a\u00020\u00002\b\b\u0002\u0010\u0002\u001a\u00020\u0003H\u00c6\u0001J\u0013\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u00d6\u0003J\t\u0010\r\u001a\u00020\u000eH\u00d6\u0001J\t\u0010\u000f\u001a\u00020\u0003H\u00d6\u0001R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0010", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Loaded;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
                "url", "", "(Ljava/lang/String;)V", "getUrl", "()Ljava/lang/String;", "component1", "copy", "equals",
                "", "other", "", "hashCode", "", "toString", "app-purple_release"})
        public static final class Loaded extends ViewState {
            private final String url;

            @Override
            public String toString() {
                return "Loaded(url=" + this.url + ")";
            }

            @Override
            public int hashCode() {
                String str = this.url;
                return str != null ? str.hashCode() : 0;
            }

            @Override
            public boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Loaded) && Intrinsics.areEqual((Object) this.url, (Object) ((Loaded) obj).url);
                } else {
                    return true;
                }
            }

            public Loaded(String url) {
                super();
                Intrinsics.checkParameterIsNotNull(url, "url");
                this.url = url;
            }

            public final String getUrl() {
                return this.url;
            }
        }

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0*\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u0003\n\u0002\b\u0006\n\u0002\u0010\u000b\n\0\n\u0002\u0010\0\n\0\n\u0002\u0010\b\n\0\n\u0002\u0010\u000e\n\0\b\u0086\b\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\t\u0010\u0007\u001a\u00020\u0003H\u00c6\u0003J\u0013\u0010\b\u001a\u00020\u00002\b\b\u0002\u0010\u0002\u001a\u00020\u0003H\u00c6\u0001J\u0013\u0010\t\u001a\u00020\n2\b\u0010\u000b\u001a\u0004\u0018\u00010\fH\u00d6\u0003J\t\u0010\r\u001a\u00020\u000eH\u00d6\u0001J\t\u0010\u000f\u001a\u00020\u0010H\u00d6\u0001R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006\u00a8\u0006\u0011", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState$Error;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$ViewState;",
                "error", "", "(Ljava/lang/Throwable;)V", "getError", "()Ljava/lang/Throwable;", "component1", "copy",
                "equals", "", "other", "", "hashCode", "", "toString", "", "app-purple_release"})
        public static final class Error extends ViewState {
            private final Throwable error;

            @Override
            public String toString() {
                return "Error(error=" + this.error + ")";
            }

            @Override
            public int hashCode() {
                Throwable th = this.error;
                return th != null ? th.hashCode() : 0;
            }

            @Override
            public boolean equals(Object obj) {
                if (this != obj) {
                    return (obj instanceof Error) && Intrinsics.areEqual(this.error, ((Error) obj).error);
                } else {
                    return true;
                }
            }

            public Error(Throwable th) {
                super();
                Intrinsics.checkParameterIsNotNull(th, "error");
                this.error = th;
            }

            public final Throwable getError() {
                return this.error;
            }
        }

        private ViewState() {
        }
    }

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0016\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\b6\u0018\u00002\u00020\u0001:\u0002\u0003\u0004B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u0082\u0001\u0002\u0005\u0006\u00a8\u0006\u0007", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event;",
            "", "()V", "CloseEvent", "ContinueToKioskEvent",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event$CloseEvent;",
            "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event$ContinueToKioskEvent;",
            "app-purple_release"})
    public static abstract class Event {

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event$CloseEvent;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event;",
                "()V", "app-purple_release"})
        public static final class CloseEvent extends Event {
            public static final CloseEvent INSTANCE = new CloseEvent();

            private CloseEvent() {
                super();
            }
        }

        @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0003", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event$ContinueToKioskEvent;",
                "Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Event;",
                "()V", "app-purple_release"})
        public static final class ContinueToKioskEvent extends Event {
            public static final ContinueToKioskEvent INSTANCE = new ContinueToKioskEvent();

            private ContinueToKioskEvent() {
                super();
            }
        }

        private Event() {
        }
    }

    @kotlin.Metadata(mv = {1, 1, 13}, d1 = "\0\u0014\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0004\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0004X\u0082T\u00a2\u0006\u0002\n\0\u00a8\u0006\b", d2 = {"Lcom/raltalor/purple/android/kiosk/purple/entitlement/HtmlEntitlementLoginFragmentViewModel$Companion;",
            "Lmu/KLogging;", "()V", "LOGIN_MODE_NORMAL", "", "LOGIN_MODE_RELOGIN", "METADATA_ENTITLEMENT_LOGIN_MODE",
            "PAGE_ABOUT_BLANK", "app-purple_release"})
    public static final class Companion extends mu.KLogging {
        private Companion() {
            super();
        }
    }
}
