package com.raltalor.purple.android.kiosk.purple.entitlement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilteringActionUrlManagerTest {

    private final List<String> delegated = new ArrayList<>();

    private final ActionUrlManager delegate = new ActionUrlManager() {
        @Override
        public boolean handleActionUrl(String url, Map<String, String> parameters) {
            delegated.add(url);
            return false;
        }

        @Override
        public void addActionUrlHandler(ActionUrlHandler handler) {
        }

        @Override
        public void removeActionUrlHandler(ActionUrlHandler handler) {
        }
    };

    @Test
    public void productIssueAndArticleUrlsAndWebLinksGoOnToTheApp() {
        FilteringActionUrlManager manager = new FilteringActionUrlManager(delegate);
        List<String> passed = Arrays.asList(
                "purple://kiosk/products/com.example.abo/purchase",
                "purple://kiosk/issue/issue-1/open",
                "purple://content/page/42/open",
                "https://127.0.0.1/help.html");

        for (String url : passed) {
            assertFalse(url, manager.handleActionUrl(url, Collections.emptyMap()));
        }

        assertEquals(passed, delegated);
    }

    @Test
    public void otherAppUrlsAreSwallowed() {
        FilteringActionUrlManager manager = new FilteringActionUrlManager(delegate);

        assertTrue(manager.handleActionUrl("purple://app/settings/open", Collections.emptyMap()));
        assertTrue(manager.handleActionUrl("pkapp://anything", Collections.emptyMap()));
        assertTrue(manager.handleActionUrl("pkitem://issue-1", Collections.emptyMap()));

        assertTrue(delegated.isEmpty());
    }
}
