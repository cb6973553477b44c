/*
 * Creates generic widgets by handing each DOM node to the ScrollState taken from the engine
 * config. It then fills the result from the node's properties and children and attaches it to the
 * parent. The Object-typed createWidget casts the parent and forwards to the typed overload.
 * Dispatch by node type is not available here: getSupportedTypes and createEmptyWidget both throw
 * UnsupportedOperationException.
 */
package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.ScrollState;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Builder which handles basic widget properties.
 */
public class WidgetBuilder extends WidgetBuilderBase {

    /**
     * Captured once in the constructor from the engine config and used as the factory for every
     * widget this builder creates.
     */
    private final ScrollState widgetFactory;

    public WidgetBuilder(final WidgetContext widgetContext) {
        super(widgetContext);
        widgetFactory = widgetContext.getEngine().getConfig().getScrollState();
    }

    @Override
    protected BaseElement createWidgetFromNode(final Node node) {
        return createEmptyWidget(node);
    }

    @Override
    public BaseElement createWidget(final Node node, final Object newParent) {
        return createWidget(node, (BaseWidget) newParent);
    }

    @Override
    protected List<String> getSupportedTypes() {
        throw new UnsupportedOperationException("Not implemented");
    }


    public STWidget createWidget(final Node node, final BaseWidget newParent) {
        // A null result is returned as is, with no properties, children or attachment applied.
        final STWidget widget = widgetFactory.createWidget(node);
        if (widget != null) {
            // Properties and children are applied before the widget is attached, so the parent
            // receives it already populated.
            applyProperties(node, widget, newParent);
            applyChildren(node, widget, newParent);
            attachWidget(newParent, widget);
        }
        return widget;
    }

    protected STWidget createEmptyWidget(final Node node) {
        throw new UnsupportedOperationException("Not implemented");
    }


}
