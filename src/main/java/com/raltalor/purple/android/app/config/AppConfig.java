package com.raltalor.purple.android.app.config;

import java.util.Collections;
import java.util.Map;

/**
 * The server side app configuration as delivered with the app status response: where and when the dynamic
 * resources were last changed, the authentication type and a map of settings that overwrite the local ones.
 * Filled by Gson.
 */
public class AppConfig {

    private long resourcesLastModified;

    private String resourcesUrl;

    private Authentication authentication;

    private Map<String, String> settings;

    private ShareTemplate shareTemplate;

    private String issueShareTemplate;

    private String pageShareTemplate;

    public long getResourcesLastModified() {
        return resourcesLastModified;
    }

    public String getResourcesUrl() {
        return resourcesUrl;
    }

    public Authentication getAuthentication() {
        return authentication != null ? authentication : new Authentication();
    }

    public Map<String, String> getSettings() {
        return settings != null ? settings : Collections.<String, String>emptyMap();
    }

    /**
     * @return the texts issues are shared with, or null when the server sends none
     */
    public ShareTemplate getShareTemplate() {
        return shareTemplate;
    }

    /**
     * @return the link template of a shared issue (placeholders {@code {appId}}, {@code {kioskId}}, {@code {issueId}},
     * {@code {mode}}), or null for the default
     */
    public String getIssueShareTemplate() {
        return issueShareTemplate;
    }

    /**
     * @return the link template of a shared page (as {@link #getIssueShareTemplate()} plus {@code {pageId}}), or null
     * for the default
     */
    public String getPageShareTemplate() {
        return pageShareTemplate;
    }

    /**
     * The authentication the backend uses for this app, e.g. {@code "oauth"}.
     */
    public static class Authentication {

        private String type;

        public String getType() {
            return type;
        }
    }
}
