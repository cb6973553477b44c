package com.raltalor.purple.storytellingengine.android;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.parser.DocumentLoader;
import com.raltalor.purple.storytellingengine.android.script.ScriptEngineProvider;
import com.raltalor.purple.storytellingengine.android.view.StorytellingView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.SignalDispatcher;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ReferenceAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.TransitionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The engine: it reads the page document on a loader thread, builds the controllers of its widgets on the main
 * thread and runs the root stage through the host's life cycle. See {@link StorytellingEngine}.
 */
public class StorytellingEngineImpl implements StorytellingEngine {

    private static final Logger LOG = LoggerFactory.getLogger(StorytellingEngineImpl.class);

    private enum State {
        CREATED, LOADING, READY, RUNNING, PAUSED, FAILED, DESTROYED
    }

    private final StorytellingEngineManager manager;

    private final EngineConfig config;

    private final StorytellingLog log = new StorytellingLog();

    private final SignalDispatcher signalDispatcher = new SignalDispatcher();

    private final TransitionManager transitionManager = new TransitionManager();

    private final Map<String, Object> attributes = new ConcurrentHashMap<>();

    private final List<AbstractWidgetController<?, ?>> controllers = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final StorytellingView view;

    private final Navigator navigator = new Navigator() {
        @Override
        public void navigate(final Stage stage) {
            final EngineCallbacks callbacks = getConfig().getViewListener();
            if (callbacks != null) {
                callbacks.onStageEvent(stage);
            }
        }

        @Override
        public void navigate(final SceneModel scene) {
            final EngineCallbacks callbacks = getConfig().getViewListener();
            if (callbacks != null) {
                callbacks.onSceneEvent(scene);
            }
        }
    };

    private final LinkHandler linkHandler = (reference, args) -> {
        final EngineCallbacks callbacks = getConfig().getViewListener();
        if (callbacks != null) {
            callbacks.onActionEvent(new ReferenceAction(reference));
        }
    };

    private volatile State state = State.CREATED;

    private StageController stageController;

    private String path;

    StorytellingEngineImpl(final StorytellingEngineManager manager, final EngineConfig config) {
        this.manager = manager;
        this.config = config;
        this.view = new StorytellingView(manager.getContext(), this);
        // the services the widgets look up by name
        setAttribute("bitmapLoadingService", new com.raltalor.purple.storytellingengine.android.graphics.ImageLoader(
                new com.raltalor.purple.storytellingengine.android.cache.BitmapCache(
                        (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)), this));
        setAttribute("javascriptManager",
                new com.raltalor.purple.storytellingengine.android.widget.webview.JavascriptLoader(manager.getContext()));
        setAttribute("resourceProvider", new com.raltalor.purple.storytellingengine.android.resources.FontLoader(this,
                new com.raltalor.purple.storytellingengine.android.cache.Cache<>(),
                new com.raltalor.purple.storytellingengine.android.resources.AssetFontResolver(
                        manager.getContext().getAssets())));
        try {
            setAttribute("stylesheetRuleService", new com.raltalor.purple.storytellingengine.android.resources.StyleSheetLoader(
                    new com.raltalor.purple.storytellingengine.android.cache.Cache<>(), config, config.getContentProvider()));
        } catch (RuntimeException e) {
            LOG.warn("Could not read the style sheet of {}: {}", config.getId(), e.toString());
        }
    }

    @Override
    public String getId() {
        return config.getId();
    }

    @Override
    public void load(final String path) {
        load(path, null);
    }

