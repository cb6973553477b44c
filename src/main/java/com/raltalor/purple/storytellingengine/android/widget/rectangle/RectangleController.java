/*
 * Wires a rectangle widget into the engine: it builds a RectangleView for its model and reports
 * the content as loaded straight away, because a plain rectangle has nothing to fetch or free.
 * Touch and swipe handling are inherited from TouchActionController.
 */
package com.raltalor.purple.storytellingengine.android.widget.rectangle;

import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.TouchActionController;

/**
 * Class that handles a {@link RectangleModel} and a {@link RectangleView}.
 */
public class RectangleController extends TouchActionController {

    public RectangleController(StorytellingEngine storytelling, RectangleModel widget,
                               AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
		super(storytelling, widget, parent);
	}

    @Override
    protected RectangleView createView(ViewGroup container) {
    	// The container argument is ignored. The view is built with the engine's context and keeps
    	// this controller for sizing and swipe queries.
    	return new RectangleView(storytelling.getEngineManager().getContext(), this);
	}

    @Override
    protected void loadContent(StorytellingBundle bundle, ContentLoadedListener listener) {
        // The listener may be null. When present, it is called synchronously, so loading has
        // finished before this method returns.
        if (listener != null) {
            listener.onContentLoaded();
        }
    }

    @Override
    protected void releaseContent () {
        // nothing to do
    }
}
