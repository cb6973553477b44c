/*
 * Describes a non-interactive action that holds a stage id and a loop flag. Setting the stage id
 * also copies it into the inherited name field, and both values take part in equality, hashing and
 * the string form.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.jump;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

public class JumpToNextSceneAction extends BaseAction {

    private String stageId;

    private boolean loop;

    public String getStageId() {
        return stageId;
    }

    /**
     * Also overwrites the inherited name, so a later call replaces whatever name was set before.
     */
    public void setStageId(String stageId) {
        this.stageId = stageId;
        this.name = stageId;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * The getClass comparison means subclasses and the sibling jump actions never compare equal to
     * this type. A null stage id matches only another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        JumpToNextSceneAction that = (JumpToNextSceneAction) o;
        if (loop != that.loop) return false;
        return stageId != null ? stageId.equals(that.stageId) : that.stageId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (stageId != null ? stageId.hashCode() : 0);
        result = 31 * result + (loop ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "STJumpToNextSceneAction{" +
                "mStageId='" + stageId + '\'' +
                ", mLoop=" + loop +
                '}';
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

}
