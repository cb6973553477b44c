/*
 * Non-interactive action that names a target scene by id. Unlike the next and previous jumps, it
 * leaves the inherited name untouched, and it compares only the scene id on top of the base
 * equality.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.jump;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class JumpToSceneAction extends BaseAction {

    private String sceneId;

    /**
     * Requires an exact class match and base equality, then compares scene ids, where two null ids
     * count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JumpToSceneAction that = (JumpToSceneAction) o;
        return sceneId != null ? sceneId.equals(that.sceneId) : that.sceneId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (sceneId != null ? sceneId.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "STJumpToSceneAction{" +
                "mSceneId='" + sceneId + '\'' +
                '}';
    }

    public String getSceneId() {
        return sceneId;
    }

    /**
     * A null id is accepted; equals and hashCode treat it as its own distinct value.
     */
    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

}
