package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that hands a value to the app: a link of a text frame or a web view that is no web page (an action
 * URL such as {@code pkapp://action/downloadPreviewIssue}), which the app's action URL handling runs.
 */
public class ValueAction extends BaseAction {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final String other = ((ValueAction) o).value;
        return value != null ? value.equals(other) : other == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ValueAction{" + value + "}";
    }
}
