package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.tracking.AppTracker;
import com.raltalor.purple.android.commons.network.ApiUrlBuilder;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.commons.persistence.SecurePersistentDataService;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.transaction.KioskStore;

import de.psdev.licensesdialog.model.Notice;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Purple kiosk: the concrete {@link KioskApplication} that the app's kiosk loader creates. It builds the kiosk's
 * component with itself as the kiosk context; the component injects it the first time the kiosk is used (once the app
 * has handed it its providers: menu, action URLs, lifecycle, ...). When the app initializes the kiosk
 * ({@link #onInit()}), the kiosk manager restores the catalog from the database and syncs it when it is older than
 * {@code kiosk_sync_max_age_minutes} (and again when the app resumes).
 */
public class PurpleKioskContext extends KioskApplication implements HasPurpleKioskContextComponent {

    private static final Logger LOG = LoggerFactory.getLogger(PurpleKioskContext.class);

    KioskAppConfig kioskAppConfig;

    EntitlementManager entitlementManager;

    IssueStorage kioskSettings;

    StoreManager storeManager;

    KioskManagerImpl kioskManagerImpl;

    Provider<PersistentDataService> persistentDataServiceProvider;

    KioskFragmentFactory kioskFragmentFactory;

    SecurePersistentDataService securePersistentDataService;

    KioskStore kioskRepository;

    ApiUrlBuilder apiUrlBuilder;

    AppTracker appTracker;

    DownloadState kioskStorageHelper;

    private final KioskComponent component;

    private boolean injected;

    private boolean initialized;

    /**
     * @param application      the app
     * @param componentBuilder the builder of the kiosk's component ({@code KioskComponentImpl.builder()})
     */
    public PurpleKioskContext(Application application, KioskComponent.Builder componentBuilder) {
        super(application);
        this.component = componentBuilder.application(application).kioskContext(this).build();
    }

    @Override
    public KioskComponent getContextComponent() {
        return component;
    }

    /** Has the component inject the kiosk, once. */
    private synchronized void inject() {
        if (!injected) {
            component.inject(this);
            injected = true;
        }
    }

    @Override
    public void onInit() throws ContextualException {
        super.onInit();
        initKiosk();
    }

    @Override
    public synchronized void initKiosk() {
        inject();
        if (!initialized) {
            initialized = true;
            LOG.debug("initKiosk: restoring the kiosk ({})", kioskAppConfig.getBaseUrl());
            kioskManagerImpl.refreshKioskState();
        }
    }

    /** A result for the store (the Play Store's buy flow) goes on to it. */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        getStore().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public EntitlementManager getEntitlementManager() {
        inject();
        return entitlementManager;
    }

    @Override
    public StoreManager getStore() {
        inject();
        return storeManager;
    }

    /** The class of the kiosk's home screen (see {@link KioskFragmentFactory#createHomeFragment()}), if it is a kiosk fragment. */
    @Override
    public Class<? extends KioskFragment> getKioskActivityClass() {
        inject();
        Fragment home = kioskFragmentFactory.createHomeFragment();
        return home instanceof KioskFragment ? ((KioskFragment) home).getClass() : null;
    }

    /** The factory of the kiosk's screens (home, login, publication, purchase, account). */
    public KioskFragmentFactory getFragmentFactory() {
        inject();
        return kioskFragmentFactory;
    }

    /** The kiosk's configuration (its resources, over the app's configuration). */
    public KioskAppConfig getAppConfig() {
        inject();
        return kioskAppConfig;
    }

    @Override
    public KioskManager getKioskManager() {
        inject();
        return kioskManagerImpl;
    }

    @Override
    public IssueStorage getStorage() {
        inject();
        return kioskSettings;
    }

    @Override
    public DownloadState getKioskSettings() {
        inject();
        return kioskStorageHelper;
    }

    @Override
    public AppTracker getHelper() {
        inject();
        return appTracker;
    }

    @Override
    public String getAppId() {
        inject();
        return kioskAppConfig.getAppId();
    }

    /** The kiosk's request parameters (app id, version, platform, device, locale, ...) and its backend, for the support info. */
    @Override
    public Map<String, String> getProperties() {
        inject();
        Map<String, String> properties = new TreeMap<>(apiUrlBuilder.getParameters());
        properties.put("baseUrl", kioskAppConfig.getBaseUrl());
        properties.put("lastSync", String.valueOf(kioskManagerImpl.getLastSyncTime()));
        return properties;
    }

    /** The licences of the libraries the kiosk uses ({@code res/raw/licenses_kiosk.xml}). */
    @Override
    public Collection<Notice> getNotices() {
        return loadNotices(application.getResources(), R.raw.licenses_kiosk);
    }
}
