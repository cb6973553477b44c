package com.raltalor.purple.android.commons.uri;

import java.util.regex.Pattern;

public interface UriPatterns {

    Pattern TOC_OPEN = Pattern.compile("purple://content/toc/open.*");

    Pattern KIOSK_OPEN = Pattern.compile("purple://kiosk/open.*");

    Pattern FEED_OPEN = Pattern.compile("purple://kiosk/feed/open.*");

    Pattern CATEGORY_CHOOSER_OPEN = Pattern.compile("purple://kiosk/category/chooser/open.*");

    Pattern SUBSCRIPTIONS_OPEN = Pattern.compile("purple://kiosk/subscriptions/open.*");

    Pattern ONBOARDING_APP_START_OPEN = Pattern.compile("purple://app/onboarding/app_start/open.*");

    Pattern SETTINGS_OPEN = Pattern.compile("purple://app/settings/open.*");

    Pattern INFO_OPEN = Pattern.compile("purple://app/info/open.*");

    Pattern ISSUE_OPEN = Pattern.compile("purple://kiosk/issue/(.*)/open.*");

    Pattern ISSUE_PAGE_OPEN = Pattern.compile("purple://kiosk/issue/(.*)/page/(.*)/open.*");

    Pattern ISSUE_BY_EXTERNAL_ID_OPEN = Pattern.compile("purple://kiosk/issue/by_external_id/(.*)/open.*");

    Pattern BOOKMARKS_OPEN = Pattern.compile("purple://app/bookmarks/open.*");

    Pattern ISSUE_PREVIEW = Pattern.compile("purple://kiosk/issue/(.*)/preview.*");

    Pattern ISSUE_PURCHASE = Pattern.compile("purple://kiosk/issue/(.*)/purchase.*");

    Pattern FEEDBACK_MAIL_OPEN = Pattern.compile("purple://app/feedback/mail/open.*");

    Pattern PRODUCT_PURCHASE = Pattern.compile("purple://kiosk/products/(.*)/purchase.*");

    /**
     * Also matches the alias and index forms below, with group 1 holding "alias/x" or "index/3".
     */
    Pattern PAGE_OPEN = Pattern.compile("purple://content/page/(.*)/open.*");

    Pattern PAGE_ALIAS_OPEN = Pattern.compile("purple://content/page/alias/(.*)/open.*");

    Pattern PAGE_INDEX_OPEN = Pattern.compile("purple://content/page/index/(.*)/open.*");

    Pattern PAGE_ALIAS_SHARE = Pattern.compile("purple://content/page/alias/(.*)/share.*");

    /**
     * The trailing ".*" means this also matches share_app_or_issue_or_page URIs.
     */
    Pattern SHARE_APP_OR_ISSUE = Pattern.compile("purple://app/share_app_or_issue.*");

    Pattern SHARE_APP_OR_ISSUE_OR_PAGE = Pattern.compile("purple://app/share_app_or_issue_or_page.*");

    Pattern COMPOSER_CONNECT_OPEN = Pattern.compile("purple://app/composer/connect/open.*");

    Pattern MANAGER_CONNECT_OPEN = Pattern.compile("purple://app/manager/connect/open.*");

    Pattern DYNAMIC_RESOURCE = Pattern.compile("purple://app/resource/dynamic/(.*)");

    Pattern MENU_OPEN = Pattern.compile("purple://app/menu/open.*");

    Pattern MENU_CLOSE = Pattern.compile("purple://app/menu/close.*");

    Pattern MENU_TOGGLE = Pattern.compile("purple://app/menu/toggle.*");

    Pattern LOGIN_OPEN = Pattern.compile("purple://kiosk/entitlement/login/open.*");

    Pattern LOGIN_PERFORM = Pattern.compile("purple://kiosk/entitlement/login/perform.*");

    Pattern LOGOUT_PERFORM = Pattern.compile("purple://kiosk/entitlement/logout/perform.*");

    Pattern BOOKMARK_ADD = Pattern.compile("purple://content/bookmark/add.*");

    Pattern HOME_OPEN = Pattern.compile("purple://app/home/open.*");

    Pattern PUBLICATION_OPEN = Pattern.compile("purple://kiosk/publication/(.*)/open.*");

    /**
     * The greedy group takes everything after "url/", so the trailing ".*" matches nothing.
     */
    Pattern EXTERNAL_URL_OPEN = Pattern.compile("purple://app/open/external/url/(.*).*");

    Pattern OAUTH_START = Pattern.compile("purple://kiosk/entitlement/login/oauth/start(.*).*");

    /**
     * With no trailing ".*", only the exact string matches as a whole, so a query suffix fails;
     * the same holds for the two presenter patterns.
     */
    Pattern OAUTH_CANCEL = Pattern.compile("purple://kiosk/entitlement/login/oauth/cancel");

    /**
     * These are relative path patterns rather than full URIs; INDEX_PATTERN accepts digits only,
     * so "index/12" matches and "index/a" does not.
     */
    Pattern ALIAS_PATTERN = Pattern.compile("alias/(.+)");

    Pattern INDEX_PATTERN = Pattern.compile("index/(\\d+)");

    Pattern PRESENTER_PREVIOUS_ISSUE = Pattern.compile("purple://presenter/issue/previous");

    Pattern PRESENTER_NEXT_ISSUE = Pattern.compile("purple://presenter/issue/next");

    /**
     * Either scheme, followed by at least one character.
     */
    Pattern HTTP_URL = Pattern.compile("https?://.+");

    Pattern TEL_URI = Pattern.compile("tel:.+");

}
