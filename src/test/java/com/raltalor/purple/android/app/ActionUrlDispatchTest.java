package com.raltalor.purple.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The caller API of action urls: the short forms of {@link ActionUrlManager} and {@link ActionUrlHandler} reach
 * the full ones with the url and its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionUrlDispatchTest {

    @Test
    public void aHandlerGivenAUriSeesItAsAnActionUrlWithoutParameters() {
        List<ActionUrl> seen = new ArrayList<>();
        ActionUrlHandler handler = actionUrl -> seen.add(actionUrl) && actionUrl.getUri().toString().startsWith("purple://app/");

        assertTrue(handler.handleActionUrl(Uri.parse("purple://app/settings/open")));
        assertFalse(handler.handleActionUrl(Uri.parse("purple://kiosk/open")));

        assertEquals(Uri.parse("purple://app/settings/open"), seen.get(0).getUri());
        assertTrue(seen.get(0).getParameters().isEmpty());
    }

    @Test
    public void theShortManagerCallHandsTheUrlOnWithNoParameters() {
        Map<String, Map<String, String>> calls = new HashMap<>();
        ActionUrlManager manager = new ActionUrlManager() {
            @Override
            public void addActionUrlHandler(ActionUrlHandler handler) {
            }

            @Override
            public boolean handleActionUrl(String url, Map<String, String> parameters) {
                calls.put(url, parameters);
                return true;
            }

            @Override
            public void removeActionUrlHandler(ActionUrlHandler handler) {
            }
        };

        assertTrue(manager.handleActionUrl("purple://app/feedback/mail/open"));

        assertEquals(Collections.emptyMap(), calls.get("purple://app/feedback/mail/open"));
    }

    @Test
    public void anActionUrlKeepsACopyOfItsParameters() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("title_bar", "true");
        ActionUrl actionUrl = new ActionUrl(Uri.parse("purple://app/resource/dynamic/imprint.html"), parameters);
        parameters.put("controls", "false");

        assertEquals(Collections.singletonMap("title_bar", "true"), actionUrl.getParameters());
        assertTrue(new ActionUrl(Uri.parse("purple://app/menu/open"), null).getParameters().isEmpty());
    }
}
