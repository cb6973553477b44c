package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.image.ImageWidgetModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Builds the image of a page document (element {@code image}).
 * <p/>
 * Properties of its own: {@code imageURL} (a path in the bundle or a web address), {@code contentDescription} and {@code alpha}.
 */
public class ImageWidgetBuilder extends PropertyWidgetBuilder {

    public ImageWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new ImageWidgetModel();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("image");
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final ImageWidgetModel model = (ImageWidgetModel) widget;
        if ("imageURL".equals(name)) {
            model.setImageUrl(value);
        } else if ("contentDescription".equals(name)) {
            model.setContentDescription(value);
        } else if ("alpha".equals(name)) {
            model.setAlpha(Float.parseFloat(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }
}
