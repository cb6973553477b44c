/*
 * Reads the kiosk build configuration from Android resources once, at construction, into final
 * fields and hands them out through plain getters. The constructor first stores the Application as
 * the context. It then reads most boolean, string, integer and enum values through four private
 * helpers, each of which goes through that context's Resources. Three getters instead forward to
 * the AppConfig2 instance on every call, so their answers can change after construction while
 * every other value stays fixed. A missing resource or an enum string with no matching constant
 * makes the constructor throw, so no half-built instance is returned.
 */
package com.raltalor.purple.android.kiosk.purple;

import android.app.Application;
import android.content.Context;

import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.AppConfig2;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.purple.entitlement.KioskEntitlementTextType;

import java.util.Locale;

public class KioskAppConfig {

    /**
     * Set from a boolean resource. Like every field here it is final and assigned exactly once in
     * the constructor, so these values never change while the object lives.
     */
    private final boolean debugBuild;

    private final String appId;

    private final String platform;

    private final ReleaseMode releaseMode;

    private final AppType appType;

    private final String appVersion;

    private final String baseUrl;

    private final boolean myIssuesTabEnabled;

    private final boolean allIssuesTabEnabled;

    private final boolean searchEnabled;

    private final boolean searchFuzzyEnabled;

    private final boolean searchSortPagesEnabled;

    private final boolean searchFindAllEnabled;

    private final boolean searchPageResultsEnabled;

    private final boolean searchFilterByContext;

    private final boolean issueContentExtractionEnabled;

    /**
     * Parsed from a string resource by upper-casing it and matching it against KioskPreviewType
     * constant names. See getResourceEnum for what happens when nothing matches.
     */
    private final KioskPreviewType kioskPreviewType;

    private final boolean couponsEnabled;

    private final boolean teaserSubscriptionButtonEnabled;

    private final boolean topTeaserEnabled;

    private final boolean channelsEnabled;

    private final boolean kioskEnabled;

    private final boolean categoriesEnabled;

    private final boolean externalStorageEnabled;

    private final boolean allowRenewReadPermission;

    private final boolean entitlementEnabled;

    private final boolean entitlementCustomUiEnabled;

    private final String entitlementCustomUiLoginUrl;

    private final boolean entitlementAppStartLoginEnabled;

    private final boolean entitlementAppStartForcedLoginEnabled;

    private final boolean entitlementLoginLogoEnabled;

    private final boolean entitlementLoginDescriptionEnabled;

    /**
     * This field-type value and the password one below both come from string resources matched
     * case-insensitively against KioskEntitlementTextType constant names.
     */
    private final KioskEntitlementTextType entitlementLoginTextFieldType;

    /**
     * Boxed Integer, but it is filled from Resources.getInteger through autoboxing, so it is never
     * null here.
     */
    private final Integer entitlementLoginTextMaxLength;

    private final KioskEntitlementTextType entitlementLoginPasswordFieldType;

    private final Integer entitlementLoginPasswordMaxLength;

    private final boolean entitlementLoginLinkRegisterEnabled;

    private final boolean entitlementLoginLinkRecoveryEnabled;

    private final boolean entitlementLoginLinkMoreEnabled;

    private final String entitlementLoginLinkRegister;

    private final String entitlementLoginLinkRecovery;

    private final String entitlementLoginLinkMore;

    private final boolean subscriptionsEntitlementHidden;

    private final boolean subscriptionCustomUiEnabled;

    private final String subscriptionCustomUiUrl;

    /**
     * The Application passed to the constructor. It is kept because each resource helper resolves
     * values through its Resources.
     */
    private final Context context;
    /**
     * Kept for the getters that forward to it on every call rather than caching a value.
     */
    private final AppConfig2 configProvider;
    private final String appInitialScreenUrl;
    private final boolean publicationTabsEnabled;
    private final boolean printSubscriptionEnabled;
    private final boolean autodeleteIssuesEnabled;
    /**
     * Like the other Integer fields, this is boxed from a resource int and so is not null.
     */
    private final Integer autodeleteIssuesDefaultMaxCount;
    private final boolean initialSyncLimitEnabled;

