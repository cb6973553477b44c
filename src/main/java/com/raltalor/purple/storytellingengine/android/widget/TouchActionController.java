package com.raltalor.purple.storytellingengine.android.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

/**
 * A controller of a widget the reader touches: a tap on its view runs the widget's {@code tap} action group, and
 * a swipe over it runs its swipe action groups (see {@link AbstractWidgetController#onInterceptTouchEvent}).
 */
public abstract class TouchActionController<W extends ActionsWidget, V extends View> extends AbstractWidgetController<W, V> {

    public static final String TAP_ACTION_GROUP = "tap";

    protected TouchActionController(final StorytellingEngine storytellingEngine, final W widget,
            final AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytellingEngine, widget, parent);
    }

    /**
     * Lets taps on the view of a widget with tap actions run them.
     */
    @Override
    protected void applyLayout(final View view, final ViewGroup parent) {
        super.applyLayout(view, parent);
        final ActionGroup tapActions = widget.getActionGroup(TAP_ACTION_GROUP);
        if (tapActions != null && !tapActions.getActions().isEmpty()) {
            setupTouchHandling(view);
        }
    }

    /**
     * Makes taps on the view call {@link #triggerActions(View)}.
     */
    protected void setupTouchHandling(final View view) {
        view.setClickable(true);
        view.setOnClickListener(this::triggerActions);
    }

    /**
     * Runs the tap actions of the widget; the sender is the view that was tapped.
     */
    protected void triggerActions(final View sender) {
        onAction(widget.getActionGroup(TAP_ACTION_GROUP));
    }

    /**
     * @return whether the view takes the touch gesture from its children: a swipe the widget has actions for
     */
    public boolean interceptTouchEvent(final View view, final MotionEvent event) {
        return onInterceptTouchEvent(view, event);
    }
}
