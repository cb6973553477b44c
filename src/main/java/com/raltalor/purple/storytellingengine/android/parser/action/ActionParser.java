package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.StorytellingLog;
import com.raltalor.purple.storytellingengine.android.parser.AbstractNodeParser;
import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import org.w3c.dom.Node;

/**
 * Base of the parsers of action elements. The argument is the widget whose action group holds the action.
 * <p/>
 * Attributes every action has: {@code id}, {@code target} (the id of the widget that runs the action; the
 * parsers set a default) and {@code enabled}.
 */
public abstract class ActionParser<A extends BaseAction> extends AbstractNodeParser<A, STWidget> {

    protected ActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected void parseAttribute(final A action, final String attributeName, final String attributeValue,
            final STWidget widget) {
        if ("id".equals(attributeName)) {
            action.setId(attributeValue);
        } else if ("target".equals(attributeName)) {
            action.setName(attributeValue);
        } else if ("enabled".equals(attributeName)) {
            action.setEnabled(BooleanParser.parse(attributeValue));
        } else {
            storytellingLog.log(StorytellingLog.LogMessage.builder(getClass().getSimpleName())
                    .level(StorytellingLog.LogMessage.LogLevel.DEBUG)
                    .message("Ignoring attribute %s of action %s", attributeName, action)
                    .build());
        }
    }

    @Override
    protected void parseChild(final A action, final String childName, final Node childNode, final STWidget widget) {
        storytellingLog.log(StorytellingLog.LogMessage.builder(getClass().getSimpleName())
                .level(StorytellingLog.LogMessage.LogLevel.WARN)
                .message("Ignoring element %s in action %s", childName, action)
                .build());
    }

    /**
     * An action without a target is run by the widget that holds it.
     */
    @Override
    protected void finishParsing(final STWidget widget, final A action) {
        if (action.getName() == null && widget != null) {
            action.setName(widget.getWidgetId());
        }
    }
}
