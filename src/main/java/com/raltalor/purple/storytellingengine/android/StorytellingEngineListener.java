package com.raltalor.purple.storytellingengine.android;

/**
 * The life of an engine as its host (the loader listener of {@link EngineConfig}) sees it: loading the page
 * document, ready, failed, running, paused, stopped and destroyed.
 */
public interface StorytellingEngineListener {

    void onEngineLoading(String file, StorytellingEngine engine);

    void onEngineReady(StorytellingEngine engine);

    void onEngineLoadFailed(String file, Exception exception);

    void onEngineRunning(StorytellingEngine engine);

    void onEnginePaused(StorytellingEngine engine);

    void onEngineStopped(StorytellingEngine engine);

    void onEngineDestroyed(StorytellingEngine engine);
}
