package com.raltalor.purple.storytellingengine.android.script;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

/**
 * The scripting engine a page's config carries: it is attached to the engine that runs the page and detached
 * from it when that engine is destroyed.
 */
public interface ScriptEngineProvider {

    void attach(StorytellingEngine engine);

    void detach(StorytellingEngine engine);
}
