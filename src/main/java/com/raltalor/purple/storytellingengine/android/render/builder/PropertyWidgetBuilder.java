package com.raltalor.purple.storytellingengine.android.render.builder;

import com.raltalor.purple.storytellingengine.android.BaseElement;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;

/**
 * A builder for one widget type with properties of its own: subclasses set their properties in
 * {@link #applyWidgetProperty} and hand the others on to it, where the properties every widget has are set.
 */
public abstract class PropertyWidgetBuilder extends WidgetBuilderBase {

    protected PropertyWidgetBuilder(final WidgetContext context) {
        super(context);
    }

    @Override
    protected void applyProperty(final BaseElement widget, final String name, final String value,
            final Object newParent) {
        final BaseWidget parent = newParent instanceof BaseWidget ? (BaseWidget) newParent : null;
        if (widget instanceof STWidget) {
            applyWidgetProperty((STWidget) widget, name, value, parent);
        } else if (widget instanceof BaseWidget) {
            applyNestedProperty((BaseWidget) widget, name, value, parent);
        } else {
            super.applyProperty(widget, name, value, newParent);
        }
    }

    /**
     * Sets a property of a widget of the builder's type.
     */
    protected void applyWidgetProperty(final STWidget widget, final String name, final String value,
            final BaseWidget newParent) {
        super.applyProperty(widget, name, value, newParent);
    }

    /**
     * Sets a property of a widget nested in one of the builder's type.
     */
    protected void applyNestedProperty(final BaseWidget widget, final String name, final String value,
            final BaseWidget newParent) {
        super.applyProperty(widget, name, value, newParent);
    }
}
