package com.raltalor.purple.storytellingengine.android.widget.action;

/**
 * An action that opens a reference of the page (a link to another page, a web address, an app action URL): the
 * engine hands the reference to its host.
 */
public class ReferenceAction extends BaseAction {

    private String reference;

    public ReferenceAction() {
    }

    public ReferenceAction(final String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(final String reference) {
        this.reference = reference;
    }

    @Override
    public boolean equals(final Object o) {
        if (!super.equals(o)) {
            return false;
        }
        final ReferenceAction that = (ReferenceAction) o;
        return reference != null ? reference.equals(that.reference) : that.reference == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (reference != null ? reference.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ReferenceAction{reference=" + reference + '}';
    }
}
