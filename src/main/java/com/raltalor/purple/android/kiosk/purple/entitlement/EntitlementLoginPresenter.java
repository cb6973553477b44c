package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;

/**
 * The presenter of the login screen ({@link KioskEntitlementLoginFragment}): the login form of
 * {@link EntitlementPresenter} (the entitlement screens address their presenter as that) for one {@link LoginMode}.
 * A login shown at the app start continues to the kiosk's home once the user is logged in.
 */
public class EntitlementLoginPresenter extends EntitlementPresenter {

    private final LoginMode loginMode;

    public EntitlementLoginPresenter(
            KioskAppConfig settings,
            EntitlementManager entitlementManager,
            StoreManager listenerRegistry,
            KioskManager kioskManager,
            ConnectivityMonitor connectivityMonitor,
            IssueStorage kioskConfig,
            KioskApplication actionRouter,
            KioskFragmentFactory analytics,
            KioskEventBus eventBus,
            LoginMode loginMode) {
        super(settings, entitlementManager, listenerRegistry, kioskManager, connectivityMonitor, kioskConfig, actionRouter, analytics, eventBus);
        this.loginMode = loginMode;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    @Override
    protected void onLoggedIn() {
        super.onLoggedIn();
        if (loginMode == LoginMode.APP_START_LOGIN && actionRouter != null && analytics != null) {
            actionRouter.openFragment(analytics.createHomeFragment());
        }
    }
}
