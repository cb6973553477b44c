package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.MediaWidget;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioWidgetModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Builds the audio player of a page document (element {@code audio}).
 * <p/>
 * Properties of its own: {@code mediaURL} (a path in the bundle or a web address), {@code showControls}, {@code loop}, {@code autoPlay} and {@code startDelay} (seconds).
 */
public class AudioWidgetBuilder extends PropertyWidgetBuilder {

    public AudioWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new AudioWidgetModel();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("audio");
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final MediaWidget model = (MediaWidget) widget;
        if ("mediaURL".equals(name)) {
            model.setMediaUrl(value);
        } else if ("showControls".equals(name)) {
            model.setShowControls(BooleanParser.parse(value));
        } else if ("loop".equals(name)) {
            model.setLoop(BooleanParser.parse(value));
        } else if ("autoPlay".equals(name)) {
            model.setAutoPlay(BooleanParser.parse(value));
        } else if ("startDelay".equals(name)) {
            model.setStartDelaySeconds(Float.parseFloat(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }
}
