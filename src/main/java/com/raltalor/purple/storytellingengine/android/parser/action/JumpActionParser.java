package com.raltalor.purple.storytellingengine.android.parser.action;

import com.raltalor.purple.storytellingengine.android.parser.WidgetContext;
import com.raltalor.purple.storytellingengine.android.render.builder.BooleanParser;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToNextSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToPreviousSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToSceneAction;

import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;

/**
 * Parses the scene jumps of a stage: {@code <jumpToScene scene="id"/>},
 * {@code <jumpToNextScene loop="true"/>} and {@code <jumpToPreviousScene loop="true"/>}; {@code stage} names the
 * stage that jumps, by default the stage around the action.
 */
public class JumpActionParser extends ActionParser<BaseAction> {

    public JumpActionParser(final WidgetContext context) {
        super(context);
    }

    @Override
    protected List<String> getSupportedNodeNames() {
        return Arrays.asList("jumpToScene", "jumpToNextScene", "jumpToPreviousScene");
    }

    @Override
    protected BaseAction createElement(final Node node) {
        final String name = node.getNodeName();
        if ("jumpToScene".equals(name)) {
            return new JumpToSceneAction();
        } else if ("jumpToNextScene".equals(name)) {
            return new JumpToNextSceneAction();
        }
        return new JumpToPreviousSceneAction();
    }

    @Override
    protected void parseAttribute(final BaseAction action, final String attributeName, final String attributeValue,
            final STWidget widget) {
        if ("scene".equals(attributeName) && action instanceof JumpToSceneAction) {
            ((JumpToSceneAction) action).setSceneId(attributeValue);
        } else if ("stage".equals(attributeName)) {
            action.setName(attributeValue);
            setStageId(action, attributeValue);
        } else if ("loop".equals(attributeName)) {
            if (action instanceof JumpToNextSceneAction) {
                ((JumpToNextSceneAction) action).setLoop(BooleanParser.parse(attributeValue));
            } else if (action instanceof JumpToPreviousSceneAction) {
                ((JumpToPreviousSceneAction) action).setLoop(BooleanParser.parse(attributeValue));
            }
        } else {
            super.parseAttribute(action, attributeName, attributeValue, widget);
        }
    }

    /**
     * A jump is run by the stage it names, or else by the stage around it.
     */
    @Override
    protected void finishParsing(final STWidget widget, final BaseAction action) {
        if (action.getName() == null) {
            final Stage stage = widget instanceof Stage ? (Stage) widget : context.getCurrentStage();
            if (stage != null) {
                action.setName(stage.getWidgetId());
            }
        }
        super.finishParsing(widget, action);
    }

    private static void setStageId(final BaseAction action, final String stageId) {
        if (action instanceof JumpToNextSceneAction) {
            ((JumpToNextSceneAction) action).setStageId(stageId);
        } else if (action instanceof JumpToPreviousSceneAction) {
            ((JumpToPreviousSceneAction) action).setStageId(stageId);
        }
    }
}
