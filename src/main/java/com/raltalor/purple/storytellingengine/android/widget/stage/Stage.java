/*
 * Model of a stage widget: an ordered list of scenes with an id index, a list of transitions, and
 * layout settings such as scrolling options, paging, scale factors, content size and a lock flag.
 * addScene fills the list and the index together. Lookups either scan the stage's own scenes or
 * descend through nested stages found among scene children, including a stage wrapped as the first
 * child of a popup. Getters hand out read-only views of the collections, and equals and hashCode
 * cover every field plus the superclass state.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.text.TextUtils;

import com.raltalor.purple.storytellingengine.android.widget.ActionsWidget;
import com.raltalor.purple.storytellingengine.android.widget.AppVersion;
import com.raltalor.purple.storytellingengine.android.widget.STWidget;
import com.raltalor.purple.storytellingengine.android.widget.popup.PopupModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Represents a stage. */
public class Stage extends ActionsWidget {

    private AppVersion attributes = new AppVersion();

    /**
     * Keyed by scene id and filled only by addScene. A later scene with the same id replaces the
     * earlier entry here, while both stay in scenes.
     */
    private final Map<String, SceneModel> sceneById = new HashMap<>();

    private List<SceneModel> scenes = new ArrayList<>();

    private List<Transition> transitions = new ArrayList<>();

    private ScrollingOptions scrollingOptions;

    /**
     * Stored apart from the paging flag inside scrollingOptions; neither setter updates the other.
     */
    private boolean pagingEnabled;

    private float scaleX = 1f;

    private float scaleY = 1f;

    private int contentWidth;

    private int contentHeight;

    private boolean locked;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        Stage stage = (Stage) o;

        if (pagingEnabled != stage.pagingEnabled) {
            return false;
        }
        if (Float.compare(stage.scaleX, scaleX) != 0) {
            return false;
        }
        if (Float.compare(stage.scaleY, scaleY) != 0) {
            return false;
        }
        if (contentWidth != stage.contentWidth) {
            return false;
        }
        if (contentHeight != stage.contentHeight) {
            return false;
        }
        if (locked != stage.locked) {
            return false;
        }

        if (scenes != null ? !scenes.equals(stage.scenes) : stage.scenes != null) {
            return false;
        }
        if (transitions != null ? !transitions.equals(stage.transitions) : stage.transitions != null) {
            return false;
        }
        if (scrollingOptions != null ? !scrollingOptions.equals(stage.scrollingOptions) : stage.scrollingOptions != null) {
            return false;
        }
        if (attributes != null ? !attributes.equals(stage.attributes) : stage.attributes != null) {
            return false;
        }
        return sceneById != null ? sceneById.equals(stage.sceneById) : stage.sceneById == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (scenes != null ? scenes.hashCode() : 0);
        result = 31 * result + (transitions != null ? transitions.hashCode() : 0);
        result = 31 * result + (scrollingOptions != null ? scrollingOptions.hashCode() : 0);
        result = 31 * result + (pagingEnabled ? 1 : 0);
        // A scale of plus or minus zero contributes 0, otherwise the raw float bits. Stages that
        // Float.compare judges equal therefore still land on equal hashes.
        result = 31 * result + (scaleX != +0.0f ? Float.floatToIntBits(scaleX) : 0);
        result = 31 * result + (scaleY != +0.0f ? Float.floatToIntBits(scaleY) : 0);
        result = 31 * result + contentWidth;
        result = 31 * result + contentHeight;
        result = 31 * result + (locked ? 1 : 0);
        result = 31 * result + (attributes != null ? attributes.hashCode() : 0);
        result = 31 * result + (sceneById != null ? sceneById.hashCode() : 0);
        return result;
    }

    @Override
    public String getWidgetType() {
        return "stage";
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "STStage{mId=%s, mScenes=%s}", widgetId, scenes);
    }

    /**
     * Keeps scenes and sceneById in step. Nothing in this class removes a scene, so list order is
     * the order of these calls.
     */
    public void addScene(SceneModel scene) {
        scenes.add(scene);
        sceneById.put(scene.getId(), scene);
    }

    /**
     * Scans only this stage's own scenes in list order and returns the first id match. With
     * duplicate ids it returns the older scene, while getSceneMap holds the newer one. Null or
     * empty ids give null.
     */
    public SceneModel getSceneById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (SceneModel scene : scenes) {
            if (scene.getId().equals(id)) {
                return scene;
            }
        }
        return null;
    }

    /**
     * Depth-first search: each scene's own id is checked before its children, and a nested stage
     * is searched fully before the next child or scene. A match deep inside the first scene
     * therefore wins over a direct match on the second. For example, with scenes A and B where A
     * holds a stage containing another scene with B's id, asking for B returns the nested scene.
     */
    public SceneModel findSceneRecursively(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (SceneModel scene : scenes) {
            if (id.equals(scene.getId())) {
                return scene;
            }
            for (STWidget child : scene.getChildren()) {
                Stage childStage = null;
                // A popup counts only when its first child is a stage; other popup children, and
                // popups holding a scene, are skipped.
                if (child instanceof PopupModel) {
                    PopupModel popup = (PopupModel) child;
                    if (!popup.getChildren().isEmpty()) {
                        STWidget childStageOrScene = (STWidget) popup.getChildren().get(0);
                        if (childStageOrScene instanceof Stage) {
                            childStage = (Stage) childStageOrScene;
                        }
                    }
                } else if (child instanceof Stage) {
                    childStage = (Stage) child;
                }
                if (childStage != null) {
                    SceneModel foundScene = childStage.findSceneRecursively(id);
                    if (foundScene != null) {
                        return foundScene;
                    }
                }
            }
        }
        return null;
    }

    /**
     * A stage with no parent widget is the root; StageView uses this to decide whether to compute
     * the scale itself.
     */
    public boolean isRoot() {
        return parent == null;
    }

    /**
     * Read-only view over the live list, so later addScene calls show through; the same holds for
     * getSceneMap and getTransitions.
     */
    public List<SceneModel> getScenes() {
        return Collections.unmodifiableList(scenes);
    }

    public Map<String, SceneModel> getSceneMap() {
        return Collections.unmodifiableMap(sceneById);
    }

    public List<Transition> getTransitions() {
        return Collections.unmodifiableList(transitions);
    }

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    public void setScrollingOptions(ScrollingOptions options) {
        this.scrollingOptions = options;
    }

    public ScrollingOptions getScrollingOptions() {
        return scrollingOptions;
    }

    public boolean isPagingEnabled() {
        return pagingEnabled;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public AppVersion getAttributes() {
        return attributes;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
