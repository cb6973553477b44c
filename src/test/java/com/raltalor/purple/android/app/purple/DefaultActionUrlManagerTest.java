package com.raltalor.purple.android.app.purple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.raltalor.purple.android.app.ActionUrlHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultActionUrlManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private final DefaultActionUrlManager manager = new DefaultActionUrlManager(context);
    private final List<String> calls = new ArrayList<>();

    private ActionUrlHandler handler(String name, boolean handles) {
        return actionUrl -> {
            calls.add(name + " " + actionUrl.getUri());
            return handles;
        };
    }

    @Test
    public void triesTheLastAddedHandlerFirstWithTheResolvedUrl() {
        manager.addActionUrlHandler(handler("first", true));
        manager.addActionUrlHandler(handler("second", false));

        assertTrue(manager.handleActionUrl("pkapp:action/openBookmarks", Collections.emptyMap()));
        assertEquals(List.of("second purple://app/bookmarks/open", "first purple://app/bookmarks/open"), calls);
    }

    @Test
    public void stripsThePackageSuffixAndNormalisesHierarchicalPkappLinks() {
        manager.addActionUrlHandler(handler("only", true));

        manager.handleActionUrl("pkapp-" + context.getPackageName() + "://action/openKiosk", Collections.emptyMap());

        assertEquals(List.of("only purple://kiosk/open"), calls);
    }

    @Test
    public void handsUrlsOfAnotherAppsSchemeToThatAppAndUnknownOnesToNobody() {
        ActionUrlHandler removed = handler("removed", true);
        manager.addActionUrlHandler(removed);
        manager.removeActionUrlHandler(removed);

        assertFalse(manager.handleActionUrl("purple://app/unknown", Collections.emptyMap()));
        assertTrue(manager.handleActionUrl("purple-com.example.other://kiosk/open", Collections.emptyMap()));

        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals("purple-com.example.other://kiosk/open", started.getDataString());
        assertTrue(calls.isEmpty());
    }
}
