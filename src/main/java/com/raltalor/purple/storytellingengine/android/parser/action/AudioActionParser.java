/*
 * Parses the four audio action tags into AudioAction elements. The tag name picks a numeric action
 * code, and the audioID attribute sets the media id. Other attributes go to the ActionParser base.
 * After parsing, a missing media id is reported to the storytelling log along with the owning
 * widget's id.
 */
package com.raltalor.purple.storytellingengine.android.parser.action;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioAction;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Parse a Action for Audio widgets
 */
public class AudioActionParser extends ActionParser<AudioAction> {

    private static final Logger log = LoggerFactory.getLogger(AudioActionParser.class);

    public AudioActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected AudioAction createElement(Node node) {
        // The element is created, and its action code set, from the tag name before any attributes
        // are read.
        return parseAction(node);
    }

    @Override
    protected void finishParsing(final STWidget action, final AudioAction audio) {
        // TextUtils.isEmpty is true for both null and "", so an absent or empty audioID is
        // reported. The action is still returned.
        if (TextUtils.isEmpty(audio.getMediaId())) {
            storytellingLog.log(StorytellingLog.LogMessage.builder(AudioActionParser.class.getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                    .message("%s action has no valid audioId for widget %s", actionName(audio.getAction()), action.getId())
                    .build()
            );
        }
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        // parseNode accepts only these names, so parseAction always receives one of them when
        // called through it.
        return Arrays.asList("playAudio", "pauseAudio", "stopAudio", "rewindAudio");
    }

    protected AudioAction parseAction(final Node node) {
        final AudioAction action = new AudioAction();
        final String name = node.getNodeName();
        // The codes are play 1, stop 2, pause 3 and rewind 4, and actionName reverses this
        // mapping.
        if ("playAudio".equals(name)) {
            action.setAction(1);
        } else if ("stopAudio".equals(name)) {
            action.setAction(2);
        } else if ("pauseAudio".equals(name)) {
            action.setAction(3);
        } else if ("rewindAudio".equals(name)) {
            action.setAction(4);
        } else {
            log.warn("Unknown audio action: {}", node);
        }
        return action;
    }

    @Override
    protected void parseAttribute(final AudioAction audio, final String attributeName, final String attributeValue, final STWidget action) {
        // The attribute name must match "audioID" exactly, including case.
        if ("audioID".equals(attributeName)) {
            audio.setMediaId(attributeValue);
        } else {
            super.parseAttribute(audio, attributeName, attributeValue, action);
        }
    }

    /**
     * Turns a code back into its tag name for the error message. For example, 3 gives
     * "pauseAudio". A code outside 1 to 4 throws IllegalStateException.
     */
    private static String actionName(final int action) {
        switch (action) {
            case 1:
                return "playAudio";
            case 3:
                return "pauseAudio";
            case 2:
                return "stopAudio";
            case 4:
                return "rewindAudio";
            default:
                throw new IllegalStateException("Unknown action id");
        }
    }
}
