/*
 * Base for animated scene changes on a stage. Callers set the stage, the two scenes, an optional
 * listener and a direction through chainable setters, then call execute, which checks the setup
 * and hands the resolved views to the subclass's doTransition. Subclasses report progress through
 * the three fire methods, which notify the listener only when one is set. When any view is
 * missing, execute skips the animation and fires start and end back to back, so listeners still
 * see a completed transition.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractTransition<T extends Transition> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractTransition.class);

    protected TransitionListener listener;

    protected StageController stage;

    protected SceneController fromScene;

    protected SceneController toScene;

    /**
     * Subclass-specific settings such as durations, fixed at construction.
     */
    protected final T options;

    /**
     * Set to FORWARDS by the constructor; subclasses that vary their motion by direction read it.
     */
    protected Direction direction;

    protected AbstractTransition(T options) {
        this.options = options;
        direction = Direction.FORWARDS;
    }

    public AbstractTransition<T> setListener(TransitionListener listener) {
        this.listener = listener;
        return this;
    }

    public AbstractTransition<T> setStage(StageController stage) {
        this.stage = stage;
        return this;
    }

    public AbstractTransition<T> setFromScene(SceneController fromScene) {
        this.fromScene = fromScene;
        return this;
    }

    public SceneController getFromScene() {
        return fromScene;
    }

    public AbstractTransition<T> setToScene(SceneController toScene) {
        this.toScene = toScene;
        return this;
    }

    public SceneController getToScene() {
        return toScene;
    }

    public AbstractTransition<T> setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    /**
     * Must follow setStage, setFromScene and setToScene, otherwise validate throws
     * IllegalStateException; the listener is optional.
     */
    public final AbstractTransition<T> execute() {
        validate();

        final StageView stageView = stage.getStageView();
        // Both scene views are cast to SceneView, so a scene whose view is another type fails here
        // with ClassCastException.
        final SceneView fromView = (SceneView) fromScene.getView();
        final SceneView toView = (SceneView) toScene.getView();

        if (fromView == null || toView == null || stageView == null) {
            LOG.warn("Cannot perform transition with null views");
            fireTransitionStartEvent();
            fireTransitionEndEvent();
        } else {
            doTransition(stageView, fromView, toView);
        }

        return this;
    }

    protected abstract void doTransition(final StageView stageView, final SceneView fromView, final SceneView toView);

    public abstract void cancel();

    /**
     * Does nothing when no listener is set. Subclass cancel methods clear the listener before
     * cancelling, so events fired during such a cancel go nowhere.
     */
    protected void fireTransitionStartEvent() {
        LOG.debug("fireTransitionStartEvent for transition {}", this);
        if (listener != null) {
            listener.onTransitionStart(this);
        }
    }

    protected void fireTransitionEndEvent() {
        LOG.debug("fireTransitionEndEvent for transition {}", this);
        if (listener != null) {
            listener.onTransitionEnd(this);
        }
    }

    protected void fireTransitionCancelEvent() {
        LOG.debug("fireTransitionCancelEvent for transition {}", this);
        if (listener != null) {
            listener.onTransitionCancel(this);
        }
    }

    /**
     * The same-scene check compares identity, not equals, and runs first. When both scenes are
     * null, the error reported is therefore the same-scene message rather than a null one.
     */
    private void validate() {
        if (toScene == fromScene) {
            throw new IllegalStateException(String.format("mFromScene and mToScene cannot be the same, " +
                "mFromScene: %s, mToScene: %s", fromScene, toScene));
        }
        if (stage == null) {
            throw new IllegalStateException("mStage cannot be null");
        }
        if (fromScene == null) {
            throw new IllegalStateException("mFromScene cannot be null");
        }
        if (toScene == null) {
            throw new IllegalStateException("mToScene cannot be null");
        }
    }

    public interface TransitionListener {

        void onTransitionStart(AbstractTransition<? extends Transition> transition);

        void onTransitionEnd(AbstractTransition<? extends Transition> transition);

        void onTransitionCancel(AbstractTransition<? extends Transition> Transition);

    }

    public enum Direction {
        FORWARDS, BACKWARDS
    }

}
