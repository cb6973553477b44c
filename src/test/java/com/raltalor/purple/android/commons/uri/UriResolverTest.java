package com.raltalor.purple.android.commons.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriResolverTest {

    @Test
    public void mapsLegacyActionsOntoPurpleUrlsThatThePatternsRoute() {
        assertTrue(UriPatterns.KIOSK_OPEN.matcher(UriResolver.resolve("pkapp:action/openKiosk")).matches());
        assertTrue(UriPatterns.BOOKMARKS_OPEN.matcher(UriResolver.resolve("pkapp:action/openBookmarks")).matches());

        Matcher issue = UriPatterns.ISSUE_OPEN.matcher(UriResolver.resolve("pkapp:action/openIssueByID/4711"));
        assertTrue(issue.matches());
        assertEquals("4711", issue.group(1));

        Matcher alias = UriPatterns.PAGE_ALIAS_OPEN.matcher(UriResolver.resolve("pkapp:navigate/alias/cover"));
        assertTrue(alias.matches());
        assertEquals("cover", alias.group(1));
    }

    @Test
    public void turnsItemLinksIntoIssuePageUrlsKeepingQueryAndFragment() {
        assertEquals("purple://kiosk/issue/current/page/7/open?x=1#top",
                UriResolver.resolve("pkitem://purple/../7?x=1#top"));
        assertEquals("purple://kiosk/issue/42/open", UriResolver.resolve("pkitem://purple/42"));
    }

    @Test
    public void normalisesHierarchicalPkappLinksBeforeResolving() {
        assertEquals("purple://kiosk/open", UriResolver.resolve(PkappSchemeNormalizer.normalize("pkapp://action/openKiosk")));
        assertEquals("pkapp:navigate/index/3", PkappSchemeNormalizer.normalize("pkapp://navigate/index/3"));
        assertEquals("pkapp://other", PkappSchemeNormalizer.normalize("pkapp://other"));
        assertNull(PkappSchemeNormalizer.normalize(null));
    }

    @Test
    public void leavesOtherUrisAlone() {
        assertEquals("https://example.org/a", UriResolver.resolve("https://example.org/a"));
        assertNull(UriResolver.resolve(null));
    }
}
