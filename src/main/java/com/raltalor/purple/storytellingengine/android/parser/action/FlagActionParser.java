package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.FlagAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses a link action, {@code <flag label="…" active="false" selected="false" visible="false"/>}: the engine hands
 * it to its host, which opens the label as a URL (see {@link FlagAction}). The element and attribute names are
 * inferred from the class's members (the page documents the code was written for are not in the tree);
 * {@code target} keeps its meaning of every action (the widget that runs it).
 */
public class FlagActionParser extends ActionParser<FlagAction> {

    public FlagActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Collections.singletonList("flag");
    }

    @Override
    protected FlagAction createElement(final Node node) {
        return new FlagAction();
    }

    @Override
    protected void parseAttribute(final FlagAction action, final String attributeName, final String attributeValue,
            final STWidget widget) {
        if ("label".equals(attributeName)) {
            action.setLabel(attributeValue);
        } else if ("active".equals(attributeName)) {
            action.setActive(BooleanParser.parse(attributeValue));
        } else if ("selected".equals(attributeName)) {
            action.setSelected(BooleanParser.parse(attributeValue));
        } else if ("visible".equals(attributeName)) {
            action.setVisible(BooleanParser.parse(attributeValue));
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }
}
