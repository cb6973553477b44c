/*
 * Hosts a storytelling engine inside a support Fragment and ties the engine's load, start, pause,
 * resume and destroy steps to the fragment lifecycle and to the user-visible hint.
 * onActivityCreated restores any saved engine state and calls createEngine, which gets an engine
 * from StorytellingEngineManager, loads the subclass's file and attaches the engine view to the
 * root view. Starts requested before the engine is ready are remembered in startQueued and carried
 * out from onEngineReady. Element jumps requested too early wait in pendingNavigation until
 * onEngineRunning. Subclasses supply the file path, base config, progress policy and argument
 * saving.
 */
package com.raltalor.purple.storytellingengine.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.stage.JumpToElementAlignment;
import com.raltalor.purple.storytellingengine.android.widget.stage.Stage;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseStorytellingFragment<A extends BaseStorytellingFragment.FragmentArguments> extends Fragment
        implements EngineCallbacks, StorytellingEngineListener {

    private static final Logger LOG = LoggerFactory.getLogger(BaseStorytellingFragment.class);

    // set when a start was requested before the engine was ready
    private final AtomicBoolean startQueued = new AtomicBoolean();

    /**
     * Cleared in onDestroyView so subscriptions do not outlive the view; clear() leaves the
     * container usable for the next view.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Built lazily from getArguments() by getFragmentArguments and then kept for the fragment's
     * lifetime.
     */
    private A arguments;

    /**
     * Engine state read back from the saved instance bundle; null on first creation and passed to
     * engine.load either way.
     */
    private StorytellingBundle engineState;

    /**
     * Only the latest jump requested while the engine was neither ready nor running is kept;
     * onEngineRunning replays and clears it.
     */
    private Pair<String, JumpToElementAlignment> pendingNavigation;

    /**
     * Visibility recorded in onPause so that onResume resumes a page that was showing when it
     * paused, whatever the current hint says.
     */
    private boolean wasVisibleToUser;

    /**
     * Argument snapshot taken in onDestroyView when the view goes but the fragment stays;
     * onSaveInstanceState uses it in place of a fresh save.
     */
    private Bundle savedArguments;

    protected ProgressBar progressBar;

    protected StorytellingEngine engine;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_storytelling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = (ProgressBar) ViewUtils.findView(view, R.id.progress_page_loading);
    }

    /**
     * Final so subclasses cannot reorder the steps; they hook in through onBeforeEngineCreate,
     * which runs before saved state is read and before any engine exists.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onBeforeEngineCreate();
        // The key is checked first, so a bundle saved while no engine existed leaves engineState
        // as it was.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("STATE_ENGINE")) {
                engineState = savedInstanceState.getParcelable("STATE_ENGINE");
            }
        }
        createEngine();
    }

    @Override
    public void onResume() {
        super.onResume();
        final StorytellingEngine localEngine = engine;
        // Example: a page visible at pause whose hint is now false still resumes, because
        // wasVisibleToUser is true.
        boolean visibleToUser = wasVisibleToUser || getUserVisibleHint();
        if (localEngine != null && visibleToUser) {
            localEngine.resume();
        }
    }

    @Override
    public void onPause() {
        // Recorded before the engine is paused and before super.onPause, so onResume can tell
        // whether this page was showing.
        wasVisibleToUser = getUserVisibleHint();
        if (engine != null) {
            engine.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        releaseEngine();
        // Only when the view goes away without a configuration change or removal are the arguments
        // snapshotted, and this happens before clearViews nulls the views.
        if (!getActivity().isChangingConfigurations() && !isRemoving()) {
            Bundle arguments = new Bundle();
            saveArguments(arguments);
            savedArguments = arguments;
        }
        clearViews();
        super.onDestroyView();
    }

    protected void clearViews() {
        progressBar = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Engine state is written only while an engine exists; once onDestroyView has released it,
        // nothing is stored under this key.
        if (engine != null) {
            outState.putParcelable("STATE_ENGINE", engine.saveState());
        }
        // The snapshot from onDestroyView wins because subclass views may already be cleared;
        // without one, arguments are saved fresh now.
        if (savedArguments != null) {
            outState.putAll(savedArguments);
        } else {
            Bundle arguments = new Bundle();
            saveArguments(arguments);
            outState.putAll(arguments);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (engine != null && engine.getCurrentStage() != null) {
            engine.getCurrentStage().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super changes it so old and new can be compared; repeated calls with the
        // same value trigger nothing.
        boolean previouslyVisible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (previouslyVisible != isVisibleToUser) {
            onUserVisibilityChanged(previouslyVisible, isVisibleToUser);
        }
    }

    protected void onUserVisibilityChanged(boolean previouslyVisible, boolean isVisibleToUser) {
        final String file = getFilePath();
        if (file != null) {
            LOG.debug("onUserVisibilityChanged[previouslyVisible={}, isVisibleToUser={}] for file {}",
                    previouslyVisible, isVisibleToUser, file);
            if (engine != null) {
                // When visible, a paused engine resumes and otherwise starts if it is ready or a
                // start was queued; because || short-circuits, the queued flag is consumed only
                // when the engine is not ready.
                if (isVisibleToUser) {
                    if (engine.isPaused()) {
                        engine.resume();
                    } else if (engine.isReady() || startQueued.compareAndSet(true, false)) {
                        engine.start();
                    }
                } else if (engine.isRunning()) {
                    engine.pause();
                }
                StageController currentStage = engine.getCurrentStage();
                if (currentStage != null) {
                    // Every visibility change also passes the current stage an empty Rect.
                    currentStage.onVisibilityChanged(new Rect());
                }
            }
        } else {
            LOG.warn("onUserVisibilityChanged[previouslyVisible={}, isVisibleToUser={}] for NULL file",
                    previouslyVisible, isVisibleToUser);
            // Without a file path the queueing helpers are used, so a start requested before the
            // engine is ready is deferred to onEngineReady and a hide cancels it.
            if (isVisibleToUser) {
                startEngine();
            } else {
                stopEngine();
            }
        }
    }

    @Override
    public void onEngineLoading(String file, StorytellingEngine engine) {
        showProgress();
    }

    @Override
    public void onEngineReady(StorytellingEngine engine) {
        hideProgress();
        // compareAndSet clears the flag so a queued start fires once. Example: startEngine during
        // loading sets the flag, and this callback then starts the engine even when the hint is
        // false.
        if (startQueued.compareAndSet(true, false) || getUserVisibleHint()) {
            LOG.debug("starting engine due to previous request for file: {}", getFilePath());
            startEngine();
        }
    }

    @Override
    public void onEngineLoadFailed(String file, Exception exception) {
        onEngineError();
    }

    @Override
    public void onEngineRunning(StorytellingEngine engine) {
        // Replays the jump stored by navigateToElement now that the engine runs, then drops it so
        // it is not repeated.
        if (pendingNavigation != null) {
            navigateToElement(pendingNavigation.first, pendingNavigation.second);
            pendingNavigation = null;
        }
    }

    @Override
    public void onEnginePaused(StorytellingEngine engine) {
    }

    @Override
    public void onEngineStopped(StorytellingEngine engine) {
    }

    @Override
    public void onEngineDestroyed(StorytellingEngine engine) {
        // Clearing the reference lets later calls see no engine and lets createEngine build a new
        // one.
        this.engine = null;
    }

    public void navigateToElement(String elementIdentifier, JumpToElementAlignment alignment) {
        // Example: a jump requested during loading is stored, and a second request before
        // onEngineRunning replaces the first.
        if (engine != null && (engine.isReady() || engine.isRunning())) {
            engine.getCurrentStage().jumpToElement(elementIdentifier, alignment);
        } else {
            pendingNavigation = new Pair<>(elementIdentifier, alignment);
        }
    }

    public void setVisibleRect(Rect rect) {
        if (engine != null) {
            final StageController controller = engine.getCurrentStage();
            if (controller != null) {
                controller.onVisibilityChanged(rect);
            }
        }
    }

    public StorytellingEngine getEngine() {
        return engine;
    }

    protected A getFragmentArguments() {
        if (arguments == null) {
            arguments = createArguments(getArguments());
        }
        return arguments;
    }

    /**
     * The default returns a plain FragmentArguments cast unchecked to A; a subclass whose A is a
     * narrower type must override this, or a ClassCastException appears where the result is used
     * as A.
     */
    protected A createArguments(Bundle arguments) {
        //noinspection unchecked
        return (A) new FragmentArguments(arguments);
    }

    protected void createEngine() {
        // Does nothing while an engine exists, so repeated calls keep a single engine.
        if (engine == null) {
            String filePath = getFilePath();
            // The id joins the file path and a random UUID, so a file 'a.zip' gives 'a.zip_' plus
            // a new UUID on every creation; the fragment registers itself as both listeners on top
            // of the subclass config.
            EngineConfig config = createConfig().toBuilder()
                    .setId(String.format("%s_%s", filePath, UUID.randomUUID().toString()))
                    .setLoaderListener(this)
                    .setViewListener(this)
                    .build();
            StorytellingEngine engine = StorytellingEngineManager.getInstance(getActivity()).getOrCreateEngine(config);
            engine.load(filePath, engineState);
            // The engine view fills the root only when the root is a ViewGroup; otherwise the
            // engine still loads but its view is not attached.
            if (getView() instanceof ViewGroup) {
                ((ViewGroup) getView()).addView(engine.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            this.engine = engine;
        }
    }

    protected void releaseEngine() {
        // The field is nulled here right after destroy, whatever callbacks destroy triggers.
        if (engine != null) {
            engine.destroy();
            engine = null;
        }
    }

    protected abstract String getFilePath();

    protected abstract EngineConfig createConfig();

    protected void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    protected void showProgress() {
        // Shown only when the subclass says progress is required; a null bar after clearViews is
        // skipped.
        if (progressBar != null && isProgressRequired()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    protected abstract boolean isProgressRequired();

    protected void onEngineError() {
        hideProgress();
    }

    protected void startEngine() {
        LOG.debug("start for file {}", getFilePath());
        // Starts at once if ready; otherwise sets the flag, which onEngineReady or a later
        // visibility change consumes.
        if (engine != null && engine.isReady()) {
            engine.start();
        } else {
            startQueued.compareAndSet(false, true);
        }
    }

    protected void stopEngine() {
        LOG.debug("stop for file {}", getFilePath());
        // A running engine is stopped; otherwise only a pending queued start is cancelled, so
        // onEngineReady will not start it later.
        if (engine != null && engine.isRunning()) {
            engine.stop();
        } else if (startQueued.compareAndSet(true, false)) {
            LOG.debug("Cancelled queued start for file {}", getFilePath());
        }
    }

    protected abstract void saveArguments(Bundle arguments);

    /**
     * Empty hook, called first in onActivityCreated before saved state is read and the engine
     * created.
     */
    protected void onBeforeEngineCreate() {
    }

    @Override
    public void onSceneEvent(SceneModel scene) {
    }

    @Override
    public void onActionEvent(BaseAction action) {
    }

    @Override
    public void onStageEvent(Stage stage) {
    }

    /**
     * Carries no values: both constructors ignore their input and createBundle returns an empty
     * Bundle, so subclasses that need arguments extend it and override createArguments.
     */
    public static class FragmentArguments {
        public FragmentArguments() {
        }

        public FragmentArguments(Bundle bundle) {
        }

        public Bundle createBundle() {
            return new Bundle();
        }
    }
}
