package com.raltalor.purple.storytellingengine.android;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.TransitionManager;

/**
 * Loads one page document and runs it: it parses the document into a widget tree, builds the controllers of the
 * widgets, lays out their views in {@link #getView()} and drives them through the host's life cycle.
 * <p/>
 * States: created → loading → ready → running ⇄ paused, running → ready (stopped), any → destroyed. The host
 * hears of them through the {@link StorytellingEngineListener} of the config.
 */
public interface StorytellingEngine {

    String getId();

    /**
     * Loads the page document at the path (inside the config's content provider).
     */
    void load(String path);

    /**
     * Loads the page document and restores the state saved by {@link #saveState()}.
     */
    void load(String path, StorytellingBundle state);

    void start();

    void stop();

    void pause();

    void resume();

    void destroy();

    boolean isReady();

    boolean isRunning();

    boolean isPaused();

    boolean isDestroyed();

    /**
     * @return the state of the page (scene, scale, scroll and paging position, ...) for a later {@link #load}
     */
    StorytellingBundle saveState();

    /**
     * @return the root view of the page; it stays empty until the document is loaded
     */
    View getView();

    /**
     * @return the controller of the page's root stage, or null before the document is loaded
     */
    StageController getCurrentStage();

    void registerWidget(AbstractWidgetController<?, ?> controller);

    EngineConfig getConfig();

    StorytellingEngineManager getEngineManager();

    StorytellingLog getLog();

    ThreadManager getWidgetRegistry();

    SignalDispatcher getActionListener();

    Navigator getNavigator();

    LinkHandler getLinkHandler();

    TransitionManager getTransitionManager();

    /**
     * @return a service of the engine by its name ({@code stylesheetRuleService}, {@code resourceProvider},
     * {@code bitmapLoadingService}, {@code javascriptManager}, ...), or null
     */
    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    /**
     * Tells the host what the page shows while it runs.
     */
    interface Navigator {

        void navigate(com.raltalor.purple.storytellingengine.android.widget.stage.Stage stage);

        void navigate(com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel scene);
    }

    /**
     * Opens a reference (a link of the page) through the host.
     */
    interface LinkHandler {

        void handle(String reference, Object[] args);
    }
}
