package com.raltalor.purple.storytellingengine.android.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The view of a widget: it knows its controller and its model and draws a foreground (the widget's border) over
 * its content.
 */
public interface WidgetView<M extends BaseWidget, C extends AbstractWidgetController> {

    C getController();

    M getModel();

    void setForegroundDrawable(Drawable drawable);

    Drawable getForegroundDrawable();
}
