/*
 * Holds a scene's duration in seconds and its ordered list of signal inputs, on top of the
 * container widget's data. Equality and hashing cover both fields as well as the superclass's
 * state.
 */
package com.raltalor.purple.storytellingengine.android.widget.scene;

import com.raltalor.purple.storytellingengine.android.widget.ContainerWidget;
import com.raltalor.purple.storytellingengine.android.widget.SignalInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class represents a scene.
 */
public class SceneModel extends ContainerWidget {

    private float seconds;

    private final List<SignalInput> children2 = new ArrayList<>();

    @SuppressWarnings("SimplifiableIfStatement")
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

        SceneModel sceneModel = (SceneModel) o;

        // Float.compare treats NaN as equal to itself and separates 0.0f from -0.0f.
        if (Float.compare(sceneModel.seconds, seconds) != 0) {
            return false;
        }
        return !(children2 != null ? !children2.equals(sceneModel.children2) : sceneModel.children2 != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Both 0.0f and -0.0f pass the != +0.0f test as false, so both hash as 0.
        result = 31 * result + (seconds != +0.0f ? Float.floatToIntBits(seconds) : 0);
        result = 31 * result + (children2 != null ? children2.hashCode() : 0);
        return result;
    }

    public long getDurationMillis() {
        // Seconds are scaled by 1000 and truncated, so 2.5 s gives 2500 ms and negative values
        // stay negative.
        return (long) (seconds*1000);
    }

    public void setSeconds(float seconds) {
        this.seconds = seconds;
    }

    public List<SignalInput> getChildren2() {
        // Callers get a read-only view that still reflects later addChild calls. addChild is the
        // only way to change the list.
        return Collections.unmodifiableList(children2);
    }

    public void addChild(SignalInput child) {
        children2.add(child);
    }

    @Override
    public String getWidgetType() {
        return "scene";
    }
}
