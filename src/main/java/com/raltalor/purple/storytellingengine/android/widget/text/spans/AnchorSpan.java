package com.raltalor.purple.storytellingengine.android.widget.text.spans;

/**
 * Marks the text of an {@code <a name="...">} element, so a jump to the anchor can find its place in the text.
 */
public class AnchorSpan {

    private final String name;

    public AnchorSpan(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "AnchorSpan{" + name + "}";
    }
}
