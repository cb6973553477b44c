package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.kiosk.purple.DynamicResourceMapper;
import com.raltalor.purple.android.kiosk.purple.EmptyUrlFilter;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.OptionalMapper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The view model of {@link HtmlManageSubscriptionsFragment}: finds the web page that manages the subscriptions
 * ({@code kiosk_subscription_custom_ui_url}: a web URL, or a {@code resource://dynamic/NAME} resource of the app that
 * is downloaded first) and hands it to the fragment as {@link ViewState.Loaded}. Without a page, or when the custom
 * subscription UI is off, the state is {@link ViewState.Error} and the fragment closes.
 */
public final class HtmlManageSubscriptionsFragmentViewModel extends ViewModel {

    private static final String DYNAMIC_RESOURCE_PREFIX = "resource://dynamic/";

    private final KioskAppConfig kioskConfigurationManager;

    private final FontManager appResourcesManager;

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    private final MutableLiveData<ViewState> mutableViewState;

    public HtmlManageSubscriptionsFragmentViewModel(KioskAppConfig kioskConfigurationManager,
            FontManager appResourcesManager) {
        this.kioskConfigurationManager = kioskConfigurationManager;
        this.appResourcesManager = appResourcesManager;
        this.mutableViewState = new MutableLiveData<ViewState>() {
            // The page is looked up once the state gets observed while still idle.
            @Override
            protected void onActive() {
                if (getValue() == ViewState.Idle.INSTANCE) {
                    loadHtml();
                }
            }
        };
        this.mutableViewState.setValue(ViewState.Idle.INSTANCE);
    }

    public LiveData<ViewState> getViewState() {
        return mutableViewState;
    }

    @Override
    protected void onCleared() {
        subscriptions.dispose();
        super.onCleared();
    }

    private void loadHtml() {
        mutableViewState.setValue(ViewState.Loading.INSTANCE);
        subscriptions.add(getSubscriptionsUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> mutableViewState.setValue(new ViewState.Loaded(url)),
                        error -> mutableViewState.setValue(new ViewState.Error(error))));
    }

    // The configured web page, else the dynamic resource it names (downloaded), else an error.
    private Observable<String> getSubscriptionsUrl() {
        if (!kioskConfigurationManager.isSubscriptionCustomUiEnabled()) {
            return Observable.error(new IllegalStateException("The custom subscription UI is not enabled"));
        }
        Observable<String> urls = Observable.just(kioskConfigurationManager.getSubscriptionCustomUiUrl() == null
                ? "" : kioskConfigurationManager.getSubscriptionCustomUiUrl()).filter(EmptyUrlFilter.INSTANCE);
        DynamicResourceMapper dynamicResources = new DynamicResourceMapper(appResourcesManager);
        Observable<String> dynamicUrls = urls.filter(url -> url.startsWith(DYNAMIC_RESOURCE_PREFIX))
                .flatMap(dynamicResources::loadDynamicResource)
                .map(OptionalMapper.INSTANCE);
        Observable<String> webUrls = urls.filter(url -> !url.startsWith(DYNAMIC_RESOURCE_PREFIX));
        return webUrls.concatWith(dynamicUrls)
                .concatWith(Observable.error(new IllegalStateException("No subscription page is configured")))
                .take(1L);
    }

    /** What the fragment shows. */
    public abstract static class ViewState {

        private ViewState() {
        }

        /** Nothing asked yet. */
        public static final class Idle extends ViewState {
            public static final Idle INSTANCE = new Idle();

            private Idle() {
            }
        }

        /** The page is being looked up (a dynamic resource downloads). */
        public static final class Loading extends ViewState {
            public static final Loading INSTANCE = new Loading();

            private Loading() {
            }
        }

        /** The page to show. */
        public static final class Loaded extends ViewState {
            private final String url;

            public Loaded(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }

            @Override
            public boolean equals(Object other) {
                return other instanceof Loaded && url.equals(((Loaded) other).url);
            }

            @Override
            public int hashCode() {
                return url.hashCode();
            }

            @Override
            public String toString() {
                return "Loaded(url=" + url + ")";
            }
        }

        /** No page: the fragment closes. */
        public static final class Error extends ViewState {
            private final Throwable error;

            public Error(Throwable error) {
                this.error = error;
            }

            public Throwable getError() {
                return error;
            }

            @Override
            public String toString() {
                return "Error(error=" + error + ")";
            }
        }
    }
}
