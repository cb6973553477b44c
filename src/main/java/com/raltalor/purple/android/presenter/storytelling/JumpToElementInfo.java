package com.raltalor.purple.android.presenter.storytelling;

import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;

/**
 * A jump to an element of a page (its id or alias, and how the page aligns it), as a page-jump URL asks for it
 * ({@code …/page/<page>#<element>?align=…}). The issue pager hands it to the page fragment once that page shows.
 */
public final class JumpToElementInfo {

    private final String elementId;
    private final JumpToElementAlignment alignment;

    private JumpToElementInfo(String elementId, JumpToElementAlignment alignment) {
        this.elementId = elementId;
        this.alignment = alignment;
    }

    public static JumpToElementInfo create(String elementId, JumpToElementAlignment alignment) {
        return new JumpToElementInfo(elementId, alignment);
    }

    public String getElementId() {
        return elementId;
    }

    public JumpToElementAlignment getAlignment() {
        return alignment;
    }
}
