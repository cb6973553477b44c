package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.popup.FullscreenMode;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Builds the popup of a page document (element {@code popup}).
 * <p/>
 * Properties of its own: {@code fadeInDuration} and {@code fadeOutDuration} (seconds), {@code backgroundColor}, {@code dismissOnTouchOutside} and {@code fullscreenMode} ({@code OFF}, {@code FILL_INSIDE}, {@code FILL_TO_WIDTH}).
 */
public class PopupWidgetBuilder extends PropertyWidgetBuilder {

    public PopupWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new PopupModel();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("popup");
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final PopupModel model = (PopupModel) widget;
        if ("fadeInDuration".equals(name)) {
            model.setFadeInDuration(Float.parseFloat(value));
        } else if ("fadeOutDuration".equals(name)) {
            model.setFadeOutDuration(Float.parseFloat(value));
        } else if ("backgroundColor".equals(name)) {
            model.setBackgroundColor(value);
        } else if ("dismissOnTouchOutside".equals(name)) {
            model.setDismissOnTouchOutside(BooleanParser.parse(value));
        } else if ("fullscreenMode".equals(name)) {
            model.setFullscreenMode(FullscreenMode.valueOf(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }
}
