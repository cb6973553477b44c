/*
 * Builds the text for sharing an issue or a page. Both paths fill a link Builder chosen from the
 * app settings with the app id, the test-mode flag and, when one exists, the kiosk id. The issue
 * path inserts the link into the configured issue text. The page path uses an external URL when
 * one is given, and otherwise builds a page link; either way the page text can be put in front.
 */
package com.raltalor.purple.android.presenter.storytelling.multipageshare;

import com.raltalor.purple.android.app.config.AppConfig;
import com.raltalor.purple.android.app.config.ConfigurationManager;
import com.raltalor.purple.android.app.config.ReleaseMode;
import com.raltalor.purple.android.app.config.ShareTemplate;
import com.raltalor.purple.android.commons.bundle.SharingProperties;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import kotlin.text.Regex;
import mu.KLogging;

public final class SharingManager {
    /**
     * The companion extends KLogging to give the class a logger.
     */
    public static final Companion Companion = new Companion();
    private final ConfigurationManager configurationManager;
    private final KioskManager kioskManager;

    public static final class Companion extends KLogging {
        private Companion() {
        }
    }

    public SharingManager(ConfigurationManager configurationManager, KioskManager kioskManager) {
        this.configurationManager = configurationManager;
        this.kioskManager = kioskManager;
    }

    /**
     * The argument is an issue identifier converted by IdConverter; the result is null when there
     * are no settings, no share template or no issue text.
     */
    public final String getIssueShareText(String str) {
        ShareTemplate shareTemplate;
        AppConfig settings = this.configurationManager.getSettings();
        String str2 = null;
        if (settings != null) {
            shareTemplate = settings.getShareTemplate();
        } else {
            shareTemplate = null;
        }
        // With no settings, forTemplate is given null as the template.
        Builder forTemplate = Builder.Companion.forTemplate(settings != null ? settings.getIssueShareTemplate() : null);
        String appId = this.configurationManager.getAppId();
        forTemplate.setAppId(appId);
        forTemplate.setIssueId(IdConverter.toIssueId(str));
        forTemplate.setTestMode(this.configurationManager.getReleaseMode() == ReleaseMode.TEST);
        String kioskId = this.kioskManager.getKioskId();
        // The kiosk id is set only when the kiosk manager reports one, so the builder keeps its
        // own default otherwise.
        if (kioskId != null) {
            forTemplate.setKioskId(kioskId);
        }
        // The parameter is reused to hold the built issue link; the original id is not needed
        // after this point.
        str = forTemplate.build();
        if (shareTemplate != null) {
            String issueText = shareTemplate.getIssueText();
            if (issueText != null) {
                // Every {issueUrl} in the configured text is replaced with the link, so for the
                // text "Read {issueUrl}" and the link L the result is "Read L".
                str2 = new Regex("\\{issueUrl\\}").replace(issueText, str);
            }
        }
        return str2;
    }

    /**
     * Takes the text and the external URL from the sharing properties; with null properties both
     * are null, so the link comes from the page template.
     */
    public final String getPageShareText(String str, String str2, SharingProperties sharingProperties, String str3) {
        String text = sharingProperties != null ? sharingProperties.getText() : null;
        String externalUrl = sharingProperties != null ? sharingProperties.getExternalUrl() : null;
        return getPageShareText(str, str2, text, externalUrl, str3);
    }

    /**
     * In order, the parameters are the fallback page id, the preferred page id, the text to put in
     * front, the external URL and the issue id.
     */
    public final String getPageShareText(String str, String str2, String str3, String str4, String str5) {
        // Without an external URL the page link is built from the configured template
        if (str4 == null || str4.length() == 0) {
            AppConfig settings = this.configurationManager.getSettings();
            // The preferred page id wins when it is non-empty; for example null and "p1" gives
            // "p1", while "p2" and "p1" gives "p2".
            String pageId = str2 != null && str2.length() != 0 ? str2 : str;
            Builder forTemplate = Builder.Companion.forTemplate(settings != null ? settings.getPageShareTemplate() : null);
            String appId = this.configurationManager.getAppId();
            forTemplate.setAppId(appId);
            forTemplate.setIssueId(str5);
            forTemplate.setTestMode(this.configurationManager.getReleaseMode() == ReleaseMode.TEST);
            forTemplate.setPageId(pageId);
            String kioskId = this.kioskManager.getKioskId();
            if (kioskId != null) {
                forTemplate.setKioskId(kioskId);
            }
            str4 = forTemplate.build();
        }
        if (str3 != null) {
            // The text and the link are joined by one space: "See" and L give "See L", and null
            // text leaves the link alone.
            str4 = String.format("%s %s", str3, str4);
        }
        return str4;
    }
}
