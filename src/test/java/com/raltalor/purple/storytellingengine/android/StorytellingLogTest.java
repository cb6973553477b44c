package com.raltalor.purple.storytellingengine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage;
import com.raltalor.purple.storytellingengine.android.StorytellingLog.LogMessage.LogLevel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorytellingLogTest {

    @Test
    public void keepsMessagesAndHandsThemToListenersUntilRemoved() {
        StorytellingLog log = new StorytellingLog();
        log.log(LogMessage.builder("Font").level(LogLevel.WARN).message("Unknown font '%s'", "Gotham").build());

        List<LogMessage> heard = new ArrayList<>();
        StorytellingLog.LogListener listener = heard::add;
        log.addListener(listener);
        log.log(LogMessage.builder("AudioActionParser").level(LogLevel.ERROR)
                .message("%s action has no valid audioId for widget %s", "playAudio", "w1").build());
        log.removeListener(listener);
        log.log(LogMessage.builder("Media").message("Could not load media (100%)").build());

        List<LogMessage> messages = log.getMessages();
        assertEquals(3, messages.size());
        assertEquals("Unknown font 'Gotham'", messages.get(0).getText());
        assertEquals(LogLevel.WARN, messages.get(0).getLevel());
        assertEquals("Font", messages.get(0).getTag());
        assertEquals(1, heard.size());
        assertEquals("playAudio action has no valid audioId for widget w1", heard.get(0).getText());
        assertEquals(LogLevel.ERROR, heard.get(0).getLevel());
        // a text without arguments is taken as written, not as a pattern
        assertEquals("Could not load media (100%)", messages.get(2).getText());
        assertEquals(LogLevel.INFO, messages.get(2).getLevel());
    }

    @Test
    public void theMessageListIsASnapshot() {
        StorytellingLog log = new StorytellingLog();
        List<LogMessage> before = log.getMessages();
        log.log(LogMessage.builder("x").message("y").build());
        assertTrue(before.isEmpty());
        log.clear();
        assertTrue(log.getMessages().isEmpty());
    }
}
