/*
 * Base fragment for the kiosk screens that builds a per-activity dependency component when it is
 * attached and hands it to the subclass through setKioskComponent. It then registers itself with
 * the connectivity monitor for its whole created lifetime. Connect and disconnect events are
 * routed to two hooks that do nothing here, which subclasses override. The order matters: the
 * component must exist before onCreate, because onCreate already uses connectivityMonitor.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.AppComponent;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityMonitor;
import com.raltalor.purple.android.commons.connectivity.NetworkType;
import com.raltalor.purple.android.commons.persistence.PersistentDataService;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskActivity;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

/**
 * The protected fields are meant to be filled through the component passed to setKioskComponent;
 * nothing in this class assigns them.
 */
public abstract class BasePurpleKioskFragment extends KioskFragment implements ConnectivityListener, HasPurpleKioskActivityComponent {

    protected PersistentDataService preferences;

    protected SettingsManager activityHelper;

    protected KioskAppConfig configProvider;

    protected ConnectivityMonitor connectivityMonitor;

    protected MenuManager menuProvider;

    protected ActionUrlManager actionUrlManager;

    protected StoreManager kioskHelper;

    protected AppComponent sessionStore;

    protected EntitlementManager entitlementManager;

    protected MetadataManager appFeatures;

    protected IssueStorage kioskManager;

    protected KioskManagerImpl listenerRegistry;

    protected PurpleKioskContextActivityComponent kioskComponent;

    /**
     * The component is resolved before super.onAttach, so a subclass's injected dependencies are
     * in place before any later lifecycle call, including this class's onCreate.
     */
    @Override
    public void onAttach(Context context) {
        resolveComponent(context);
        super.onAttach(context);
    }

    /**
     * The component is built only when the context is a KioskActivity whose application provides a
     * context component; otherwise kioskComponent stays null and setKioskComponent is never
     * called.
     */
    protected void resolveComponent(Context context) {
        if (context instanceof KioskActivity) {
            KioskActivity activity = (KioskActivity) context;
            KioskApplication application = activity.getKioskApplication();
            if (application instanceof HasPurpleKioskContextComponent) {
                final FragmentActivity fragmentActivity = getActivity();
                kioskComponent = ((HasPurpleKioskContextComponent) application).getContextComponent()
                    .activityComponentBuilder()
                    .activity(fragmentActivity)
                    .kioskModule(new KioskModule(fragmentActivity, getChildFragmentManager()))
                    .build();

                // The subclass decides what to do with the component, usually injecting itself, so
                // the base stays independent of the concrete fragment type.
                setKioskComponent(kioskComponent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration in onCreate pairs with unregistration in onDestroy, so the listener
        // outlives view recreation but not the fragment.
        connectivityMonitor.registerConnectivityListener(this);
    }

    @Override
    public void onDestroy() {
        connectivityMonitor.unregisterConnectivityListener(this);
        super.onDestroy();
    }

    abstract void setKioskComponent(PurpleKioskContextActivityComponent component);

    /**
     * A connection event carries the new network type and goes to onNetworkTypeChanged. A
     * disconnection goes to onStateChanged. Both are no-op hooks by default.
     */
    @Override
    public void onNetworkConnected(NetworkType networkType) {
        onNetworkTypeChanged(networkType);
    }

    @Override
    public void onNetworkDisconnected() {
        onStateChanged();
    }

    public void onStateChanged() {
        // do nothing by default
    }

    public void onNetworkTypeChanged(NetworkType networkType) {
        // do nothing by default
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent(){
        // Returns null when resolveComponent found no suitable activity or application.
        return kioskComponent;
    }
}
