package com.raltalor.purple.android.app.menu;

/**
 * One entry of the side app menu (from {@code app_menu.xml}): its title, the action url it opens and the access rule
 * ({@code permitAll}, {@code hasRole('x')}, {@code hasAnyRole('x,y')} or a role list) the user's roles must meet.
 */
public class AppMenuEntry {

    private String title;

    private String actionUrl;

    private String accessRule;

    public AppMenuEntry() {
    }

    public AppMenuEntry(String title, String actionUrl, String accessRule) {
        this.title = title;
        this.actionUrl = actionUrl;
        this.accessRule = accessRule;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The label the entry is tracked and shown under: its title. */
    public String getLabel() {
        return title;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /** The action url the entry opens. */
    public String getUrl() {
        return actionUrl;
    }

    /** The action url the entry opens, never null (entries are matched against screens by it). */
    public String getTargetUrl() {
        return actionUrl != null ? actionUrl : "";
    }

    public String getAccessRule() {
        return accessRule;
    }

    public void setAccessRule(String accessRule) {
        this.accessRule = accessRule;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppMenuEntry)) {
            return false;
        }
        AppMenuEntry that = (AppMenuEntry) o;
        return java.util.Objects.equals(title, that.title) && java.util.Objects.equals(actionUrl, that.actionUrl)
                && java.util.Objects.equals(accessRule, that.accessRule);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(title, actionUrl, accessRule);
    }

    @Override
    public String toString() {
        return "AppMenuEntry{title='" + title + "', actionUrl='" + actionUrl + "', accessRule='" + accessRule + "'}";
    }
}
