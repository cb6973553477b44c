package com.raltalor.purple.android.presenter.storytelling.multipageshare;

/**
 * Builds the link of a shared issue or page from a link template of the app configuration. The template names the
 * parts with the placeholders {@code {appId}}, {@code {kioskId}}, {@code {issueId}}, {@code {pageId}} and {@code {mode}}
 * ({@code test} or {@code release}); parts that are not set become empty. Without a template the link is the app's own
 * deep link to the issue or page ({@code purple://kiosk/issue/<issueId>[/page/<pageId>]/open}).
 */
public final class Builder {
    public static final Companion Companion = new Companion();

    static final String DEFAULT_ISSUE_TEMPLATE = "purple://kiosk/issue/{issueId}/open";
    static final String DEFAULT_PAGE_TEMPLATE = "purple://kiosk/issue/{issueId}/page/{pageId}/open";

    private final String template;
    private String appId;
    private String kioskId;
    private String issueId;
    private String pageId;
    private boolean testMode;

    public static final class Companion {
        private Companion() {
        }

        /**
         * @param template the link template, or null for the app's deep link
         * @return a builder for the template
         */
        public Builder forTemplate(final String template) {
            return new Builder(template);
        }
    }

    private Builder(final String template) {
        this.template = template;
    }

    public void setAppId(final String appId) {
        this.appId = appId;
    }

    public void setKioskId(final String kioskId) {
        this.kioskId = kioskId;
    }

    public void setIssueId(final String issueId) {
        this.issueId = issueId;
    }

    public void setPageId(final String pageId) {
        this.pageId = pageId;
    }

    public void setTestMode(final boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * @return the link with every placeholder replaced
     */
    public String build() {
        String link = template;
        if (link == null || link.isEmpty()) {
            link = pageId == null ? DEFAULT_ISSUE_TEMPLATE : DEFAULT_PAGE_TEMPLATE;
        }
        return link.replace("{appId}", part(appId))
                .replace("{kioskId}", part(kioskId))
                .replace("{issueId}", part(issueId))
                .replace("{pageId}", part(pageId))
                .replace("{mode}", testMode ? "test" : "release");
    }

    private static String part(final String value) {
        return value != null ? value : "";
    }
}
