/*
 * Screen that hosts up to three child fragments for payment: subscriptions and subscription codes
 * always, plus an entitlement fragment when the app config enables entitlement and does not hide
 * it for subscriptions. The children are added in onActivityCreated, after onViewCreated has found
 * the entitlement container. The issue ID given at creation reaches the subscription children
 * through the arguments. onFragmentVisibilityChanged shows or hides the parent layout of a given
 * child fragment.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.android.app.ActionBarConfig;
import com.raltalor.purple.android.app.purple.AppResources;
import com.raltalor.purple.android.commons.view.ViewUtils;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment;

/**
 * A fragment representing the payment options.
 */
public class KioskPaymentOptionsFragment extends KioskBaseFragment implements FragmentVisibilityListener {

    /**
     * Written by the static methods of KioskPaymentOptionsFragmentMembersInjector and read in
     * onActivityCreated, so it must be set before that runs.
     */
    KioskAppConfig viewModel;
    KioskManager kioskManager;
    private static final String ARG_ISSUE_ID = "ARG_ISSUE_ID";

    /**
     * The entitlement container view, found in onViewCreated and shown in onActivityCreated.
     */
    private ViewGroup container;

    public static KioskPaymentOptionsFragment create() {
        // Same as newInstance with a null issue ID.
        return KioskPaymentOptionsFragment.newInstance(null);
    }

    public static KioskPaymentOptionsFragment newInstance(String currentIssueId) {
        KioskPaymentOptionsFragment fragment = new KioskPaymentOptionsFragment();
        Bundle args = new Bundle();
        // The key is left out for a null ID, so getString later returns null and the subscription
        // children receive a null issue ID.
        if (currentIssueId != null) {
            args.putString(ARG_ISSUE_ID, currentIssueId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void performInjection(PurpleKioskContextActivityComponent component) {
        component.inject(this);
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the returned view is not yet added to the
        // container.
        return inflater.inflate(AppResources.LayoutIds.fragment_kiosk_payment_options, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) ViewUtils.findView(view, AppResources.ViewIds.container_entitlement_fragment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment subscriptionsFragment = fragmentManager.findFragmentById(
                AppResources.ViewIds.container_subscriptions_fragment);

        Fragment subscriptionCodesFragment = fragmentManager.
                findFragmentById(AppResources.ViewIds.container_subscription_codes_fragment);

        Fragment entitlementFragment = fragmentManager.
                findFragmentById(AppResources.ViewIds.container_entitlement_fragment);

        boolean isEntitlementFeatureEnabled = viewModel.isEntitlementEnabled();
        boolean entitlementFeatureForSubscriptions = viewModel.isSubscriptionsEntitlementHidden();

        // Example: entitlement enabled and not hidden gives true; enabled but hidden for
        // subscriptions gives false, so no entitlement child is added or shown.
        boolean isEntitlementFragmentEnabled = isEntitlementFeatureEnabled && !entitlementFeatureForSubscriptions;

        if ((subscriptionCodesFragment == null || subscriptionsFragment == null) ||
                (entitlementFragment == null && isEntitlementFragmentEnabled)) {
            // we create the fragments only if at least one of the needed fragments
            // is missing. When this fragment is restored by the system,
            // no new fragments will be created

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (isEntitlementFragmentEnabled) {
                transaction.add(AppResources.ViewIds.container_entitlement_fragment, EntitlementFragment.newInstance());
            }

            String currentIssueId = getArguments().getString(ARG_ISSUE_ID);

            transaction.add(AppResources.ViewIds.container_subscriptions_fragment,
                    SubscriptionsFragment.newInstance(currentIssueId));

            transaction.add(AppResources.ViewIds.container_subscription_codes_fragment,
                    SubscriptionCodesFragment.newInstance(currentIssueId));

            transaction.commit();
        }

        // This method only ever sets the entitlement container to VISIBLE; it never hides it.
        if (isEntitlementFragmentEnabled) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(Fragment fragment, boolean visible) {
        // for sub-fragments we need to manually propagate
        // the visibility changes to their parent layouts

        View view = fragment.getView();
        // A child that has no view yet is ignored.
        if (view != null) {
            // Expects the child's view to sit directly inside a container view; GONE also removes
            // the container's space from the layout.
            View container = (View) view.getParent();
            container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public ActionBarConfig getActionBarConfig() {
        // No action bar config is supplied for this screen.
        return null;
    }
}