    /**
     * Reads every resource-backed value eagerly. An unknown resource id fails here with
     * Resources.NotFoundException rather than later in a getter.
     */
    public KioskAppConfig(Application application, AppConfig2 configProvider) {
        // Must be assigned before any helper runs, because each helper dereferences context.
        // Moving this line below the first helper call would raise a NullPointerException.
        context = application;
        this.configProvider = configProvider;

        debugBuild = getResourceBoolean(R.bool.debug_build);
        appId = getResourceString(R.string.app_id);
        platform = getResourceString(R.string.platform);
        // The mode string is upper-cased and must then equal a ReleaseMode constant name. For
        // example, a string such as "abc" becomes "ABC" and fails with IllegalArgumentException
        // unless ABC is declared.
        releaseMode = getResourceEnum(ReleaseMode.class, R.string.mode);
        // Unlike the others, this value is read straight from the Application and converted by
        // AppType.fromString instead of getResourceEnum. How unknown text is handled is therefore
        // decided by that method.
        appType = AppType.fromString(application.getString(R.string.app_type));
        appVersion = getResourceString(R.string.app_version);
        baseUrl = getResourceString(R.string.base_url);
        appInitialScreenUrl = getResourceString(R.string.app_initial_screen_url);

        // The tab and search flags below are plain boolean resources read one after another. Their
        // order carries no dependency.
        myIssuesTabEnabled = getResourceBoolean(R.bool.kiosk_my_issues_tab_enabled);
        allIssuesTabEnabled = getResourceBoolean(R.bool.kiosk_all_issues_tab_enabled);
        publicationTabsEnabled = getResourceBoolean(R.bool.kiosk_publication_tabs_enabled);
        searchEnabled = getResourceBoolean(R.bool.kiosk_search_enabled);
        searchFuzzyEnabled = getResourceBoolean(R.bool.kiosk_search_fuzzy_enabled);
        searchSortPagesEnabled = getResourceBoolean(R.bool.kiosk_search_sort_pages_enabled);
        searchFindAllEnabled = getResourceBoolean(R.bool.kiosk_search_find_all_enabled);
        searchPageResultsEnabled = getResourceBoolean(R.bool.kiosk_search_page_results_enabled);
        searchFilterByContext = getResourceBoolean(R.bool.kiosk_search_filter_by_context);
        issueContentExtractionEnabled = getResourceBoolean(R.bool.kiosk_issue_content_extraction_enabled);
        kioskPreviewType = getResourceEnum(KioskPreviewType.class, R.string.kiosk_preview_type);
        printSubscriptionEnabled = getResourceBoolean(R.bool.print_subscription_enabled);
        couponsEnabled = getResourceBoolean(R.bool.kiosk_coupons_enabled);
        teaserSubscriptionButtonEnabled = getResourceBoolean(R.bool.kiosk_teaser_subscription_button_enabled);
        topTeaserEnabled = getResourceBoolean(R.bool.kiosk_top_teaser_enabled);
        channelsEnabled = getResourceBoolean(R.bool.kiosk_channels_enabled);
        kioskEnabled = getResourceBoolean(R.bool.kiosk_kiosk_enabled);
        categoriesEnabled = getResourceBoolean(R.bool.kiosk_categories_enabled);
        externalStorageEnabled = getResourceBoolean(R.bool.kiosk_external_storage_enabled);
        allowRenewReadPermission = getResourceBoolean(R.bool.kiosk_allow_renew_read_permission);

        // The entitlement settings are read even when entitlementEnabled is false. None of these
        // reads depends on another flag's value.
        entitlementEnabled = getResourceBoolean(R.bool.kiosk_entitlement_enabled);
        entitlementCustomUiEnabled = getResourceBoolean(R.bool.kiosk_entitlement_custom_ui_enabled);
        // Read whether or not the custom UI flag is on. The getters return the flag and the URL
        // independently, so callers must check the flag themselves.
        entitlementCustomUiLoginUrl = getResourceString(R.string.kiosk_entitlement_custom_ui_login_url);
        entitlementAppStartLoginEnabled = getResourceBoolean(R.bool.kiosk_entitlement_app_start_login_enabled);
        entitlementAppStartForcedLoginEnabled = getResourceBoolean(R.bool.kiosk_entitlement_app_start_forced_login_enabled);
        entitlementLoginLogoEnabled = getResourceBoolean(R.bool.kiosk_entitlement_login_logo_enabled);
        entitlementLoginDescriptionEnabled = getResourceBoolean(R.bool.kiosk_entitlement_login_description_enabled);
        entitlementLoginTextFieldType = getResourceEnum(KioskEntitlementTextType.class, R.string.kiosk_entitlement_login_text_field_type);
        // The length limit is taken straight from the integer resource with no range check, so
        // zero or a negative value reaches callers unchanged.
        entitlementLoginTextMaxLength = getResourceInteger(R.integer.kiosk_entitlement_login_text_max_length);
        entitlementLoginPasswordFieldType = getResourceEnum(KioskEntitlementTextType.class, R.string.kiosk_entitlement_login_password_field_type);
        entitlementLoginPasswordMaxLength = getResourceInteger(R.integer.kiosk_entitlement_login_password_max_length);
        entitlementLoginLinkRegisterEnabled = getResourceBoolean(R.bool.kiosk_entitlement_login_link_register_enabled);
        entitlementLoginLinkRecoveryEnabled = getResourceBoolean(R.bool.kiosk_entitlement_login_link_recovery_enabled);
        entitlementLoginLinkMoreEnabled = getResourceBoolean(R.bool.kiosk_entitlement_login_link_more_enabled);
        entitlementLoginLinkRegister = getResourceString(R.string.kiosk_entitlement_login_link_register);
        entitlementLoginLinkRecovery = getResourceString(R.string.kiosk_entitlement_login_link_recovery);
        entitlementLoginLinkMore = getResourceString(R.string.kiosk_entitlement_login_link_more);
        subscriptionsEntitlementHidden = getResourceBoolean(R.bool.kiosk_subscriptions_entitlement_hidden);

        // The subscription custom UI flag and URL are independent reads, like the entitlement pair
        // above.
        subscriptionCustomUiEnabled = getResourceBoolean(R.bool.kiosk_subscription_custom_ui_enabled);
        subscriptionCustomUiUrl = getResourceString(R.string.kiosk_subscription_custom_ui_url);
        autodeleteIssuesEnabled = getResourceBoolean(R.bool.kiosk_autodelete_issues_enabled);
        // No range check is made. A zero or negative count in the resource is passed through as
        // is.
        autodeleteIssuesDefaultMaxCount = getResourceInteger(R.integer.kiosk_autodelete_issues_default_max_count);
        initialSyncLimitEnabled = getResourceBoolean(R.bool.kiosk_initial_sync_limit_enabled);
    }

