package com.raltalor.purple.storytellingengine.android;

import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.media.audio.AudioWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.media.video.VideoWidgetModel;
import com.raltalor.purple.storytellingengine.android.widget.pdf.PdfModel;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.rectangle.RectangleModel;
import com.raltalor.purple.storytellingengine.android.widget.rectangle.RectangleModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.text.TextFrame;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebWidget;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Node;

/**
 * Makes the model of a widget from its element in the page document: the element's name is the widget type
 * ({@code stage}, {@code scene}, {@code popup}, ...). The config of an engine carries one; more types are added
 * with {@link #registerWidget(String, Callable)}.
 */
public class ScrollState {

    private static final Logger LOG = LoggerFactory.getLogger(ScrollState.class);

    private final Map<String, Callable<? extends STWidget>> widgetTypes = new HashMap<>();

    public ScrollState() {
        registerWidget("stage", Stage::new);
        registerWidget("scene", SceneModel::new);
        registerWidget("popup", PopupModel::new);
        registerWidget("webView", StorytellingWebWidget::new);
        registerWidget("pdf", PdfModel::new);
        registerWidget("textFrame", TextFrame::new);
        registerWidget("image", ImageWidgetModel::new);
        registerWidget("rectangle", RectangleModel::new);
        registerWidget("audio", AudioWidgetModel::new);
        registerWidget("video", VideoWidgetModel::new);
        registerWidget("rectangle", RectangleModel::new);
    }

    public void registerWidget(final String type, final Callable<? extends STWidget> factory) {
        widgetTypes.put(type, factory);
    }

    public boolean isWidget(final String type) {
        return widgetTypes.containsKey(type);
    }

    /**
     * @return a new, empty model for the element, or null when the element names no known widget type
     */
    public STWidget createWidget(final Node node) {
        final Callable<? extends STWidget> factory = widgetTypes.get(node.getNodeName());
        if (factory == null) {
            LOG.warn("Unknown widget type {}", node.getNodeName());
            return null;
        }
        try {
            return factory.call();
        } catch (Exception e) {
            throw new IllegalStateException("Could not create widget of type " + node.getNodeName(), e);
        }
    }
}
