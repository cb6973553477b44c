package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;
import com.raltalor.purple.android.kiosk.purple.KioskManagerImpl;

/**
 * The module of a login screen ({@link com.raltalor.purple.android.kiosk.purple.KioskEntitlementLoginFragmentComponent}):
 * it carries the screen's {@link LoginMode} and makes its presenter ({@link EntitlementProviderFactory} provides it).
 */
public class KioskEntitlementModule {

    private final LoginMode loginMode;

    public KioskEntitlementModule(LoginMode loginMode) {
        this.loginMode = loginMode;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    public EntitlementLoginPresenter createPresenter(KioskAppConfig settings, EntitlementManager entitlementManager,
                                                     StoreManager storeManager, KioskManagerImpl kioskManager,
                                                     ConnectivityMonitor connectivityMonitor, IssueStorage issueStorage,
                                                     KioskApplication kioskContext, KioskFragmentFactory fragmentFactory,
                                                     KioskEventBus eventBus) {
        return new EntitlementLoginPresenter(settings, entitlementManager, storeManager, kioskManager,
                connectivityMonitor, issueStorage, kioskContext, fragmentFactory, eventBus, loginMode);
    }
}
