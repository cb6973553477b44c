/*
 * Implements Dagger's Factory to build a KioskManagerImpl from eighteen providers. create stores
 * the providers in a new factory. get and createPresenter delegate to the static provideInstance,
 * which calls get once on each provider and passes the results to the KioskManagerImpl constructor
 * in a fixed order. Every call therefore builds a new KioskManagerImpl and asks each provider
 * again, so whether dependencies are shared depends on how each provider is scoped. Factory is
 * used as a raw type, so get returns Object and callers must cast.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.bookmarks.BookmarkManager;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleService;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PurpleKioskPresenterFactory implements Factory {

	/**
	 * There is one provider per KioskManagerImpl constructor parameter, declared in the order in
	 * which provideInstance reads them. The constructor, create, createPresenter and
	 * provideInstance all list them in that same order.
	 */
	private final Provider<Application> applicationProvider;

	private final Provider<KioskApplication> kioskApplicationProvider;

	private final Provider<MenuManager> menuManagerProvider;

	private final Provider<IssueStorage> issueStorageProvider;

	private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

	private final Provider<AppComponent> appComponentProvider;

	private final Provider<KioskAPI> kioskApiProvider;

	private final Provider<KioskSynchronizer> kioskSynchronizerProvider;

	private final Provider<StoreManager> storeManagerProvider;

	private final Provider<PersistentDataService> persistentDataServiceProvider;

	private final Provider<KioskAppConfig> kioskAppConfigProvider;

	private final Provider<EntitlementManager> entitlementManagerProvider;

	private final Provider<ActionUrlManager> actionUrlManagerProvider;

	private final Provider<BookmarkManager> bookmarkManagerProvider;

	private final Provider<KioskFragmentFactory> kioskFragmentFactoryProvider;

	private final Provider<KioskStore> kioskStoreProvider;

	private final Provider<CategoriesManager> categoriesManagerProvider;

	private final Provider<AppLifecycleService> appLifecycleServiceProvider;

	/**
	 * Only stores the providers; no provider's get runs until get or createPresenter is called.
	 */
	public PurpleKioskPresenterFactory(final Provider<Application> applicationProvider, final Provider<KioskApplication> kioskApplicationProvider, final Provider<MenuManager> menuManagerProvider, final Provider<IssueStorage> issueStorageProvider, final Provider<ConnectivityMonitor> connectivityMonitorProvider, final Provider<AppComponent> appComponentProvider, final Provider<KioskAPI> kioskApiProvider, final Provider<KioskSynchronizer> kioskSynchronizerProvider, final Provider<StoreManager> storeManagerProvider, final Provider<PersistentDataService> persistentDataServiceProvider, final Provider<KioskAppConfig> kioskAppConfigProvider, final Provider<EntitlementManager> entitlementManagerProvider, final Provider<ActionUrlManager> actionUrlManagerProvider, final Provider<BookmarkManager> bookmarkManagerProvider, final Provider<KioskFragmentFactory> kioskFragmentFactoryProvider, final Provider<KioskStore> kioskStoreProvider, final Provider<CategoriesManager> categoriesManagerProvider, final Provider<AppLifecycleService> appLifecycleServiceProvider) {
		this.applicationProvider = applicationProvider;
		this.kioskApplicationProvider = kioskApplicationProvider;
		this.menuManagerProvider = menuManagerProvider;
		this.issueStorageProvider = issueStorageProvider;
		this.connectivityMonitorProvider = connectivityMonitorProvider;
		this.appComponentProvider = appComponentProvider;
		this.kioskApiProvider = kioskApiProvider;
		this.kioskSynchronizerProvider = kioskSynchronizerProvider;
		this.storeManagerProvider = storeManagerProvider;
		this.persistentDataServiceProvider = persistentDataServiceProvider;
		this.kioskAppConfigProvider = kioskAppConfigProvider;
		this.entitlementManagerProvider = entitlementManagerProvider;
		this.actionUrlManagerProvider = actionUrlManagerProvider;
		this.bookmarkManagerProvider = bookmarkManagerProvider;
		this.kioskFragmentFactoryProvider = kioskFragmentFactoryProvider;
		this.kioskStoreProvider = kioskStoreProvider;
		this.categoriesManagerProvider = categoriesManagerProvider;
		this.appLifecycleServiceProvider = appLifecycleServiceProvider;
	}

	/**
	 * Forwards the stored providers in parameter order. Swapping two of them compiles only when
	 * their types match, and then silently hands the wrong dependency to KioskManagerImpl.
	 */
	public KioskManagerImpl createPresenter() {
		return provideInstance(this.applicationProvider, this.kioskApplicationProvider, this.menuManagerProvider, this.issueStorageProvider, this.connectivityMonitorProvider, this.appComponentProvider, this.kioskApiProvider, this.kioskSynchronizerProvider, this.storeManagerProvider, this.persistentDataServiceProvider, this.kioskAppConfigProvider, this.entitlementManagerProvider, this.actionUrlManagerProvider, this.bookmarkManagerProvider, this.kioskFragmentFactoryProvider, this.kioskStoreProvider, this.categoriesManagerProvider, this.appLifecycleServiceProvider);
	}

	/**
	 * Java evaluates the arguments left to right, so the Application provider is asked first and
	 * the AppLifecycleService provider last. If any get throws, the exception propagates and no
	 * KioskManagerImpl is built. A null provider fails here with NullPointerException, not in
	 * create.
	 */
	public static KioskManagerImpl provideInstance(final Provider<Application> applicationProvider, final Provider<KioskApplication> kioskApplicationProvider, final Provider<MenuManager> menuManagerProvider, final Provider<IssueStorage> issueStorageProvider, final Provider<ConnectivityMonitor> connectivityMonitorProvider, final Provider<AppComponent> appComponentProvider, final Provider<KioskAPI> kioskApiProvider, final Provider<KioskSynchronizer> kioskSynchronizerProvider, final Provider<StoreManager> storeManagerProvider, final Provider<PersistentDataService> persistentDataServiceProvider, final Provider<KioskAppConfig> kioskAppConfigProvider, final Provider<EntitlementManager> entitlementManagerProvider, final Provider<ActionUrlManager> actionUrlManagerProvider, final Provider<BookmarkManager> bookmarkManagerProvider, final Provider<KioskFragmentFactory> kioskFragmentFactoryProvider, final Provider<KioskStore> kioskStoreProvider, final Provider<CategoriesManager> categoriesManagerProvider, final Provider<AppLifecycleService> appLifecycleServiceProvider) {
		return new KioskManagerImpl(applicationProvider.get(), kioskApplicationProvider.get(), menuManagerProvider.get(), issueStorageProvider.get(), connectivityMonitorProvider.get(), appComponentProvider.get(), kioskApiProvider.get(), kioskSynchronizerProvider.get(), storeManagerProvider.get(), persistentDataServiceProvider.get(), kioskAppConfigProvider.get(), entitlementManagerProvider.get(), actionUrlManagerProvider.get(), bookmarkManagerProvider.get(), kioskFragmentFactoryProvider.get(), kioskStoreProvider.get(), categoriesManagerProvider.get(), appLifecycleServiceProvider.get());
	}

	/**
	 * Returns a new factory holding the given providers, with no checks on them.
	 */
	public static PurpleKioskPresenterFactory create(final Provider<Application> applicationProvider, final Provider<KioskApplication> kioskApplicationProvider, final Provider<MenuManager> menuManagerProvider, final Provider<IssueStorage> issueStorageProvider, final Provider<ConnectivityMonitor> connectivityMonitorProvider, final Provider<AppComponent> appComponentProvider, final Provider<KioskAPI> kioskApiProvider, final Provider<KioskSynchronizer> kioskSynchronizerProvider, final Provider<StoreManager> storeManagerProvider, final Provider<PersistentDataService> persistentDataServiceProvider, final Provider<KioskAppConfig> kioskAppConfigProvider, final Provider<EntitlementManager> entitlementManagerProvider, final Provider<ActionUrlManager> actionUrlManagerProvider, final Provider<BookmarkManager> bookmarkManagerProvider, final Provider<KioskFragmentFactory> kioskFragmentFactoryProvider, final Provider<KioskStore> kioskStoreProvider, final Provider<CategoriesManager> categoriesManagerProvider, final Provider<AppLifecycleService> appLifecycleServiceProvider) {
		return new PurpleKioskPresenterFactory(applicationProvider, kioskApplicationProvider, menuManagerProvider, issueStorageProvider, connectivityMonitorProvider, appComponentProvider, kioskApiProvider, kioskSynchronizerProvider, storeManagerProvider, persistentDataServiceProvider, kioskAppConfigProvider, entitlementManagerProvider, actionUrlManagerProvider, bookmarkManagerProvider, kioskFragmentFactoryProvider, kioskStoreProvider, categoriesManagerProvider, appLifecycleServiceProvider);
	}

	/**
	 * Each call yields a fresh KioskManagerImpl, since createPresenter keeps no cached instance.
	 */
	@Override
	public Object get() {
		return createPresenter();
	}
}
