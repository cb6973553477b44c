package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

/**
 * An action that closes the popups of the page: every popup that is open hides when it runs.
 */
public class HidePopupAction extends BaseAction {

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public String toString() {
        return "STHidePopupAction{}";
    }
}
