/*
 * Hosts the payment options for subscriptions as a child fragment inside a native layout.
 * onActivityCreated adds a KioskPaymentOptionsFragment to the payment-options container only on a
 * fresh start. onStart removes the subscriptions menu entry when a menu is present. onResume posts
 * ManageSubscriptionsShownEvent on the kiosk event bus whenever one exists. All of these reach the
 * kiosk through mKioskContext, which performInjection fills and every later callback relies on.
 */
package com.raltalor.purple.android.kiosk.purple.subscriptions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.ui.FragmentTransactions;
import com.raltalor.purple.android.kiosk.KioskContext;
import com.raltalor.purple.android.kiosk.KioskEventBus;
import com.raltalor.purple.android.kiosk.purple.KioskPaymentOptionsFragment;
import com.raltalor.purple.android.kiosk.purple.KioskBaseFragment;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.events.kiosk.subscriptions.ManageSubscriptionsShownEvent;

import javax.inject.Inject;

/**
 * Subclass of {@link KioskBaseFragment} which hosts the payment options for subscriptions.
 */
public class ManageSubscriptionsFragment extends KioskBaseFragment {

    /**
     * Package-private so that ManageSubscriptionsFragmentMembersInjector can set it.
     */
    @Inject
    KioskContext mKioskContext;

    /**
     * Create a new instance of {@link ManageSubscriptionsFragment}.
     *
     * @return the new instance of {@link ManageSubscriptionsFragment}.
     */
    public static ManageSubscriptionsFragment newInstance() {
        ManageSubscriptionsFragment fragment = new ManageSubscriptionsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected void performInjection(final PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the host ask this fragment to take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    protected View onCustomCreateView(final LayoutInflater inflater, final ViewGroup container,
                                      final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_manage_subscriptions, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final FragmentManager fragmentManager = getChildFragmentManager();
        final Fragment fragment = fragmentManager.findFragmentById(AppResources.ViewIds.container_payment_options);
        // After a restore the child fragment manager brings back the earlier child itself, so
        // adding it again would put a second copy in the container; the null check guards the same
        // case.
        if (savedInstanceState == null && fragment == null) {
            FragmentTransactions.replaceFragment(fragmentManager, AppResources.ViewIds.container_payment_options, KioskPaymentOptionsFragment.create(), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // getMenu may return null, in which case the menu entry is left alone.
        final MenuManager menuManager = mKioskContext.getMenu();
        if (menuManager != null) {
            //Removing the subscriptions menu entry
            menuManager.removeItem("purple://kiosk/subscriptions/open");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The event is posted on every resume, including a return from the background, but not
        // when getKiosk returns null.
        KioskEventBus kiosk = mKioskContext.getKiosk();
        if (kiosk != null) {
            kiosk.post(new ManageSubscriptionsShownEvent());
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        return new ActionBarConfig(true, false, false, getString(AppResources.StringResources.subscriptions), false, false, true, false);
    }

}
