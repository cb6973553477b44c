package com.raltalor.purple.android.kiosk.purple;

import android.support.v4.app.Fragment;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelConfigPair;
import com.raltalor.purple.android.kiosk.purple.channel.ChannelFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementLoginFragment;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.purchase.PurchaseIssueFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragment;
import com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment;

/**
 * The Purple kiosk's screens, as its configuration chooses them: the home is the kiosk
 * ({@link PurpleKioskFragment}) or, in a single-issue app, the single issue ({@link PurpleSingleIssueKioskFragment});
 * login and subscriptions are the HTML screens when their custom UI is on, else the native ones.
 */
public class PurpleKioskFragmentFactory extends KioskFragmentFactory {

    private final KioskAppConfig kioskAppConfig;

    public PurpleKioskFragmentFactory(KioskAppConfig kioskAppConfig) {
        this.kioskAppConfig = kioskAppConfig;
    }

    @Override
    public Fragment createHomeFragment() {
        if (kioskAppConfig.getAppType() == AppType.SINGLE_ISSUE) {
            return new PurpleSingleIssueKioskFragment();
        }
        return PurpleKioskFragment.newInstance(null);
    }

    @Override
    public Fragment createLoginFragment(LoginMode loginMode) {
        if (kioskAppConfig.isEntitlementCustomUiEnabled()) {
            return HtmlEntitlementLoginFragment.newInstance(loginMode);
        }
        return KioskEntitlementLoginFragment.newInstance(loginMode);
    }

    @Override
    public Fragment createIssueDetailFragment(Publication2 publication, ChannelConfigPair channel, boolean puffinEnabled) {
        return ChannelFragment.newInstance(publication, channel, puffinEnabled);
    }

    @Override
    public Fragment createPublicationFragment(String publicationEid) {
        if (publicationEid == null) {
            return KioskPublicationIssuesFragment.newInstance();
        }
        return KioskPublicationIssuesFragment.newInstanceForPublication(publicationEid);
    }

    @Override
    public Fragment createPurchaseFragment(String issueContentId, boolean isSubscriptionForIssuePurchase) {
        return PurchaseIssueFragment.newInstance(issueContentId, isSubscriptionForIssuePurchase);
    }

    @Override
    public Fragment createAccountFragment() {
        if (kioskAppConfig.isSubscriptionCustomUiEnabled()) {
            return HtmlManageSubscriptionsFragment.newInstance();
        }
        return ManageSubscriptionsFragment.newInstance();
    }
}
