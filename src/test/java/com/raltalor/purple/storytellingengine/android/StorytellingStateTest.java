package com.raltalor.purple.storytellingengine.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorytellingStateTest {

    @Test
    public void theReadingPositionSurvivesASoftBookmark() throws IOException {
        StorytellingState state = new StorytellingState();
        state.putString("STATE_CONTENT_ID", "news/news-3");
        state.putLong("STATE_CURRENT_PAGE", 2L);

        StorytellingState restored = StorytellingState.deserialize(state.serialize());

        assertTrue(restored.containsKey("STATE_CONTENT_ID"));
        assertEquals(2L, restored.getLong("STATE_CURRENT_PAGE", -1L));
        assertEquals(-1L, restored.getLong("STATE_CONTENT_ID", -1L));
        assertFalse(restored.containsKey("STATE_SCROLL"));
    }

    @Test
    public void aMigratedBookmarkStateIsReadWithItsNestedPageStatesKept() throws IOException {
        // as BookmarkStateMigration writes it: the page index, and the engine's page state nested as extension 66
        ByteArrayOutputStream nested = new ByteArrayOutputStream();
        try (MessagePacker packer = MessagePack.newDefaultPacker(nested)) {
            packer.packString("scrollY").packFloat(12.5f);
            packer.packString("zoomed").packBoolean(true);
            packer.packString("scale").packDouble(1.25d);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (MessagePacker packer = MessagePack.newDefaultPacker(bytes)) {
            packer.packString("STATE_CURRENT_PAGE").packLong(7L);
            packer.packString("page-7");
            packer.packExtensionTypeHeader((byte) 66, nested.size());
            packer.writePayload(nested.toByteArray());
        }

        StorytellingState state = StorytellingState.deserialize(bytes.toByteArray());

        assertEquals(7L, state.getLong("STATE_CURRENT_PAGE", -1L));
        assertTrue(state.containsKey("page-7"));
        assertEquals("the nested state is written back as it was read", bytes.toByteArray().length, state.serialize().length);
    }

    @Test(expected = IOException.class)
    public void bytesThatAreNoStateAreRefused() throws IOException {
        StorytellingState.deserialize("not a state".getBytes(StandardCharsets.UTF_8));
    }
}
