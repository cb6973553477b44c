package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses an action that opens a web page,
 * {@code <openUrl url="…" external="false" embedded="false" cacheable="false" autoClose="false" showProgress="false"
 * allowZoom="false"/>}: the engine hands the action to its host, which opens it in the app (modal, or embedded
 * in the reader) or, with {@code external="true"}, outside the app. The element and attribute names are inferred
 * (the page documents the code was written for are not in the tree); {@code target} keeps its meaning of every
 * action (the widget that runs it).
 */
public class OpenWebUrlActionParser extends ActionParser<STOpenWebUrlAction> {

    public OpenWebUrlActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Collections.singletonList("openUrl");
    }

    @Override
    protected STOpenWebUrlAction createElement(final Node node) {
        return new STOpenWebUrlAction();
    }

    @Override
    protected void parseAttribute(final STOpenWebUrlAction action, final String attributeName,
            final String attributeValue, final STWidget widget) {
        if ("url".equals(attributeName)) {
            action.setUrl(attributeValue);
        } else if ("external".equals(attributeName)) {
            action.setTarget(BooleanParser.parse(attributeValue) ? STOpenWebUrlAction.Target.EXTERNAL : STOpenWebUrlAction.Target.INTERNAL);
        } else if ("embedded".equals(attributeName)) {
            action.setMode(BooleanParser.parse(attributeValue) ? STOpenWebUrlAction.Mode.EMBEDDED : STOpenWebUrlAction.Mode.MODAL);
        } else if ("cacheable".equals(attributeName)) {
            action.setCacheable(BooleanParser.parse(attributeValue));
        } else if ("autoClose".equals(attributeName)) {
            action.setAutoClose(BooleanParser.parse(attributeValue));
        } else if ("showProgress".equals(attributeName)) {
            action.setShowProgress(BooleanParser.parse(attributeValue));
        } else if ("allowZoom".equals(attributeName)) {
            action.setAllowZoom(BooleanParser.parse(attributeValue));
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }
}
