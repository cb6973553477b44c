/*
 * Declares an abstract factory whose subclasses supply the concrete fragment for each kiosk
 * screen: home, login, issue detail, publication, purchase and account. Callers such as the
 * publication issues screen ask it for a fragment and then place that fragment themselves.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;

public abstract class KioskFragmentFactory {

    public abstract Fragment createHomeFragment();

    public abstract Fragment createLoginFragment(LoginMode loginMode);

    public abstract Fragment createIssueDetailFragment(Publication2 publication, ChannelConfigPair channel, boolean puffinEnabled);

    public abstract Fragment createPublicationFragment(String publicationEid);

    public abstract Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase);

    public abstract Fragment createAccountFragment();

}
