package com.raltalor.purple.android.commons.uri;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves uris, by replacing supported schemes by "purple://"
 */
public final class UriResolver {

    private static final Map<String, String> directMappings = new HashMap<String, String>();

    private static final Map<String, String> patternMappings = new HashMap<String, String>();

    static {

        directMappings.put("pkapp:action/openKiosk", "purple://kiosk/open");
        directMappings.put("pkapp:action/openSubscriptions", "purple://kiosk/subscriptions/open");
        directMappings.put("pkapp:action/openComposerConnect", "purple://app/composer/connect/open");
        directMappings.put("pkapp:action/openPurpleManagerConnect", "purple://app/manager/connect/open");
        directMappings.put("pkapp:action/openChannelFeed", "purple://kiosk/feed/open");
        directMappings.put("pkapp:action/openBookmarks", "purple://app/bookmarks/open");
        directMappings.put("pkapp:action/openFeedback", "purple://app/feedback/mail/open");
        directMappings.put("pkapp:action/changeKioskCategory", "purple://kiosk/category/chooser/open");
        directMappings.put("pkapp:action/openAppInformation", "purple://app/info/open");
        directMappings.put("pkapp:action/openSettings", "purple://app/settings/open");
        directMappings.put("pkapp:action/openTOC", "purple://content/toc/open");
        directMappings.put("purple://app/share_app_or_issue_or_content", "purple://app/share_app_or_issue_or_page");

        patternMappings.put("pkapp:action/openIssueByID/(.*)", "purple://kiosk/issue/(.*)/open.*");
        patternMappings.put("pkapp:action/openIssueDetailByID/(.*)", "purple://kiosk/issue/(.*)/preview");
        patternMappings.put("pkapp:action/showDynamicContent/(.*)", "purple://app/resource/dynamic/(.*)");
        patternMappings.put("pkapp:action/purchase/(.*)", "purple://kiosk/products/(.*)/purchase");
        patternMappings.put("pkapp:action/shareContentPage/(.*)", "purple://content/page/alias/(.*)/share");
        patternMappings.put("pkapp:navigate/alias/(.*)", "purple://content/page/alias/(.*)/open");
        patternMappings.put("pkapp:navigate/index/(.*)", "purple://content/page/index/(.*)/open");

    }

    private UriResolver() {
    }

    public static String resolve(String uri) {
        if (uri == null) {
            return null;
        }

        // This is an exact, case-sensitive lookup, so "pkapp:action/openKiosk?x" misses here and
        // falls through.
        String directMapping = directMappings.get(uri);
        if (directMapping != null) {
            return directMapping;
        }

        // HashMap iteration order is unspecified, but the keys begin with distinct literal
        // prefixes, so at most one can match.
        for (Map.Entry<String, String> patternMapping : patternMappings.entrySet()) {
            Pattern pattern = Pattern.compile(patternMapping.getKey());
            Matcher matcher = pattern.matcher(uri);
            if (matcher.matches()) {
                return patternMapping.getValue().replace("(.*)", matcher.group(1));
            }
        }

        Pattern pattern = Pattern.compile("pkitem://purple/(.*)");
        Matcher matcher = pattern.matcher(uri);
        if (matcher.matches()) {
            Uri androidUri = Uri.parse(uri);
            List<String> segments = androidUri.getPathSegments();
            String firstSegment = (segments.size() > 0) ? segments.get(0) : null;
            if (TextUtils.isEmpty(firstSegment) == false) {
                if ("..".equalsIgnoreCase(firstSegment)) {
                    firstSegment = "current";
                }
            }
            String fragment = androidUri.getFragment();
            String query = androidUri.getQuery();

            String replaced;
            if (segments.size() > 1) {
                String secondSegment = segments.get(1);
                // Pattern.quote makes replaceFirst match the literal "(.*)", so the first call
                // fills the issue slot and the second fills the page slot.
                String realQuote = Pattern.quote("(.*)");
                replaced = "purple://kiosk/issue/(.*)/page/(.*)/open.*".replaceFirst(realQuote, firstSegment).replaceFirst(realQuote, secondSegment);
            } else {
                // String.replace is literal, so no quoting is needed here.
                replaced = "purple://kiosk/issue/(.*)/open.*".replace("(.*)", firstSegment);
            }
            // Strips the ".*" left from the pattern text, so the issue form ends in "/open".
            replaced = replaced.replace(".*", "");
            if (TextUtils.isEmpty(query) == false) {
                // getQuery and getFragment return decoded text, which is appended without
                // re-encoding.
                replaced += "?" + query;
            }
            if (TextUtils.isEmpty(fragment) == false) {
                replaced += "#" + fragment;
            }
            uri = replaced;
        }

        return uri;
    }

}
