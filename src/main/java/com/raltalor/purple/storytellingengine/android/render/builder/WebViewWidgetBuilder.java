package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.webview.StorytellingWebWidget;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Builds the web view of a page document (element {@code webView}).
 * <p/>
 * Properties of its own: {@code url} (a page of the bundle or a web address), {@code keepAlive} and {@code transparent}.
 */
public class WebViewWidgetBuilder extends PropertyWidgetBuilder {

    public WebViewWidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node widgetNode) {
        return new StorytellingWebWidget();
    }

    @Override
    protected List<String> getSupportedTypes() {
        return Collections.singletonList("webView");
    }

    @Override
    protected void applyWidgetProperty(
            final STWidget widget,
            final String name,
            final String value,
            final BaseWidget newParent
    ) {
        final StorytellingWebWidget model = (StorytellingWebWidget) widget;
        if ("url".equals(name)) {
            model.setUrl(value);
        } else if ("keepAlive".equals(name)) {
            model.setKeepAlive(BooleanParser.parse(value));
        } else if ("transparent".equals(name)) {
            model.setTransparent(BooleanParser.parse(value));
        } else {
            super.applyWidgetProperty(widget, name, value, newParent);
        }
    }
}