    public boolean isDebugBuild() {
        return debugBuild;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatform() {
        return platform;
    }

    public ReleaseMode getReleaseMode() {
        return releaseMode;
    }

    public AppType getAppType() {
        return appType;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Calls configProvider.isTrackingEnabled() each time rather than using a value captured in the
     * constructor, so the result follows the provider's current state.
     */
    public boolean isConfigFlagEnabled() {
        return configProvider.isTrackingEnabled();
    }

    public String getAppInitialScreenUrl() {
        return appInitialScreenUrl;
    }

    public boolean isMyIssuesTabEnabled() {
        return myIssuesTabEnabled;
    }

    public boolean isAllIssuesTabEnabled() {
        return allIssuesTabEnabled;
    }

    public boolean isPublicationTabsEnabled() {
        return publicationTabsEnabled;
    }

    public boolean isSearchFuzzyEnabled() {
        return searchFuzzyEnabled;
    }

    public boolean isSearchSortPagesEnabled() {
        return searchSortPagesEnabled;
    }

    public boolean isSearchFindAllEnabled() {
        return searchFindAllEnabled;
    }

    public boolean isSearchPageResultsEnabled() {
        return searchPageResultsEnabled;
    }

    public boolean isSearchFilterByContext() {
        return searchFilterByContext;
    }

    public boolean isIssueContentExtractionEnabled() {
        return issueContentExtractionEnabled;
    }

    public boolean isChannelsEnabled() {
        return channelsEnabled;
    }

    public boolean isKioskEnabled() {
        return kioskEnabled;
    }

    public boolean isCategoriesEnabled() {
        return categoriesEnabled;
    }

    public boolean isEntitlementEnabled() {
        return entitlementEnabled;
    }

    public boolean isEntitlementAppStartLoginEnabled() {
        return entitlementAppStartLoginEnabled;
    }

    public boolean isEntitlementAppStartForcedLoginEnabled() {
        return entitlementAppStartForcedLoginEnabled;
    }

    public boolean isEntitlementLoginLogoEnabled() {
        return entitlementLoginLogoEnabled;
    }

    public boolean isEntitlementLoginDescriptionEnabled() {
        return entitlementLoginDescriptionEnabled;
    }

    public KioskEntitlementTextType getEntitlementLoginTextFieldType() {
        return entitlementLoginTextFieldType;
    }

    /**
     * Returns the boxed value read in the constructor. It is never null, because it comes from an
     * int resource.
     */
    public Integer getEntitlementLoginTextMaxLength() {
        return entitlementLoginTextMaxLength;
    }

    public KioskEntitlementTextType getEntitlementLoginPasswordFieldType() {
        return entitlementLoginPasswordFieldType;
    }

    public Integer getEntitlementLoginPasswordMaxLength() {
        return entitlementLoginPasswordMaxLength;
    }

    public boolean isEntitlementLoginLinkRegisterEnabled() {
        return entitlementLoginLinkRegisterEnabled;
    }

    public boolean isEntitlementLoginLinkRecoveryEnabled() {
        return entitlementLoginLinkRecoveryEnabled;
    }

    public boolean isEntitlementLoginLinkMoreEnabled() {
        return entitlementLoginLinkMoreEnabled;
    }

    public String getEntitlementLoginLinkRegister() {
        return entitlementLoginLinkRegister;
    }

    public String getEntitlementLoginLinkRecovery() {
        return entitlementLoginLinkRecovery;
    }

    public String getEntitlementLoginLinkMore() {
        return entitlementLoginLinkMore;
    }

    public boolean isEntitlementCustomUiEnabled() {
        return entitlementCustomUiEnabled;
    }

    public String getEntitlementCustomUiLoginUrl() {
        return entitlementCustomUiLoginUrl;
    }

    public boolean isSubscriptionsEntitlementHidden() {
        return subscriptionsEntitlementHidden;
    }

    public boolean isCouponsEnabled() {
        return couponsEnabled;
    }

    public boolean isPrintSubscriptionEnabled() {
        return printSubscriptionEnabled;
    }

    public boolean isTeaserSubscriptionButtonEnabled() {
        return teaserSubscriptionButtonEnabled;
    }

    public boolean isTopTeaserEnabled() {
        return topTeaserEnabled;
    }

    public boolean isSubscriptionCustomUiEnabled() {
        return subscriptionCustomUiEnabled;
    }

    public String getSubscriptionCustomUiUrl() {
        return subscriptionCustomUiUrl;
    }

    public boolean isExternalStorageEnabled() {
        return externalStorageEnabled;
    }

    public boolean isAllowRenewReadPermission() {
        return allowRenewReadPermission;
    }

    /**
     * Returns whatever AppConfig the provider gives at call time. Nothing is cached in this class.
     */
    public AppConfig getConfigSettings() {
        return configProvider.getSettings();
    }

    /**
     * Forwards to configProvider.isLoggingEnabled() on each call, the same live lookup as
     * isConfigFlagEnabled.
     */
    public boolean isConfigFeatureEnabled() {
        return configProvider.isLoggingEnabled();
    }

    public boolean isAutodeleteIssuesEnabled() {
        return autodeleteIssuesEnabled;
    }

    /**
     * Boxed from an int resource, so it is never null. Its range is not checked.
     */
    public Integer getAutodeleteIssuesDefaultMaxCount() {
        return autodeleteIssuesDefaultMaxCount;
    }

    public boolean isInitialSyncLimitEnabled() {
        return initialSyncLimitEnabled;
    }

    /**
     * Resolves through the stored context's Resources and throws Resources.NotFoundException for
     * an unknown id.
     */
    private String getResourceString(final int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * Same lookup path as getResourceString, but for a boolean resource.
     */
    private boolean getResourceBoolean(final int resId) {
        return context.getResources().getBoolean(resId);
    }

    /**
     * Resources.getInteger returns an int. The return autoboxes it, so the result is never null.
     */
    private Integer getResourceInteger(final int resId) {
        return context.getResources().getInteger(resId);
    }

    /**
     * Upper-cases the string with Locale.ROOT so the match does not depend on the device locale,
     * which avoids mappings such as the Turkish dotless i. Enum.valueOf then needs an exact
     * constant name and throws IllegalArgumentException otherwise.
     */
    private <T extends Enum<T>> T getResourceEnum(Class<T> c, final int resId) {
        return Enum.valueOf(c, getResourceString(resId).toUpperCase(Locale.ROOT));
    }

}
