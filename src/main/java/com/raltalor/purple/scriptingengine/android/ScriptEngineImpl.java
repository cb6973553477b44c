package com.raltalor.purple.scriptingengine.android;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The scripting engine: follows the page in front. Attaching another engine replaces the one attached before;
 * detaching an engine that is not the attached one (a page off screen being destroyed) leaves the current one.
 */
public class ScriptEngineImpl implements ScriptEngine {

    private static final Logger LOG = LoggerFactory.getLogger(ScriptEngineImpl.class);

    private StorytellingEngine attachedEngine;

    @Override
    public synchronized void attach(StorytellingEngine engine) {
        if (engine == null || engine.isDestroyed()) {
            LOG.debug("not attaching destroyed or missing engine {}", engine);
            return;
        }
        if (attachedEngine != engine) {
            LOG.debug("attach {} (was {})", engine, attachedEngine);
            attachedEngine = engine;
        }
    }

    @Override
    public synchronized void detach(StorytellingEngine engine) {
        if (attachedEngine == engine) {
            LOG.debug("detach {}", engine);
            attachedEngine = null;
        }
    }

    @Override
    public synchronized StorytellingEngine getAttachedEngine() {
        return attachedEngine;
    }
}
