/*
 * Writes dependencies into fields of a KioskSearchFragment, one static method per field. Each
 * method assigns the given value directly with no checks, so a null argument leaves a null field.
 * The instance only holds nine providers passed to its constructor; the static methods neither
 * read them nor need an instance. Parameter names differ from the target fields: for example,
 * analytics is an IssueStorage stored in issueContentManager.
 */
package com.raltalor.purple.android.kiosk.purple.search;

import android.arch.lifecycle.ViewModelProvider;

import com.raltalor.purple.android.app.menu.AppMenuManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

import javax.inject.Provider;

public final class SearchFragmentMembersInjector {
    private final Provider<de.psdev.asyncotto.EventBus> eventBus;
    private final Provider<ViewModelProvider.Factory> viewModelFactory;
    private final Provider<KioskManagerImpl> settings;
    private final Provider<IssueStorage> analytics;
    private final Provider<KioskApplication> downloadManager;
    private final Provider<StoreManager> kioskConfig;
    private final Provider<KioskFragmentFactory> userManager;
    private final Provider<AppMenuManager> appMenuManager;
    private final Provider<KioskAppConfig> appConfig;

    /**
     * The nine providers are stored in parameter order, and several names do not match their
     * types; for example, downloadManager supplies a KioskApplication.
     */
    public SearchFragmentMembersInjector(Provider<de.psdev.asyncotto.EventBus> eventBus, Provider<ViewModelProvider.Factory> viewModelFactory, Provider<KioskManagerImpl> settings, Provider<IssueStorage> analytics, Provider<KioskApplication> downloadManager, Provider<StoreManager> kioskConfig, Provider<KioskFragmentFactory> userManager, Provider<AppMenuManager> appMenuManager, Provider<KioskAppConfig> appConfig) {
        this.eventBus = eventBus;
        this.viewModelFactory = viewModelFactory;
        this.settings = settings;
        this.analytics = analytics;
        this.downloadManager = downloadManager;
        this.kioskConfig = kioskConfig;
        this.userManager = userManager;
        this.appMenuManager = appMenuManager;
        this.appConfig = appConfig;
    }

    /**
     * The fragment fields must be visible from this package, since they are assigned directly
     * rather than through setters.
     */
    public static void injectSettings(KioskSearchFragment instance, KioskManagerImpl settings) {
        instance.kioskManager = settings;
    }

    public static void injectAnalytics(KioskSearchFragment instance, IssueStorage analytics) {
        instance.issueContentManager = analytics;
    }

    public static void injectDownloadManager(KioskSearchFragment instance, KioskApplication downloadManager) {
        instance.kioskContext = downloadManager;
    }

    public static void injectKioskConfig(KioskSearchFragment instance, StoreManager kioskConfig) {
        instance.kioskPurchasesManager = kioskConfig;
    }

    public static void injectUserManager(KioskSearchFragment instance, KioskFragmentFactory userManager) {
        instance.kioskFragmentFactory = userManager;
    }

    public static void injectAppMenuManager(KioskSearchFragment instance, AppMenuManager appMenuManager) {
        instance.appMenuManager = appMenuManager;
    }

    /**
     * appConfig ends up in kioskConfigurationManager, while the parameter named kioskConfig is a
     * StoreManager that is written to kioskPurchasesManager.
     */
    public static void injectAppConfig(KioskSearchFragment instance, KioskAppConfig appConfig) {
        instance.kioskConfigurationManager = appConfig;
    }
}
