/*
 * Concrete entitlement presenter for the fragment view. It passes its nine dependencies straight
 * to the base presenter and changes only how the UI reacts to login-state changes.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskFragmentFactory;

public class EntitlementPresenter extends AbstractEntitlementPresenter<EntitlementFragmentView> {

    public EntitlementPresenter(
            KioskAppConfig settings,
            EntitlementManager entitlementManager,
            StoreManager listenerRegistry,
            KioskManager kioskManager,
            ConnectivityMonitor connectivityMonitor,
            IssueStorage kioskConfig,
            KioskApplication actionRouter,
            KioskFragmentFactory analytics,
            KioskEventBus eventBus) {
        super(settings, entitlementManager, listenerRegistry, kioskManager, connectivityMonitor, kioskConfig, actionRouter, analytics, eventBus);
    }

    @Override
    protected void updateUiForLoginState(final EntitlementManager.LoginState loginState) {
        // The base binding runs first, so the settings below have the last word over the view.
        super.updateUiForLoginState(loginState);
        if (view != null) {
            // With the config feature enabled, the base login() goes through the action URL
            // instead. The view's own login and register controls are therefore turned off in
            // every login state.
            if (settings.isConfigFeatureEnabled()) {
                view.setLoginEnabled(false);
                view.setRegisterEnabled(false);
            }
        }
    }
}
