/*
 * Turns a tapped text range into an engine action, run on the engine's current stage.
 */
package com.raltalor.purple.storytellingengine.android.widget.text.spans;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.STOpenWebUrlAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ValueAction;

import java.util.regex.Pattern;

public class LinkClickableSpan extends ClickableSpan {

    Pattern urlPattern = Pattern.compile( "https?://.+" );

    private final StorytellingEngine actionHandler;

    private final String url;

    public LinkClickableSpan(String url, StorytellingEngine actionHandler) {
        super();
        this.url = url;
        this.actionHandler = actionHandler;
    }

    /**
     * Left empty, so the linked text keeps the surrounding style instead of the usual link color
     * and underline.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // do nothing
    }

    @Override
    public void onClick(View widget) {
        BaseAction action;
        if (urlPattern.matcher(url).matches()) {
            STOpenWebUrlAction openWebUrlAction = new STOpenWebUrlAction();
            openWebUrlAction.setUrl(url);
            action = openWebUrlAction;
        } else {
            ValueAction valueAction = new ValueAction();
            valueAction.setValue(url);
            action = valueAction;
        }
        // The stage is looked up at click time, not when the span was created.
        actionHandler.getCurrentStage().runAction(action);
    }
}
