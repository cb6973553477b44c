package com.raltalor.purple.storytellingengine.android.widget.rectangle;

import com.raltalor.purple.storytellingengine.android.widget.ActionsWidget;

/**
 * A rectangle of a page document (type {@code rectangle}): a touchable area drawn with the fill, border, corner
 * radius and shadow of its appearance.
 */
public class RectangleModel extends ActionsWidget {

    @Override
    public String getWidgetType() {
        return "rectangle";
    }
}
