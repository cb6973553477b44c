package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.popup.HidePopupAction;
import com.raltalor.purple.storytellingengine.android.widget.popup.TogglePopupAction;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses the popup actions that a {@code PopupController} runs: {@code <togglePopup popup="id"/>} opens the popup
 * when it is closed and closes it when it is open; {@code <hidePopup/>} closes every open popup of the page. The
 * element and attribute names are inferred (the page documents the code was written for are not in the tree).
 */
public class PopupActionParser extends ActionParser<BaseAction> {

    /** The name every popup takes an action under (see {@code PopupController.dispatchStorytellingAction}). */
    private static final String ALL_POPUPS = "popupWildcard";

    public PopupActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Arrays.asList("togglePopup", "hidePopup");
    }

    @Override
    protected BaseAction createElement(final Node node) {
        if ("togglePopup".equals(node.getNodeName())) {
            return new TogglePopupAction();
        }
        final HidePopupAction action = new HidePopupAction();
        action.setName(ALL_POPUPS);
        return action;
    }

    @Override
    protected void parseAttribute(final BaseAction action, final String attributeName, final String attributeValue,
            final STWidget widget) {
        if ("popup".equals(attributeName) && action instanceof TogglePopupAction) {
            ((TogglePopupAction) action).setPopupId(attributeValue);
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }
}
