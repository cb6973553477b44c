package com.raltalor.purple.storytellingengine.android.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A widget that holds other widgets (scenes, popups). Adding a child makes this widget its parent.
 */
public abstract class ContainerWidget extends ActionsWidget {

    private final List<STWidget> children = new ArrayList<>();

    public List<STWidget> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public void addChild(final STWidget child) {
        child.setParent(this);
        children.add(child);
    }

    public boolean removeChild(final STWidget child) {
        // by identity: two widgets of a page may be equal in every value
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == child) {
                children.remove(i);
                if (child.getParent() == this) {
                    child.setParent(null);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(final Object o) {
        return super.equals(o) && children.equals(((ContainerWidget) o).children);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + children.hashCode();
    }
}
