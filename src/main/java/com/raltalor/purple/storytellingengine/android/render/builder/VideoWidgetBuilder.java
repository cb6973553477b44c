package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;
import com.raltalor.purple.storytellingengine.android.widget.media.video.FullscreenOrientationMode;
import com.raltalor.purple.storytellingengine.android.widget.media.video.StartBehavior;
import com.raltalor.purple.storytellingengine.android.widget.media.video.StopBehavior;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetModel;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds the video player of a page document (element {@code video}).
 * <p/>
 * Properties of its own (the names are inferred, the first commit doesn't show the document): those of audio
 * ({@code mediaURL}, {@code showControls}, {@code loop}, {@code autoPlay}, {@code startDelay} in seconds) and
 * {@code startBehavior} ({@code stayMinimized}, {@code enterFullscreen}), {@code stopBehavior}
 * ({@code leaveFullscreen}, {@code stayFullscreen}), {@code fullscreenOrientation} ({@code matchApp},
 * {@code landscape}, {@code portrait}), {@code allowWindowModeToggle} and {@code playbackMatchesVisibility}.
 * A child {@code <binding property="currentMediaTime" outputId="…" expression="…"/>} binds the media time to a
 * signal of the page (for example a text's {@code contentOffsetRel * duration}).
 */
public class VideoWidgetBuilder extends AudioWidgetBuilder {

    public VideoWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new VideoWidgetModel();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("video");
    }

    @Override
    protected void applyChildren(final Node node, final BaseElement widget, final Object newParent) {
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE && "binding".equals(child.getNodeName())) {
                final Element element = (Element) child;
                final SignalInput binding = new SignalInput();
                binding.setProperty(element.getAttribute("property"));
                binding.setOutputId(element.getAttribute("outputId"));
                binding.setExpression(element.getAttribute("expression"));
                ((VideoWidgetModel) widget).addBinding(binding);
                node.removeChild(child);
                i--;
            }
        }
        super.applyChildren(node, widget, newParent);
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final VideoWidgetModel model = (VideoWidgetModel) widget;
        if ("startBehavior".equals(name)) {
            model.setStartBehavior(constant(StartBehavior.class, value));
        } else if ("stopBehavior".equals(name)) {
            model.setStopBehavior(constant(StopBehavior.class, value));
        } else if ("fullscreenOrientation".equals(name)) {
            model.setFullscreenOrientationMode(constant(FullscreenOrientationMode.class, value));
        } else if ("allowWindowModeToggle".equals(name)) {
            model.setAllowWindowModeToggle(BooleanParser.parse(value));
        } else if ("playbackMatchesVisibility".equals(name)) {
            model.setPlaybackMatchesVisibility(BooleanParser.parse(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }

    /**
     * @return the constant a camel-case value names ({@code enterFullscreen} is {@code ENTER_FULLSCREEN})
     */
    private static <E extends Enum<E>> E constant(final Class<E> type, final String value) {
        return Enum.valueOf(type, value.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase(Locale.US));
    }
}