    @Override
    public void load(final String path, final StorytellingBundle savedState) {
        if (state != State.CREATED && state != State.FAILED) {
            LOG.warn("Engine {} already loaded {}, ignoring load of {}", getId(), this.path, path);
            return;
        }
        this.path = path;
        state = State.LOADING;
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineLoading(path, this);
        }
        manager.getWidgetRegistry().getSingleThreadExecutor("DocumentLoader").execute(() -> {
            try {
                final Stage stage = new DocumentLoader(this).load(path);
                mainHandler.post(() -> onDocumentLoaded(path, stage, savedState));
            } catch (Exception e) {
                mainHandler.post(() -> onLoadFailed(path, e));
            }
        });
    }

    private void onDocumentLoaded(final String path, final Stage stage, final StorytellingBundle savedState) {
        if (state != State.LOADING) {
            return;
        }
        final StageController controller;
        try {
            final AbstractWidgetController<Stage, ? extends View> created =
                    config.getPolicy().createController(this, stage, null);
            if (!(created instanceof StageController)) {
                throw new IllegalStateException("No controller for the stage of " + path);
            }
            controller = (StageController) created;
            stageController = controller;
            final View stageView = controller.loadView(view);
            view.addView(stageView);
        } catch (RuntimeException e) {
            onLoadFailed(path, e);
            return;
        }
        controller.load(savedState, new AbstractWidgetController.LoadCallback() {
            @Override
            protected void onComplete() {
                if (state == State.LOADING) {
                    state = State.READY;
                    final StorytellingEngineListener listener = config.getLoaderListener();
                    if (listener != null) {
                        listener.onEngineReady(StorytellingEngineImpl.this);
                    }
                }
            }
        });
    }

    private void onLoadFailed(final String path, final Exception exception) {
        if (state == State.DESTROYED) {
            return;
        }
        LOG.error("Could not load page {}", path, exception);
        state = State.FAILED;
        log.log(StorytellingLog.LogMessage.builder(StorytellingEngineImpl.class.getSimpleName())
                .level(StorytellingLog.LogMessage.LogLevel.ERROR)
                .message("Could not load %s: %s", path, exception.getMessage())
                .build());
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineLoadFailed(path, exception);
        }
    }

    @Override
    public void start() {
        if (state != State.READY) {
            LOG.debug("start ignored in state {}", state);
            return;
        }
        stageController.start2();
        state = State.RUNNING;
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineRunning(this);
        }
    }

    @Override
    public void stop() {
        if (state != State.RUNNING && state != State.PAUSED) {
            return;
        }
        stageController.makeReady();
        state = State.READY;
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineStopped(this);
        }
    }

    @Override
    public void pause() {
        if (state != State.RUNNING) {
            return;
        }
        stageController.pause();
        state = State.PAUSED;
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEnginePaused(this);
        }
    }

    @Override
    public void resume() {
        if (state != State.PAUSED) {
            return;
        }
        stageController.resume();
        state = State.RUNNING;
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineRunning(this);
        }
    }

    @Override
    public void destroy() {
        if (state == State.DESTROYED) {
            return;
        }
        state = State.DESTROYED;
        if (stageController != null) {
            stageController.unload();
            stageController.destroy();
            stageController = null;
        }
        final List<AbstractWidgetController<?, ?>> registered;
        synchronized (controllers) {
            registered = new ArrayList<>(controllers);
            controllers.clear();
        }
        for (AbstractWidgetController<?, ?> controller : registered) {
            if (controller.getState() != AbstractWidgetController.WidgetState.DESTROYED) {
                controller.destroy();
            }
        }
        view.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        final ScriptEngineProvider scriptEngine = config.getViewListenerAdapter();
        if (scriptEngine != null) {
            scriptEngine.detach(this);
        }
        manager.onEngineDestroyed(this);
        final StorytellingEngineListener listener = config.getLoaderListener();
        if (listener != null) {
            listener.onEngineDestroyed(this);
        }
    }

    @Override
    public boolean isReady() {
        return state == State.READY;
    }

    @Override
    public boolean isRunning() {
        return state == State.RUNNING;
    }

    @Override
    public boolean isPaused() {
        return state == State.PAUSED;
    }

    @Override
    public boolean isDestroyed() {
        return state == State.DESTROYED;
    }

    @Override
    public StorytellingBundle saveState() {
        final StorytellingBundle bundle = new StorytellingBundle();
        if (stageController != null) {
            stageController.collectState(bundle);
        }
        return bundle;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public StageController getCurrentStage() {
        return stageController;
    }

    @Override
    public void registerWidget(final AbstractWidgetController<?, ?> controller) {
        synchronized (controllers) {
            controllers.add(controller);
        }
    }

    /**
     * Runs an action the reader triggered that the page does not run itself: a link is handed to the host's link
     * handling, any other action to the host; then the action counts as finished.
     */
    public void dispatchAction(final BaseAction action) {
        if (action instanceof ReferenceAction) {
            linkHandler.handle(((ReferenceAction) action).getReference(), new Object[] {});
        } else {
            final EngineCallbacks callbacks = config.getViewListener();
            if (callbacks != null) {
                callbacks.onActionEvent(action);
            }
        }
        action.notifyListeners();
    }

    @Override
    public EngineConfig getConfig() {
        return config;
    }

    @Override
    public StorytellingEngineManager getEngineManager() {
        return manager;
    }

    @Override
    public StorytellingLog getLog() {
        return log;
    }

    @Override
    public ThreadManager getWidgetRegistry() {
        return manager.getWidgetRegistry();
    }

    @Override
    public SignalDispatcher getActionListener() {
        return signalDispatcher;
    }

    @Override
    public Navigator getNavigator() {
        return navigator;
    }

    @Override
    public LinkHandler getLinkHandler() {
        return linkHandler;
    }

    @Override
    public TransitionManager getTransitionManager() {
        return transitionManager;
    }

    @Override
    public Object getAttribute(final String name) {
        return attributes.get(name);
    }

    @Override
    public void setAttribute(final String name, final Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    @Override
    public String toString() {
        return "StorytellingEngine{id=" + getId() + ", path=" + path + ", state=" + state + '}';
    }
}
