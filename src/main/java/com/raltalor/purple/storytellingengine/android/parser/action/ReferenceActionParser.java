package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.ReferenceAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses a link of the page, {@code <openReference reference="pkapp://…"/>}: the engine hands the reference to its
 * host.
 */
public class ReferenceActionParser extends ActionParser<ReferenceAction> {

    public ReferenceActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Collections.singletonList("openReference");
    }

    @Override
    protected ReferenceAction createElement(final Node node) {
        return new ReferenceAction();
    }

    @Override
    protected void parseAttribute(final ReferenceAction action, final String attributeName,
            final String attributeValue, final STWidget widget) {
        if ("reference".equals(attributeName)) {
            action.setReference(attributeValue);
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }
}
