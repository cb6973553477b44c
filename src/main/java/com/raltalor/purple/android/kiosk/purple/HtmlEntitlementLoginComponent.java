/*
 * Component contract for an HtmlEntitlementLoginFragment: the Builder binds the fragment and a
 * LoginMode, build returns the component, and inject takes the fragment.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.raltalor.purple.android.kiosk.entitlement.LoginMode;
import com.raltalor.purple.android.kiosk.purple.entitlement.HtmlEntitlementLoginFragment;

public interface HtmlEntitlementLoginComponent {

    void inject(HtmlEntitlementLoginFragment fragment);

    interface Builder {

        Builder bindHtmlEntitlementLoginFragment(HtmlEntitlementLoginFragment fragment);

        Builder bindLoginMode(LoginMode mode);

        HtmlEntitlementLoginComponent build();

    }
}
