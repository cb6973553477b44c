package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

/**
 * A widget whose action groups the reader can trigger by touch (stages, scenes, text frames, pdf pages).
 */
public abstract class ActionsWidget extends STWidget {

    /**
     * @return whether one of the widget's action groups holds an action the reader triggers by touch
     */
    public boolean isInteractive() {
        for (ActionGroup group : getActionGroups()) {
            for (BaseAction action : group.getActions()) {
                if (action.isInteractive() && action.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }
}
