package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenFileAction;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses an action that opens a file of the content,
 * {@code <openFile path="…" external="false" embedded="false" cacheable="false" autoClose="false" showProgress="false"
 * allowZoom="false"/>}: the engine hands the action to its host, which opens it in the app (modal, or embedded
 * in the reader) or, with {@code external="true"}, outside the app. The element and attribute names are inferred
 * (the page documents the code was written for are not in the tree); {@code target} keeps its meaning of every
 * action (the widget that runs it).
 */
public class OpenFileActionParser extends ActionParser<STOpenFileAction> {

    public OpenFileActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Collections.singletonList("openFile");
    }

    @Override
    protected STOpenFileAction createElement(final Node node) {
        return new STOpenFileAction();
    }

    @Override
    protected void parseAttribute(final STOpenFileAction action, final String attributeName,
            final String attributeValue, final STWidget widget) {
        if ("path".equals(attributeName)) {
            action.setFilePath(attributeValue);
        } else if ("external".equals(attributeName)) {
            action.setTarget(BooleanParser.parse(attributeValue) ? STOpenFileAction.Target.EXTERNAL : STOpenFileAction.Target.INTERNAL);
        } else if ("embedded".equals(attributeName)) {
            action.setMode(BooleanParser.parse(attributeValue) ? STOpenFileAction.Mode.EMBEDDED : STOpenFileAction.Mode.MODAL);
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
