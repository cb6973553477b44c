package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that hands a link to its host: the {@code label} is a URL (a jump to an element or page of the issue,
 * a page of the content or the web, or an action URL). The flags tell the host how to open it: {@code active}
 * only as an action URL, {@code selected} also outside the app, {@code visible} without the reader's bars.
 */
public class FlagAction extends BaseAction {

    private String label;

    private boolean active;

    private boolean selected;

    private boolean visible;

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final FlagAction that = (FlagAction) o;
        return active == that.active && selected == that.selected && visible == that.visible
                && (label != null ? label.equals(that.label) : that.label == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (active ? 1 : 0);
        result = 31 * result + (selected ? 1 : 0);
        return 31 * result + (visible ? 1 : 0);
    }

    @Override
    public String toString() {
        return "FlagAction{" + label + ", active=" + active + ", selected=" + selected + ", visible=" + visible + "}";
    }
}
