/*
 * Action asking the popup whose widget id equals popupId to flip between shown and hidden;
 * PopupController.onAction checks the id, and PopupController creates one for itself on a tap
 * outside its children. Equality and hashing depend only on popupId.
 */
package com.raltalor.purple.storytellingengine.android.widget.popup;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class TogglePopupAction extends BaseAction {

    private String popupId;

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final TogglePopupAction that = (TogglePopupAction) o;

        return this.popupId != null ? this.popupId.equals(that.popupId) : that.popupId == null;
    }

    @Override
    public int hashCode() {
        return this.popupId != null ? this.popupId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "STTogglePopupAction{" +
            "mPopupId='" + this.popupId + '\'' +
            '}';
    }

    public String getPopupId() {
        return this.popupId;
    }

    public void setPopupId(final String popupViewId) {
        this.popupId = popupViewId;
        // The action's name is also set to the id, so anything dispatching by name sees the popup
        // id.
        this.name = popupViewId;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }
}
