package com.raltalor.purple.android.app.config;

/**
 * The text the app shares an issue with, part of the server side {@link AppConfig} (filled by Gson). It holds the
 * placeholder {@code {issueUrl}} for the link that the share builds.
 */
public class ShareTemplate {

    private String issueText;

    /**
     * @return the text an issue is shared with, holding {@code {issueUrl}}
     */
    public String getIssueText() {
        return issueText;
    }
}
