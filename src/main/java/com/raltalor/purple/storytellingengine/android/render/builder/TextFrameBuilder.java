package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.text.TextFrame;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Builds the text frame of a page document (element {@code textFrame}).
 * <p/>
 * Properties of its own: {@code content} (the markup, XML-escaped in the attribute), {@code hyphenated}, {@code verticalFadingEdge}, {@code lineHeight} and {@code topCropHeight} (0..1 of the frame height).
 */
public class TextFrameBuilder extends PropertyWidgetBuilder {

    public TextFrameBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new TextFrame();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("textFrame");
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final TextFrame model = (TextFrame) widget;
        if ("content".equals(name)) {
            model.setContent(value);
        } else if ("hyphenated".equals(name)) {
            model.setHyphenated(BooleanParser.parse(value));
        } else if ("verticalFadingEdge".equals(name)) {
            model.setVerticalFadingEdgeEnabled(BooleanParser.parse(value));
        } else if ("lineHeight".equals(name)) {
            model.setLineHeight(Float.parseFloat(value));
        } else if ("topCropHeight".equals(name)) {
            model.setTopCropHeightRel(Float.parseFloat(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }
}
