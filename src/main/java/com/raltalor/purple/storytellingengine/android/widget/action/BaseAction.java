package com.raltalor.purple.storytellingengine.android.widget.action;

import com.raltalor.purple.storytellingengine.android.BaseElement;

import java.util.ArrayList;
import java.util.List;

/**
 * An action of a page document (jump to a scene, play audio, toggle a popup, open a link, ...).
 * <p/>
 * The controller that runs an action calls {@link #notifyListeners()} when the action has finished; the
 * listeners registered then (the stage that queued the action) go on with their queue. A listener is told
 * once: it is removed when told.
 */
public abstract class BaseAction extends BaseElement {

    private final List<ActionListener> listeners = new ArrayList<>();

    private boolean enabled = true;

    /**
     * @return whether the action comes from the reader's touch (a tap or a link) rather than from the page
     * running by itself
     */
    public boolean isInteractive() {
        return true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void addListener(final ActionListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(final ActionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void notifyListeners() {
        final List<ActionListener> toNotify;
        synchronized (listeners) {
            toNotify = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (ActionListener listener : toNotify) {
            listener.onActionFinished(this);
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        return enabled == ((BaseAction) o).enabled;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (enabled ? 1 : 0);
    }

    public interface ActionListener {

        void onActionFinished(BaseAction action);
    }
}
