package com.raltalor.purple.scriptingengine.android;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.script.ScriptEngineProvider;

/**
 * The scripting engine of a reader or promo screen: one for all the pages of the screen, attached to the
 * storytelling engine of the page in front (the pager attaches it when the current page changes) and detached when
 * that engine is destroyed. A page's {@code EngineConfig} carries it as its {@link ScriptEngineProvider}.
 */
public interface ScriptEngine extends ScriptEngineProvider {

    /**
     * @return the engine of the page the scripts run on now, or null when none is attached
     */
    StorytellingEngine getAttachedEngine();
}
