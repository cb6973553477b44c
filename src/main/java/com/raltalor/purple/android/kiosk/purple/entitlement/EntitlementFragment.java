/*
 * Screen fragment that inflates the entitlement layout and gives the base fragment a presenter
 * taken from an injected provider. The provider field is filled during injection, so
 * performInjection must have run before createPresenter is called.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.g.Presenter;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;

import javax.inject.Provider;

public class EntitlementFragment extends BaseEntitlementFragment implements EntitlementFragmentView {

    Provider<EntitlementPresenter> presenterProvider;

    /**
     * The arguments are an empty bundle, so the fragment carries no start parameters.
     */
    public static EntitlementFragment newInstance() {
        EntitlementFragment fragment = new EntitlementFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EntitlementFragment() {
        super(true);
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        super.performInjection(component);
        component.inject(this);
    }

    /**
     * Each call asks the provider again, so whether the same presenter comes back depends on how
     * the provider is bound.
     */
    public EntitlementPresenter getEntitlementPresenter() {
        return presenterProvider.get();
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_entitlement, container, false);
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // Returns null, so no action bar configuration is supplied for this screen.
        return null;
    }

    @Override
    public Presenter createPresenter() {
        return getEntitlementPresenter();
    }
}
