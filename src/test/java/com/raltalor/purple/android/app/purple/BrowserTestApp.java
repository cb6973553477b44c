package com.raltalor.purple.android.app.purple;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Maybe;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * The application of the in-app browser's tests: {@link ScreensTestApp}'s start services, and an activity component
 * that injects the browser activity and fragment with the app's connectivity monitor and a kiosk whose downloaded
 * issues are the folders a test hands {@link #addIssueFolder(String, File)}.
 */
public class BrowserTestApp extends ScreensTestApp {

    private final Map<String, File> issueFolders = new HashMap<>();

    public BrowserKiosk browserKiosk;

    /** The menu entries the screens took out of the app menu (their own action urls). */
    public final java.util.List<String> removedMenuItems = new java.util.ArrayList<>();

    /** The kiosk of the browser tests: its storage has the issue folders the test added. */
    public class BrowserKiosk extends TestKiosk {
        BrowserKiosk() {
            super(BrowserTestApp.this);
        }

        /** None: the pages of the browser tests buy nothing (their storefront bridge gets no store). */
        @Override
        public com.raltalor.purple.android.kiosk.StoreManager getStore() {
            return null;
        }

        @Override
        public IssueStorage getStorage() {
            return (IssueStorage) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{IssueStorage.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getIssueFile")) {
                            return issueFolders.get(((Publication) args[0]).getId());
                        }
                        if (method.getName().startsWith("remove")) {   // a closed page's bridge stops listening
                            return null;
                        }
                        throw new UnsupportedOperationException(method.getName());
                    });
        }

        @Override
        public KioskManager getKioskManager() {
            return (KioskManager) Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{KioskManager.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("getIssueDetails")) {
                            String id = (String) args[0];
                            if (!issueFolders.containsKey(id)) {
                                return Maybe.empty();
                            }
                            Issue issue = new Issue();
                            issue.setId(id);
                            return Maybe.just(issue);
                        }
                        throw new UnsupportedOperationException(method.getName());
                    });
        }
    }

    public void addIssueFolder(String issueId, File folder) {
        issueFolders.put(issueId, folder);
    }

    @Override
    public void connect(KioskBackendServer server) {
        super.connect(server);
        browserKiosk = new BrowserKiosk();
        // the pages' _media interface binds the app's background audio service
        com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService audio = org.robolectric.Robolectric
                .buildService(com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService.class).create().get();
        android.content.ComponentName audioName = new android.content.ComponentName(this,
                com.raltalor.purple.android.app.audio.DefaultBackgroundAudioService.class);
        org.robolectric.Shadows.shadowOf(this).setComponentNameAndServiceForBindService(audioName,
                audio.onBind(new android.content.Intent().setComponent(audioName)));
    }

    private final ActionUrlManager actionUrls = new ActionUrlManager() {
        @Override public void addActionUrlHandler(ActionUrlHandler handler) { }
        @Override public void removeActionUrlHandler(ActionUrlHandler handler) { }
        @Override
        public boolean handleActionUrl(String url, Map<String, String> parameters) {
            handledUrls.add(url);
            return false;
        }
    };

    @Override
    public PurpleApplicationComponent getApplicationComponent() {
        PurpleApplicationComponent base = super.getApplicationComponent();
        return new PurpleApplicationComponent() {
            @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { }
            @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { }
            @Override public PurpleApplication inject(PurpleApplication application) { return application; }
            @Override public AppConfig appConfigurationManager() { return config; }
            @Override public com.raltalor.purple.android.app.tracking.TrackingManager trackingManager() { return null; }
            @Override public com.raltalor.purple.android.presenter.PresenterManager presenterManager() { return presenterManager; }
            @Override public com.raltalor.purple.android.kiosk.KioskContext kioskContext() { return browserKiosk; }
            @Override
            public PurpleActivityComponent.Builder activityComponentBuilder() {
                return new PurpleActivityComponent.Builder() {
                    @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                    @Override public PurpleActivityComponent build() { return browserComponent(); }
                };
            }
        };
    }

    private PurpleActivityComponent browserComponent() {
        return new PurpleActivityComponent() {
            @Override
            public void inject(InAppBrowserActivity target) {
                PurpleBaseActivityInjector.injectStatusManager(target, statusManager);
                PurpleBaseActivityInjector.injectActionUrlManager(target, actionUrls);
                PurpleBaseActivityInjector.injectAppConfigurationManager(target, config);
                PurpleBaseActivityInjector.injectKioskContext(target, browserKiosk);
                InAppBrowserActivityMembersInjector.injectAppStatus(target, actionUrlDelegate);
            }

            @Override
            public void inject(DynamicContentFragment target) {
                DynamicContentFragmentMembersInjector.injectMenu(target, (com.raltalor.purple.android.app.menu.MenuManager)
                        Proxy.newProxyInstance(getClassLoader(),
                                new Class<?>[]{com.raltalor.purple.android.app.menu.MenuManager.class},
                                (proxy, method, args) -> {
                                    if (method.getName().equals("removeItem")) {
                                        removedMenuItems.add((String) args[0]);
                                        return null;
                                    }
                                    throw new UnsupportedOperationException(method.getName());
                                }));
            }

            @Override
            public void inject(BrowserFragment target) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                BrowserFragmentMembersInjector.injectKioskContext(target, browserKiosk);
                BrowserFragmentMembersInjector.injectActionUrlManager(target, actionUrls);
                BrowserFragmentMembersInjector.injectKioskManager(target, browserKiosk.getKioskManager());
                BrowserFragmentMembersInjector.injectConnectivityMonitor(target,
                        new ConnectivityServiceImpl(BrowserTestApp.this, connectivityManager));
            }
        };
    }
}
