package com.raltalor.purple.storytellingengine.android.widget;

import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The actions a widget runs on one trigger, named after it: {@code enter}, {@code swipe_left},
 * {@code swipe_right}, {@code swipe_up}, {@code swipe_down}, ...
 */
public class ActionGroup {

    private final String name;

    private final List<BaseAction> actions = new ArrayList<>();

    public ActionGroup(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<BaseAction> getActions() {
        return Collections.unmodifiableList(actions);
    }

    public void addAction(final BaseAction action) {
        actions.add(action);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ActionGroup that = (ActionGroup) o;
        return (name != null ? name.equals(that.name) : that.name == null) && actions.equals(that.actions);
    }

    @Override
    public int hashCode() {
        return 31 * (name != null ? name.hashCode() : 0) + actions.hashCode();
    }

    @Override
    public String toString() {
        return "ActionGroup{name=" + name + ", actions=" + actions + '}';
    }
}
