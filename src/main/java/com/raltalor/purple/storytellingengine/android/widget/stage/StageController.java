/*
 * Runs a stage that holds an ordered list of scenes, each driven by its own SceneController, and
 * moves between them with a cut or an animated transition. applyLayout builds one controller per
 * scene model and registers it in both a list and an id-keyed map. loadContent then makes the
 * restored or first scene current through switchScene and onSceneLoaded. Jump actions arrive
 * through onAction, and consumeAction preloads their target scenes ahead of time. A FIFO queue of
 * (action, controller) pairs lets only its head action run, and onActionFinished starts the next
 * one. Scroll position, paging and a custom scale are written in onPrepare and read back in onSave
 * when the stage sits inside a zoomable paging scroll view.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.raltalor.purple.storytellingengine.android.ResourceIds;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.WidgetControllerFactory;
import com.raltalor.purple.storytellingengine.android.layout.ContentStorage;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.util.WidgetTree;
import com.raltalor.purple.storytellingengine.android.view.ZoomablePagingScrollView;
import com.raltalor.purple.storytellingengine.android.widget.AbstractWidgetController;
import com.raltalor.purple.storytellingengine.android.widget.ActionGroup;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;
import com.raltalor.purple.storytellingengine.android.widget.LayoutMode;
import com.raltalor.purple.storytellingengine.android.widget.TouchActionController;
import com.raltalor.purple.storytellingengine.android.widget.WidgetContainerView;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneController;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneModel;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToNextSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToPreviousSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.AbstractTransition;
import com.raltalor.purple.storytellingengine.android.widget.stage.transition.Transition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AbstractWidgetController} implementation for a {@link Stage}.
 */
public class StageController extends TouchActionController<Stage, View> implements SceneController.SceneListener, BaseAction.ActionListener
{

    static final Logger LOG = LoggerFactory.getLogger(StageController.class);

    /**
     * The view that scene views are added to. It is assigned at the very end of applyLayout and
     * cleared in destroy; preloadScene throws IllegalStateException while it is null.
     */
    StageView mStageView;

    /**
     * Null until the first scene finishes loading. It is set by onSceneLoaded in the LOADING state
     * and by performTransition, and cleared by unload so that loadContent chooses an initial scene
     * again.
     */
    SceneController mCurrentSceneController;

    /**
     * Non-null only while a transition runs. While it is set, jumpToScene refuses to jump,
     * onSceneVisibilityChanged ignores hidden scenes and performTransition throws.
     */
    AbstractTransition<? extends Transition> mCurrentTransition;

    /**
     * Scene controllers in the order applyLayout created them. This list is used for calls that go
     * to every scene rather than only the current one: setScale, onActivityResult and unload.
     */
    private final List<SceneController> mSceneControllers = new ArrayList<SceneController>();

    /**
     * Set only when createView wrapped the stage in a scroll container, so null means the stage
     * does not scroll.
     */
    private StageZoomablePagingScrollView mScrollView;

    /**
     * Factor that setScale multiplies into every incoming scale. At its default of 1 the incoming
     * scale passes through unchanged.
     */
    private float mCustomScale = 1f;

    /**
     * Scene controllers keyed by scene widget id, in insertion order. A duplicate id replaces the
     * earlier map entry, while mSceneControllers keeps both controllers.
     */
    private final Map<String, SceneController> mSceneControllersByName = new LinkedHashMap<String, SceneController>();

    /**
     * Pending actions, each paired with the controller that runs it. The head entry is the running
     * action, and pairs queued by dispatchStorytellingAction carry a null controller. Heads are
     * matched by System.identityHashCode, not by equals.
     */
    private final ArrayDeque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> mActionQueue =
            new ArrayDeque<>();

    public StageController(StorytellingEngine storytelling, Stage widget,
            AbstractWidgetController<? extends BaseWidget, ? extends View> parent)
    {
        super(storytelling, widget, parent);
    }

    /**
     * When hasScrolling() is true, the bare StageView is wrapped in a scroll container inflated
     * from a layout resource. The inflated root is cast directly, so that layout must have
     * StageZoomablePagingScrollView as its root.
     */
    @Override
    protected View createView(ViewGroup parent)
    {
        final StorytellingEngine storytellingEngine = storytelling;
        final boolean hasScrolling = hasScrolling();
        final Context context = storytellingEngine
                .getEngineManager()
                .getContext();

        StageView stageView = new StageView(context, this);
        // The widget id as tag lets the view be matched back to its stage.
        stageView.setTag(widget.getWidgetId());

        if (hasScrolling)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false, so the parent only supplies layout params during inflation
            // and the caller attaches the returned view.
            StageZoomablePagingScrollView stageScrollView = (StageZoomablePagingScrollView) inflater
                    .inflate(ResourceIds.LayoutIds.zoomable_root_stage_container, parent, false);

            // The container gets the engine and this controller before the stage view is added as
            // its only child, and applyLayout later reads that child back at index 0.
            stageScrollView.setEngine(storytellingEngine);
            stageScrollView.setStageController(this);

            stageScrollView.addView(stageView);

            return stageScrollView;
        }
        else
        {
            return stageView;
        }
    }

    @Override
    protected void applyLayout(View view, ViewGroup parent)
    {
        // The stage stays hidden until onSceneLoaded, during loading, makes it visible together
        // with its first scene.
        view.setVisibility(View.INVISIBLE);

        Stage stage = widget;

        StageView stageView = null;
        if (view instanceof StageZoomablePagingScrollView)
        {
            mScrollView = (StageZoomablePagingScrollView) view;
            applyScrollingOptions(mScrollView);

            // A root stage's container gets a FrameLayout size resolved by the configured content
            // storage from the widget's dimensions and margins.
            if (widget.isRoot())
            {
                final Context context = storytelling.getEngineManager().getContext();
                final ContentStorage contentStorage = storytelling.getConfig().getStorage();
                final int width = contentStorage.resolveWidth(
                        context,
                        widget.getHeight(),
                        widget.getWidth(),
                        widget.getMarginTop(),
                        widget.getMarginLeft());

                final int height = contentStorage.resolveHeight(
                        context,
                        widget.getHeight(),
                        widget.getWidth(),
                        widget.getMarginTop(),
                        widget.getMarginLeft());

                mScrollView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
            }

            // A nested stage's container instead takes container layout params that carry its
            // order and sort key, plus an initial scroll offset taken from the content size.
            if (!widget.isRoot())
            {
                mScrollView.setLayoutParams(new WidgetContainerView.ContainerLayoutParams(
                        widget.getHeight(),
                        widget.getWidth(),
                        widget.getOrder(),
                        widget.getSortKey()));

                mScrollView.setInitialScrollX(widget.getContentWidth());
                mScrollView.setInitialScrollY(widget.getContentHeight());
            }

            // createView added the StageView as child 0, so this is where the inner stage view is
            // found again.
            View subView = mScrollView
                    .getChildAt(0);
            if (subView instanceof StageView)
            {
                stageView = (StageView) subView;
            }
        }
        else if (view instanceof StageView)
        {
            stageView = (StageView) view;
        }

        // Reached only if createView's result was changed to some other view type.
        if (stageView == null)
        {
            throw new IllegalStateException("returned view is neither a scroll container nor a StageView");
        }

        // Superclass layout goes to the inner StageView rather than the container, and the stage
        // view's background is then removed.
        super.applyLayout(stageView, parent);
        ViewUtils.setBackgroundCompat(stageView, (Drawable) null);

        // For a scrolling stage, the rotations move from the inner view onto the container. The
        // container takes the stage view's Z rotation, its X rotation from the stage view's Y
        // rotation and its Y rotation from the stage view's X rotation. The inner view is reset to
        // 0 so the rotations are not applied twice.
        if (view instanceof ZoomablePagingScrollView)
        {
            view.setRotation(stageView.getRotation());
            view.setRotationX(stageView.getRotationY());
            view.setRotationY(stageView.getRotationX());

            stageView.setRotation(0);
            stageView.setRotationX(0);
            stageView.setRotationY(0);
        }

        final List<SceneModel> scenes = stage.getScenes();
        final WidgetControllerFactory widgetControllerFactory =
                storytelling.getConfig().getPolicy();
        // One controller is created per scene model through the configured factory, and each
        // result is cast, so the factory must return a SceneController for a scene model. A null
        // result is skipped, and that scene then has no entry in the map and cannot be jumped to.
        for (SceneModel scene : scenes)
        {
            SceneController sceneController = (SceneController) widgetControllerFactory.createController(
                    storytelling,
                    scene,
                    this);

            if (sceneController != null)
            {
                // The stage listens for attach, detach and visibility events from each scene
                // before registering it.
                sceneController.addListener(this);
                registerScene(scene, sceneController);
            }
        }

        // Assigned only after every scene is registered, so preloadScene and switchScene cannot
        // see a half-built stage.
        mStageView = stageView;
    }

    @Override
    public void start2()
    {
        // The current scene starts first. The navigator is then told about the stage, and the
        // superclass runs last.
        if (mCurrentSceneController != null)
        {
            mCurrentSceneController.start2();
        }

        storytelling.getNavigator().navigate(widget);

        super.start2();
    }

    @Override
    public void resume()
    {
        // The current scene resumes before the stage's own resume logic runs.
        if (mCurrentSceneController != null)
        {
            mCurrentSceneController.resume();
        }

        super.resume();
    }

    @Override
    public void pause()
    {
        // The current scene is paused first. Any running transition is then cancelled and
        // forgotten, so mCurrentTransition does not block later jumps.
        if (mCurrentSceneController != null)
        {
            mCurrentSceneController.pause();
        }

        cancelTransition();

        super.pause();
    }

    @Override
    public void makeReady()
    {
        if (mCurrentSceneController != null)
        {
            mCurrentSceneController.makeReady();
        }

        // Pending actions are dropped, so nothing queued before the reset runs afterwards.
        mActionQueue.clear();

        cancelTransition();

        super.makeReady();
    }

    @Override
    public void unload()
    {
        // Every registered scene is unloaded and destroyed, not only the current one, because
        // preloaded scenes also own loaded views.
        for (int i = 0, size = mSceneControllers.size(); i < size; i++)
        {
            SceneController sceneController = mSceneControllers.get(i);
            sceneController.unload();
            sceneController.destroy();
        }

        if (mStageView != null)
        {
            // Removing all child views detaches both the current scene view and any preloaded,
            // hidden scene views.
            mStageView.removeAllViews();
        }

        mCurrentSceneController = null;

        super.unload();
    }

    @Override
    public void destroy()
    {
        // Only the view references are dropped here; the scene controllers were already destroyed
        // in unload.
        mStageView = null;
        mScrollView = null;

        super.destroy();
    }

    /**
     * Does nothing: scene content is released when unload unloads and destroys every scene
     * controller.
     */
    @Override
    protected void releaseContent()
    {
    }

    @Override
    protected void loadContent(final StorytellingBundle state, final ContentLoadedListener listener)
    {
        // Loading does nothing while a scene is already current, so a repeated load keeps that
        // scene.
        if (mCurrentSceneController == null)
        {
            SceneModel nextScene = null;
            List<SceneModel> scenes = widget.getScenes();

            if (state != null)
            {
                // Saved state is nested under the stage's widget id. Its "currentScene" entry is
                // the id that onPrepare stored.
                final StorytellingBundle bundle = state.getBundle(widget.getWidgetId());
                if (bundle != null)
                {
                    final String sceneId = bundle.getString("currentScene", null);
                    if (sceneId != null)
                    {
                        nextScene = widget.getSceneById(sceneId);
                    }

                    // The same nested bundle also carries the scroll and scale values, and onSave
                    // applies them to the scroll container.
                    onSave(bundle);
                }
            }

            // With no saved id, or an id that did not resolve to a scene, the first scene is used.
            // For example, a stage with scenes [a, b] and no saved state starts at a.
            if (nextScene == null && !scenes.isEmpty())
            {
                nextScene = scenes.get(0);
            }

            // A scene without a registered controller cannot be shown, so it falls through to the
            // warning branch below.
            if (nextScene != null && mSceneControllersByName.containsKey(nextScene.getWidgetId()))
            {
                final SceneController sceneController = mSceneControllersByName.get(nextScene.getWidgetId());
                // The first argument is null because no previous scene exists. Once the target has
                // loaded, onSceneLoaded makes it current, and only then is the caller's listener
                // told that content is loaded.
                switchScene(null, sceneController, state, new SceneLoadListener()
                {
                    @Override
                    public void onLoaded()
                    {
                        onSceneLoaded(sceneController, new SceneLoadListener()
                        {
                            @Override
                            public void onLoaded()
                            {
                                if (listener != null)
                                {
                                    listener.onContentLoaded();
                                }
                            }
                        });
                    }
                });
            }
            else
            {
                // With no scenes, or no controller for the chosen scene, loading completes at once
                // and no scene is current.
                LOG.warn("No initial scene for stage {}", widget);
                if (listener != null)
                {
                    listener.onContentLoaded();
                }
            }
        }
    }

    @Override
    protected ViewGroup.LayoutParams createLayoutParams()
    {
        // Root and scrolling stages get FrameLayout params; other stages fall back to the
        // superclass's params.
        LayoutMode layoutMode = widget.getLayoutMode();
        switch (layoutMode)
        {
            case MATCH_PARENT:
                if (widget.isRoot() || hasScrolling())
                {
                    return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT);
                }
                else
                {
                    return super.createLayoutParams();
                }

            default:
                if (widget.isRoot() || hasScrolling())
                {
                    // Each dimension is the larger of the widget size and the corresponding
                    // margin. For example, a size of 400 with a margin of 500 gives 500.
                    final int height = Math.max(widget.getHeight(), widget.getMarginTop());
                    final int width = Math.max(widget.getWidth(), widget.getMarginLeft());
                    return new FrameLayout.LayoutParams(height, width);
                }
                else
                {
                    return super.createLayoutParams();
                }
        }
    }

    @Override
    public void setScale(float scale)
    {
        // The custom factor is folded in before anything uses the scale. For example, an incoming
        // 2 with a custom scale of 1.5 gives 3.
        scale *= mCustomScale;
        super.setScale(scale);

        for (int i = 0, size = mSceneControllers.size(); i < size; i++)
        {
            // Every scene, including preloaded ones, gets the combined scale so that a later
            // switch shows it at the right size.
            mSceneControllers.get(i).setScale(scale);
        }

        if (mScrollView != null)
        {
            // Page size follows the scaled widget dimension. With a combined scale of 3, a
            // dimension of 300 gives 900 pixels; the cast to int truncates any fraction.
            mScrollView.setPageWidth((int) (widget.getHeight() * scale));
            mScrollView.setPageHeight((int) (widget.getWidth() * scale));
        }
    }

    /**
     * The new value is only stored here and takes effect at the next setScale call.
     */
    public void setCustomScale(float customScale)
    {
        mCustomScale = customScale;
    }

    public float getCustomScale()
    {
        return mCustomScale;
    }

    @Override
    public void onPrepare(StorytellingBundle state)
    {
        super.onPrepare(state);

        // Scroll state exists only when the view is the scroll container.
        if (view instanceof StageZoomablePagingScrollView)
        {
            final StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) view;

            // Offsets are stored as fractions of the content size so they can be mapped onto a
            // different size later. For example, scrollX 500 over a content width of 2000 is
            // stored as 0.25.
            float scrollX = (float) scrollView.getScrollX() / scrollView.getContentViewWidth();
            float scrollY = (float) scrollView.getScrollY() / scrollView.getContentViewHeight();

            state.putFloat("customScale", mCustomScale);
            state.putFloat("scrollX", scrollX);
            state.putFloat("scrollY", scrollY);

            // The paging column and row are stored alongside the offsets so the page grid position
            // can be restored as well.
            state.putLong("pagingCol", scrollView.getPagingColumn());
            state.putLong("pagingRow", scrollView.getPagingRow());

        }

        if (mCurrentSceneController != null)
        {
            // The scene id is what loadContent reads back under "currentScene" to reopen the same
            // scene.
            state.putString("currentScene", mCurrentSceneController.getWidget().getWidgetId());
        }
    }

    /**
     * Despite its name, this method reads the values that onPrepare wrote and applies them. A
     * missing key falls back to scale 1, offset 0 or page 0.
     */
    @Override
    public void onSave(StorytellingBundle state)
    {
        super.onSave(state);

        if (view instanceof StageZoomablePagingScrollView)
        {
            final StageZoomablePagingScrollView scrollView = (StageZoomablePagingScrollView) view;

            final float customScale = state.getFloat("customScale", 1.0f);
            final float scrollX = state.getFloat("scrollX", 0.0f);
            final float scrollY = state.getFloat("scrollY", 0.0f);

            final long pagingCol = state.getLong("pagingCol", 0L);
            final long pagingRow = state.getLong("pagingRow", 0L);

            // The restored custom scale only takes effect at the next setScale call.
            setCustomScale(customScale);

            StageView stageView = mStageView;
            if (stageView != null)
            {
                // Scrolling waits until the stage view has been laid out, because the stored
                // fractions need real content sizes to become pixel offsets.
                ViewUtils.runWhenLaidOut(stageView, () -> scrollToSavedPosition(scrollView,
                        scrollX, scrollY, pagingCol, pagingRow));
            }
        }
    }

    @Override
    public void collectState(StorytellingBundle state)
    {
        super.collectState(state);

        if (mCurrentSceneController != null)
        {
            // Only the current scene contributes state; preloaded scenes are not asked.
            mCurrentSceneController.collectState(state);
        }
    }

    @Override
    public boolean dispatchStorytellingAction(BaseAction action)
    {
        LOG.trace("{}{}\n{}\tdispatchStorytellingAction[action={}]", indent(), getClass().getSimpleName(), indent(), action);

        // The superclass gets the first chance to handle the action.
        if (super.dispatchStorytellingAction(action))
        {
            return true;
        }

        // While the queue holds a different head action, this one is appended with a null
        // controller and the method returns false. Only the head action itself, or any action when
        // the queue is empty, reaches the current scene.
        if (!mActionQueue.isEmpty() && System.identityHashCode(mActionQueue.getFirst().first) != System
                .identityHashCode(action))
        {
            addActionToQueue(action, null);
        }
        else if (mCurrentSceneController != null)
        {
            return mCurrentSceneController.dispatchStorytellingAction(action);
        }

        return false;
    }

    @Override
    public boolean handleAction(AbstractWidgetController<? extends BaseWidget, ? extends View> controller,
            BaseAction action)
    {
        // The superclass handles the action first; otherwise the current scene handles it with
        // this stage as the source. With no current scene the result is false.
        if (super.handleAction(controller, action))
        {
            return true;
        }
        return mCurrentSceneController != null && mCurrentSceneController.handleAction(this, action);
    }

    @Override
    public String toString()
    {
        return "StageController{" +
               "widget=" + widget +
               ", mWidgetState=" + getState() +
               ", mCurrentSceneController=" + mCurrentSceneController +
               '}';
    }

    /**
     * Handles the three scene-jump kinds and passes every other action to the superclass. For a
     * jump to a scene, listeners are notified on success, on failure and when the id is unknown,
     * so a queue waiting for that action's finish always moves on.
     */
    @Override
    public void onAction(final BaseAction action)
    {
        LOG.trace("{}{}\n{}\tonStorytellingAction[action={}]", indent(), getClass().getSimpleName(), indent(), action);

        if (action instanceof JumpToSceneAction)
        {
            final String sceneId = ((JumpToSceneAction) action).getSceneId();

            // Ids that name one of this stage's own scenes jump directly. Any other id is searched
            // for among nested scenes, and the stack of scenes leading to it is walked by
            // jumpThroughScenes, which expects the stack's head to be one of this stage's scenes.
            if (mSceneControllersByName.containsKey(sceneId))
            {
                jumpToScene(sceneId, new SceneLoadListener()
                {
                    @Override
                    public void onLoaded()
                    {
                        action.notifyListeners();
                    }

                    @Override
                    public void onFailed()
                    {
                        action.notifyListeners();
                    }
                });
            }
            else
            {
                SceneModel targetScene = widget.findSceneRecursively(sceneId);
                if (targetScene != null)
                {
                    Deque<SceneModel> sceneStack = WidgetTree.getSceneStack(targetScene);
                    jumpThroughScenes(sceneStack, new SceneLoadListener()
                    {
                        @Override
                        public void onLoaded()
                        {
                            action.notifyListeners();
                        }

                        @Override
                        public void onFailed()
                        {
                            action.notifyListeners();
                        }
                    });
                }
                else
                {
                    action.notifyListeners();
                }
            }
        }
        else if (action instanceof JumpToNextSceneAction)
        {
            final JumpToNextSceneAction jumpToNextSceneAction = (JumpToNextSceneAction) action;

            final String stageId = jumpToNextSceneAction.getStageId();
            // TextUtils.isEmpty treats both null and "" as "this stage". A stage id naming another
            // stage leaves the action neither handled nor notified here.
            if (TextUtils.isEmpty(stageId) || stageId.equals(widget.getWidgetId()))
            {
                jumpToNextScene(jumpToNextSceneAction.isLoop(), new SceneLoadListener()
                {
                    @Override
                    public void onLoaded()
                    {
                        action.notifyListeners();
                    }

                    @Override
                    public void onFailed()
                    {
                        action.notifyListeners();
                    }
                });
            }
        }
        else if (action instanceof JumpToPreviousSceneAction)
        {
            final JumpToPreviousSceneAction jumpToPreviousSceneAction = (JumpToPreviousSceneAction) action;

            final String stageId = jumpToPreviousSceneAction.getStageId();
            if (TextUtils.isEmpty(stageId) || stageId.equals(widget.getWidgetId()))
            {
                jumpToPreviousScene(jumpToPreviousSceneAction.isLoop(), new SceneLoadListener()
                {
                    @Override
                    public void onLoaded()
                    {
                        action.notifyListeners();
                    }

                    @Override
                    public void onFailed()
                    {
                        action.notifyListeners();
                    }
                });
            }
        }
        else
        {
            super.onAction(action);
        }
    }

    @Override
    public boolean consumeAction(BaseAction action)
    {
        // Prepares a jump before it runs by loading its target scene hidden. A true result means
        // preloading started here; otherwise the superclass decides.
        LOG.debug("onPrepareStorytellingAction[action={}] this -> {}", action, getWidget());

        if (action instanceof JumpToNextSceneAction)
        {
            final JumpToNextSceneAction jumpToNextSceneAction = (JumpToNextSceneAction) action;

            String stageId = jumpToNextSceneAction.getName();
            if (TextUtils.isEmpty(stageId) || getWidget().getWidgetId().equals(stageId))
            {
                if (mCurrentSceneController != null)
                {
                    LOG.debug("Preload next scene in stage: {}", getWidget());
                    final SceneModel sceneModel = (SceneModel) mCurrentSceneController.getWidget();
                    // getNextScene wraps around from the last scene to the first only when the
                    // stage is locked; otherwise the last scene has no next scene and nothing is
                    // preloaded.
                    final SceneModel nextScene = getNextScene(sceneModel);
                    if (nextScene != null)
                    {
                        SceneController sceneController = mSceneControllersByName.get(nextScene.getWidgetId());
                        preloadScene(nextScene, sceneController);
                        return true;
                    }
                }
            }
        }
        else if (action instanceof JumpToPreviousSceneAction)
        {
            final JumpToPreviousSceneAction jumpToPreviousSceneAction = (JumpToPreviousSceneAction) action;

            String stageId = jumpToPreviousSceneAction.getName();
            if (TextUtils.isEmpty(stageId) || getWidget().getWidgetId().equals(stageId))
            {
                if (mCurrentSceneController != null)
                {
                    LOG.debug("Preload previous scene in stage: {}", getWidget());
                    final SceneModel sceneModel = (SceneModel) mCurrentSceneController.getWidget();
                    // getPreviousScene wraps around from the first scene to the last only when the
                    // stage is locked.
                    final SceneModel previousScene = getPreviousScene(sceneModel);
                    if (previousScene != null)
                    {
                        SceneController sceneController = mSceneControllersByName.get(previousScene.getWidgetId());
                        preloadScene(previousScene, sceneController);
                        return true;
                    }
                }
            }
        }
        else if (action instanceof JumpToSceneAction)
        {
            final JumpToSceneAction jumpToSceneAction = (JumpToSceneAction) action;
            final String stageId = jumpToSceneAction.getName();
            final String sceneId = jumpToSceneAction.getSceneId();
            // Unlike the next/previous cases, an empty stage name does not match here; the name
            // must equal this stage's id.
            if (getWidget().getWidgetId().equals(stageId))
            {
                LOG.debug("Preload scene {} in stage: {}", sceneId, getWidget());
                // A scene id with no registered controller skips preloading and falls through to
                // the superclass.
                SceneController sceneController = mSceneControllersByName.get(sceneId);
                if (sceneController != null)
                {
                    SceneModel sceneModel = (SceneModel) sceneController.getWidget();
                    preloadScene(sceneModel, sceneController);
                    return true;
                }
            }
        }

        return super.consumeAction(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every scene receives the result, not only the current one, before the stage handles it
        // itself.
        for (int i = 0, size = mSceneControllers.size(); i < size; i++)
        {
            mSceneControllers.get(i).onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVisibilityChanged(Rect visibleRect)
    {
        // The current scene sees the new visible rect before the stage does.
        if (mCurrentSceneController != null)
        {
            mCurrentSceneController.onVisibilityChanged(visibleRect);
        }
        super.onVisibilityChanged(visibleRect);
    }


    /* **********************************
     * StorytellingAction Handling
     * **********************************/

    public void onActionFinished(BaseAction action)
    {
        // Called when an action this stage listens to finishes. The head entry is removed, and the
        // next entry is started. An entry with a controller gets this stage registered as its
        // listener, so its own finish calls back here. An entry without a controller is sent
        // through dispatchStorytellingAction instead.
        LOG.trace("{}{}\n{}\tonStorytellingActionFinished[action={}]", indent(), getClass().getSimpleName(), indent(), action);

        // removeQueuedAction unregisters this stage from the given action but always drops the
        // head entry, whatever action is passed.
        removeQueuedAction(action);

        Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> nextAction = mActionQueue.peek();
        if (nextAction != null)
        {
            LOG.trace("{}{}\n{}\t\t -> has next action", indent(), getClass().getSimpleName(), indent());
            if (nextAction.second == null)
            {
                LOG.trace("{}{}\n{}\t\t\t -> next action has no controller", indent(), getClass().getSimpleName(), indent());
                // The head is now the action being dispatched, so the identity check in
                // dispatchStorytellingAction lets it through to the current scene instead of
                // queuing it again.
                boolean noController = dispatchStorytellingAction(nextAction.first);
                if (noController)
                {
                    Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> secondNextAction =
                            mActionQueue.peek();
                    if (secondNextAction != null)
                    {
                        if (secondNextAction.second != null)
                        {
                            secondNextAction.first.addListener(this);
                            secondNextAction.second.onAction(nextAction.first);
                        }
                        else
                        {
                            // drop the controller-less action and continue with the queue
                            LOG.warn("nextActionWithController has no controller: {} - CANCEL", secondNextAction);
                            removeQueuedAction(secondNextAction.first);
                            onActionFinished(action);
                        }
                    }
                }
            }
            else
            {
                LOG.trace("{}{}\n{}\t\t\t -> execute next action", indent(), getClass().getSimpleName(), indent());
                // Registering before onAction makes sure a finish reported during onAction still
                // reaches this method.
                nextAction.first.addListener(this);
                nextAction.second.onAction(nextAction.first);
            }
        }
        else
        {
            LOG.trace("{}{}\n{}\t\t -> no more actions in queue", indent(), getClass().getSimpleName(), indent());
        }
    }

    /**
     * The returned deque is a separate copy, so a nested stage can inspect this stage's queue
     * without changing it.
     */
    private Deque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> copyActionQueue()
    {
        return new ArrayDeque<>(mActionQueue);
    }


    /* **********************************
     * Scene Handling
     * **********************************/

    private void preloadScene(final SceneModel sceneModel, SceneController sceneController)
    {
        // Loads a scene's view into the stage while keeping it hidden, then lets the scene finish
        // loading, so a later jump to it does not wait. The view is added only when it has no
        // parent, so a repeated preload does not add it twice.
        if (mStageView == null)
        {
            throw new IllegalStateException("Cannot preload scene when stage view is null");
        }
        // preloadScene needs a non-null controller, because the view is loaded through it.
        View sceneView = sceneController.loadView(mStageView);
        if (sceneView.getParent() == null)
        {
            mStageView.addView(sceneView);
            sceneView.setVisibility(View.INVISIBLE);
        }
        sceneController.onLoaded(new LoadCallback()
        {
            @Override
            protected void onComplete()
            {
                LOG.debug("PRELOADING: preload finished scene id = {}", sceneModel.getWidgetId());
            }
        });
    }

    /**
     * Queues an action that the given controller will run. The controller must be non-null
     * whenever the action starts immediately, because onAction is called on it.
     */
    public void addActionToQueue(BaseAction action,
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller)
    {
        LOG.trace("{}{}\n{}\taddActionToQueue[action={}, controller={}]", indent(), getClass().getSimpleName(), indent(),
                action, controller);

        // When the action is already the head here, it is run again directly instead of being
        // queued a second time.
        if (!mActionQueue.isEmpty() && System.identityHashCode(mActionQueue.peek().first) == System
                .identityHashCode(action))
        {
            // action is already first - run at top
            LOG.trace("{}{}\n{}\t -> action at top", indent(), getClass().getSimpleName(), indent(), action, controller);
            action.addListener(this);
            controller.onAction(action);
            return;
        }

        // The parent chain is walked, and the first ancestor stage whose head is this same action
        // has that head removed. The walk stops there, so only the innermost stage tracks the
        // action.
        AbstractWidgetController parent = getParent();
        while (parent != null)
        {
            if (parent instanceof StageController)
            {
                // remove duplicate action from parent stage
                StageController parentStage = (StageController) parent;

                Deque<Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>>> copyQueue =
                        parentStage.copyActionQueue();
                if (!copyQueue.isEmpty())
                {
                    final Pair<BaseAction, AbstractWidgetController<? extends BaseWidget, ? extends View>> existingAction =
                            copyQueue
                                    .getFirst();

                    if (System.identityHashCode(existingAction.first) == System.identityHashCode(action))
                    {
                        LOG.trace("{}{}\n{}\t -> remove action from parent stage", indent(), getClass().getSimpleName(), indent(),
                                action, controller);
                        parentStage.removeQueuedAction(action);
                        break;
                    }
                }
            }
            parent = parent.getParent();
        }

        // The action starts only when it is the sole entry; otherwise it waits until
        // onActionFinished reaches it.
        mActionQueue.add(Pair.create(action, controller));
        if (mActionQueue.size() == 1)
        {
            LOG.trace("{}{}\n{}\t -> next queued action", indent(), getClass().getSimpleName(), indent(), action, controller);
            action.addListener(this);
            controller.onAction(action);
        }
    }

    public boolean jumpToScene(String sceneName, final SceneLoadListener listener)
    {
        // The jump runs with no saved state for the target scene.
        return jumpToScene(sceneName, null, listener);
    }

    public boolean jumpToScene(final String sceneId, StorytellingBundle state, final SceneLoadListener listener)
    {
        // A jump is refused while a transition runs or when the id is not registered; the listener
        // then fails and false is returned.
        if (mSceneControllersByName.containsKey(sceneId) && mCurrentTransition == null)
        {
            // A jump to the scene that is already current fails the listener but still returns
            // true, so callers see the request as handled.
            if (mCurrentSceneController != null && sceneId
                    .equals(((SceneModel) mCurrentSceneController.getWidget()).getWidgetId()))
            {
                LOG.warn("Ignoring jump to current scene: {}", sceneId);
                if (listener != null)
                {
                    listener.onFailed();
                }

                return true;
            }

            final SceneController targetSceneController = mSceneControllersByName.get(sceneId);
            // Once the target has loaded, the listener gets the target controller and
            // onSceneLoaded performs the switch or transition. A load failure runs the base
            // onFailed and then forwards the failure.
            SceneLoadListener sceneListener = new SceneLoadListener()
            {
                @Override
                public void onLoaded()
                {
                    if (listener != null)
                    {
                        listener.setController(targetSceneController);
                    }

                    onSceneLoaded(targetSceneController, listener);
                }

                @Override
                public void onFailed()
                {
                    super.onFailed();
                    if (listener != null)
                    {
                        listener.onFailed();
                    }
                }
            };

            switchScene(mCurrentSceneController, targetSceneController, state, sceneListener);
            return true;
        }
        else
        {
            LOG.warn("Could not find scene to jump to: {}", sceneId);
            if (listener != null)
            {
                listener.onFailed();
            }
            return false;
        }
    }

    /**
     * Attaches the target scene's view hidden and ensures the scene is loaded before the listener
     * runs. The scene is not made current here; onSceneLoaded does that.
     */
    protected void switchScene(final SceneController currentSceneController, final SceneController
            targetSceneController, StorytellingBundle state, final SceneLoadListener listener)
    {
        View sv = targetSceneController.loadView(mStageView);

        if (sv.getParent() == null)
        {
            mStageView.addView(sv);
            sv.setVisibility(View.INVISIBLE);
        }

        // UNLOADED and LOADING both go through load, so a scene that is already loading is handed
        // another completion callback. READY completes at once, and any other state fails the
        // listener.
        switch (targetSceneController.getState())
        {
            case UNLOADED:
                targetSceneController.load(state, new LoadCallback()
                {
                    @Override
                    protected void onComplete()
                    {
                        if (listener != null)
                        {
                            listener.onLoaded();
                        }
                    }
                });
                break;
            case LOADING:
                targetSceneController.load(state, new LoadCallback()
                {
                    @Override
                    protected void onComplete()
                    {
                        if (listener != null)
                        {
                            listener.onLoaded();
                        }
                    }
                });
                break;
            case READY:
                if (listener != null)
                {
                    listener.onLoaded();
                }
                break;

            default:
                if (listener != null)
                {
                    listener.onFailed();
                }
                break;
        }
    }

    /**
     * Consumes one entry of the scene stack for each nested stage level. An empty stack returns
     * false without calling the listener. A head that is not one of this stage's scenes fails the
     * listener and returns false.
     */
    public boolean jumpThroughScenes(final Deque<SceneModel> sceneStack, final SceneLoadListener listener)
    {
        if (!sceneStack.isEmpty())
        {
            final SceneModel targetSceneModel = sceneStack.peek();
            final String sceneId = targetSceneModel.getWidgetId();
            if (widget.getSceneMap().containsKey(sceneId))
            {
                // The head is popped only after it is confirmed to belong to this stage, so a
                // stage that refuses it leaves the stack unchanged for the next candidate.
                sceneStack.pop();

                // This path needs a current scene, because the target is compared with it.
                final SceneModel currentSceneModel = (SceneModel) mCurrentSceneController.getWidget();
                final SceneController targetSceneController = mSceneControllersByName.get(sceneId);

                if (!currentSceneModel.getWidgetId().equals(sceneId))
                {
                    // When the target is not the current scene, it jumps there first and descends
                    // into nested stages only after the new scene has loaded.
                    jumpToScene(sceneId, new SceneLoadListener()
                    {
                        @Override
                        public void onFailed()
                        {
                            if (listener != null)
                            {
                                listener.onFailed();
                            }
                        }

                        @Override
                        public void onLoaded()
                        {
                            if (!sceneStack.isEmpty())
                            {
                                // Inside this listener, getController() is the listener's own
                                // controller, which jumpToScene set to the target scene. The
                                // stages found are therefore those inside the scene just reached.
                                List<StageController> stages = WidgetTree.getStagesIn(getController());
                                for (StageController stage : stages)
                                {
                                    // Stages are tried in turn, and the first one that accepts the
                                    // stack's next entry takes over reporting to the listener.
                                    boolean jumpThroughInitiated = stage.jumpThroughScenes(sceneStack,
                                            new SceneLoadListener()
                                            {
                                                @Override
                                                public void onLoaded()
                                                {
                                                    if (listener != null)
                                                    {
                                                        // Here getController() belongs to the innermost
                                                        // listener, so the deepest scene reached is handed
                                                        // up to the caller.
                                                        listener.setController(getController());
                                                        listener.onLoaded();
                                                    }
                                                }

                                                @Override
                                                public void onFailed()
                                                {
                                                    if (listener != null)
                                                    {
                                                        listener.onFailed();
                                                    }
                                                }
                                            });

                                    if (jumpThroughInitiated)
                                    {
                                        return;
                                    }
                                }
                            }

                            // When the stack is exhausted, or no nested stage accepted it, the
                            // scene reached at this level is reported as the result.
                            if (listener != null)
                            {
                                listener.setController(getController());
                                listener.onLoaded();
                            }
                        }
                    });
                    return true;
                }
                else if (!sceneStack.isEmpty())
                { // use current scene
                    // When the target is already current, the walk descends straight into its
                    // nested stages without a jump.
                    List<StageController> stages = WidgetTree.getStagesIn(targetSceneController);
                    for (StageController stage : stages)
                    {
                        boolean jumpThroughInitiated = stage.jumpThroughScenes(sceneStack, new SceneLoadListener()
                        {
                            @Override
                            public void onLoaded()
                            {
                                if (listener != null)
                                {
                                    listener.setController(targetSceneController);
                                    listener.onLoaded();
                                }
                            }

                            @Override
                            public void onFailed()
                            {
                                if (listener != null)
                                {
                                    listener.onFailed();
                                }
                            }
                        });

                        if (jumpThroughInitiated)
                        {
                            return true;
                        }
                    }

                    // No nested stage accepted the remaining entries, so the walk fails while
                    // still returning true.
                    if (listener != null)
                    {
                        listener.onFailed();
                    }
                    return true;
                }
                else
                {
                    // The last entry was already the current scene, so the walk succeeds without
                    // moving.
                    if (listener != null)
                    {
                        listener.setController(mCurrentSceneController);
                        listener.onLoaded();
                    }
                    return true;
                }
            }
            else
            {
                if (listener != null)
                {
                    listener.onFailed();
                }
                return false;
            }
        }

        return false;
    }

    public void jumpToElement(final String idOrAlias, JumpToElementAlignment alignment)
    {
        LOG.debug("jumpToElement[idOrAlias={}]", idOrAlias);

        // The lookup tries the given value as a name first and as a widget id second.
        BaseWidget element = WidgetTree.findWidgetByName(widget, idOrAlias);

        if (element == null)
        {
            element = WidgetTree.findWidgetById(widget, idOrAlias);
        }

        if (element != null)
        {
            SceneModel parentScene = WidgetTree.getParentScene(element);

            if (parentScene != null)
            {
                // The stack of scenes leading to the element's scene is walked so that every
                // enclosing stage shows the right scene before scrolling.
                final Deque<SceneModel> sceneStack = WidgetTree.getSceneStack(parentScene);
                String elementId = element.getWidgetId();

                scrollToElement(sceneStack, elementId, alignment);
            }
            else
            {
                LOG.warn("Could not jump to element: could not find scene for element with idOrAlias {}", idOrAlias);
            }
        }
        else
        {
            LOG.warn("Could not jump to element: could not find element with idOrAlias {}", idOrAlias);
        }
    }

    public void scrollToElement(final Deque<SceneModel> sceneStack, final String idOrAlias,
            final JumpToElementAlignment alignment)
    {
        // Scrolling waits until every scene on the stack is showing, because the target controller
        // and its views exist only then.
        jumpThroughScenes(sceneStack, new SceneLoadListener()
        {
            @Override
            public void onLoaded()
            {
                // getController() is this listener's controller, the scene that jumpThroughScenes
                // reached, and the search for the element starts there.
                AbstractWidgetController targetController = WidgetTree.findController(getController(), idOrAlias);
                if (targetController != null)
                {
                    List<ZoomablePagingScrollView> scrollViews = WidgetTree.getParentScrollViews(targetController.getView());
                    // After the reversal, the loop treats each scroll view as the container of the
                    // next one, and the target's own view sits inside the last one.
                    Collections.reverse(scrollViews);
                    for (int i = 0, scrollViewsSize = scrollViews.size(); i < scrollViewsSize; i++)
                    {
                        ZoomablePagingScrollView scrollView = scrollViews.get(i);
                        // position of the child view relative to the scroll view
                        View childView;
                        boolean hasNext = (i + 1) < scrollViewsSize;
                        if (hasNext)
                        {
                            childView = scrollViews.get(i + 1);
                        }
                        else
                        {
                            childView = targetController.getView();
                        }

                        int scrollViewX;
                        int scrollViewY;
                        // Offsets place the child within the scroll viewport. For TOP_CENTER, a
                        // child at left 400 and width 200 in a scroll view of width 600 gives 400
                        // + 100 - 300 = 200, which centres the child horizontally.
                        switch (alignment)
                        {
                            case TOP_CENTER:
                                scrollViewX = childView.getLeft() + (childView.getWidth() / 2) - (scrollView.getWidth() / 2);
                                scrollViewY = childView.getTop();
                                break;

                            case TOP_RIGHT:
                                // The right edges line up: a left of 400 minus a view width of 600
                                // plus a child width of 200 gives 0.
                                scrollViewX = childView.getLeft() - scrollView.getWidth() + (childView.getWidth());
                                scrollViewY = childView.getTop();
                                break;

                            case CENTER_LEFT:
                                scrollViewX = childView.getLeft();
                                scrollViewY = childView.getTop() + (childView.getHeight() / 2) - (scrollView.getHeight() / 2);
                                break;

                            case CENTER_CENTER:
                                scrollViewX = childView.getLeft() + (childView.getWidth() / 2) - (scrollView.getWidth() / 2);
                                scrollViewY = childView.getTop() + (childView.getHeight() / 2) - (scrollView.getHeight() / 2);
                                break;

                            case CENTER_RIGHT:
                                scrollViewX = childView.getLeft() - scrollView.getWidth() + (childView.getWidth());
                                scrollViewY = childView.getTop() + (childView.getHeight() / 2) - (scrollView.getHeight() / 2);
                                break;

                            case BOTTOM_LEFT:
                                scrollViewX = childView.getLeft();
                                scrollViewY = childView.getTop() - scrollView.getHeight() + (childView.getHeight());
                                break;

                            case BOTTOM_CENTER:
                                scrollViewX = childView.getLeft() + (childView.getWidth() / 2) - (scrollView.getWidth() / 2);
                                scrollViewY = childView.getTop() - scrollView.getHeight() + (childView.getHeight());
                                break;

                            case BOTTOM_RIGHT:
                                scrollViewX = childView.getLeft() - scrollView.getWidth() + (childView.getWidth());
                                scrollViewY = childView.getTop() - scrollView.getHeight() + (childView.getHeight());
                                break;

                            default:
                                // Any other alignment puts the child's top-left corner at the
                                // viewport's top-left.
                                scrollViewX = childView.getLeft();
                                scrollViewY = childView.getTop();
                        }

                        scrollView.smoothScrollTo(scrollViewX, scrollViewY);
                        // Integer division gives the page holding the new offset. For example, x
                        // 1300 with a page width of 600 is page 2.
                        int relevantScrollPageX = scrollViewX / scrollView.getPageWidth();
                        int relevantScrollPageY = scrollViewY / scrollView.getPageHeight();
                        scrollView.setPagingPosition(relevantScrollPageX, relevantScrollPageY);
                    }
                }
            }
        });
    }

    public boolean jumpToNextScene(boolean loop, final SceneLoadListener listener)
    {
        final List<SceneModel> scenes = ((Stage) widget).getScenes();
        // A current scene is required. If that scene is not in the list, indexOf gives -1, so the
        // next index is 0 and the first scene is chosen.
        final int currentSceneIndex = scenes.indexOf(mCurrentSceneController.getWidget());
        final int indexOfNextScene = (currentSceneIndex + 1);
        SceneModel nextScene = null;

        // With three scenes and the current scene at index 2, the next index 3 is out of range. It
        // wraps to index 0 only when loop is true; otherwise the listener fails.
        if (indexOfNextScene < scenes.size())
        {
            nextScene = scenes.get(indexOfNextScene);
            return jumpToScene(nextScene.getWidgetId(), listener);
        }
        else if (loop)
        {
            nextScene = scenes.get(0);
            return jumpToScene(nextScene.getWidgetId(), listener);
        }

        if (listener != null)
        {
            listener.onFailed();
        }

        return false;
    }

    public boolean jumpToPreviousScene(boolean loop, final SceneLoadListener listener)
    {
        final List<SceneModel> scenes = ((Stage) widget).getScenes();
        final int currentSceneIndex = scenes.indexOf(mCurrentSceneController.getWidget());
        // From index 0 the previous index is -1, which wraps to the last scene when loop is true.
        // For three scenes that is index 2.
        final int indexOfPreviousScene = (currentSceneIndex - 1);
        SceneModel previousScene = null;

        if (indexOfPreviousScene >= 0)
        {
            previousScene = scenes.get(indexOfPreviousScene);
            return jumpToScene(previousScene.getWidgetId(), listener);
        }
        else if (loop)
        {
            previousScene = scenes.get(scenes.size() - 1);
            return jumpToScene(previousScene.getWidgetId(), listener);
        }

        if (listener != null)
        {
            listener.onFailed();
        }

        return false;
    }

    private void registerScene(final SceneModel sceneModel, final SceneController sceneController)
    {
        // Scenes are registered in both collections: the map serves lookups by id, and the list
        // serves calls to every scene.
        mSceneControllersByName.put(sceneModel.getWidgetId(), sceneController);
        mSceneControllers.add(sceneController);
    }

    private SceneModel getNextScene(SceneModel currentScene)
    {
        final List<SceneModel> scenes = widget.getScenes();
        final int index = scenes.indexOf(currentScene);

        // Unlike the two-argument overload further down, this version treats a scene missing from
        // the stage as an error.
        if (index == -1)
        {
            throw new IllegalStateException(
                    String.format("Can't find scene (%s) in stage (%s)", currentScene.getWidgetId(), widget.getWidgetId()));
        }

        int nextSceneIndex = index + 1;
        // The end of the list wraps to index 0 only for a locked stage; an unlocked stage has no
        // next scene there.
        if (nextSceneIndex == scenes.size())
        {
            if (getWidget().isLocked())
            {
                nextSceneIndex = 0;
            }
            else
            {
                return null;
            }
        }

        return scenes.get(nextSceneIndex);
    }

    private SceneModel getPreviousScene(SceneModel currentScene)
    {
        final List<SceneModel> scenes = widget.getScenes();
        final int index = scenes.indexOf(currentScene);

        if (index == -1)
        {
            throw new IllegalStateException(
                    String.format("Can't find scene (%s) in stage (%s)", currentScene.getWidgetId(), widget.getWidgetId()));
        }

        int previousSceneIndex = index - 1;
        // The start of the list wraps to the last index only for a locked stage; an unlocked stage
        // has no previous scene there.
        if (previousSceneIndex < 0)
        {
            if (getWidget().isLocked())
            {
                previousSceneIndex = scenes.size() - 1;
            }
            else
            {
                return null;
            }
        }

        return scenes.get(previousSceneIndex);
    }

    private void removeQueuedAction(BaseAction action)
    {
        // The listener is removed from the given action, but the entry removed from the queue is
        // always the head.
        action.removeListener(this);
        if (!mActionQueue.isEmpty())
        {
            mActionQueue.removeFirst();
        }
    }


    /* **********************************
     * SceneListener Handling
     * **********************************/

    void onSceneLoaded(SceneController targetSceneController, SceneLoadListener listener)
    {
        // What happens after a scene loads depends on the stage state. While the stage is loading,
        // the scene simply becomes current. While it is running or ready, the stage transitions to
        // the scene. In any other state, only the listener is told.
        final WidgetState state = getState();
        if (state == WidgetState.LOADING)
        {
            // This is the initial scene, so no transition is played, and both the scene view and
            // the stage view become visible.
            mCurrentSceneController = targetSceneController;

            SceneView scene = (SceneView) mCurrentSceneController.getView();
            if (scene != null)
            {
                scene.setVisibility(View.VISIBLE);
            }

            if (view != null)
            {
                view.setVisibility(View.VISIBLE);
            }

            // An empty rect is passed as the first visibility update after the scene and stage are
            // shown.
            onVisibilityChanged(new Rect());

            // With a listener, that listener carries on the loading chain. Without one, the stage
            // marks itself READY.
            if (listener != null)
            {
                listener.onLoaded();
            }
            else
            {
                this.setState(WidgetState.READY);
            }
        }
        else if (state == WidgetState.RUNNING || state == WidgetState.READY)
        {
            // This branch needs a current scene to transition away from.
            SceneController fromSceneController = mCurrentSceneController;
            final SceneModel currentScene = (SceneModel) fromSceneController.getWidget();
            final SceneModel targetScene = (SceneModel) targetSceneController.getWidget();
            if (!currentScene.getWidgetId().equals(targetScene.getWidgetId()))
            {
                performTransition(fromSceneController, targetSceneController, new Completion()
                {
                    @Override
                    public void run()
                    {
                        if (listener != null)
                        {
                            listener.onLoaded();
                        }
                    }
                });
            }
            else
            {
                // The scene is already current, so the listener completes with no transition.
                LOG.warn("Tried to jump to current scene");
                if (listener != null)
                {
                    listener.onLoaded();
                }
            }
        }
        else
        {
            LOG.debug("Scene loaded while stage is not running or loading");
            if (listener != null)
            {
                listener.onLoaded();
            }
        }
    }

    @Override
    public void onSceneAttached(final SceneController sceneController)
    {
        // Each scene that attaches is reported to the navigator as the scene now being viewed.
        storytelling.getNavigator().navigate((SceneModel) sceneController
                .getWidget());
    }

    @Override
    public void onSceneDetached(SceneController controller)
    {
        // A detaching scene either runs its "exit" actions or, when it has none, preloads the
        // scene after it.
        final List<SceneModel> scenes = ((Stage) widget).getScenes();
        SceneModel currentScene = (SceneModel) controller.getWidget();
        int index = scenes.indexOf(currentScene);
        if (index == -1)
        {
            throw new IllegalStateException(
                    String.format("Can't find scene (%s) in stage (%s)", currentScene.getWidgetId(), widget.getWidgetId()));
        }

        // a stage's transition plays when the scene moves on (see onSceneVisibilityChanged): the next one is preloaded

        ActionGroup exitAction = WidgetTree.findPropertyByName(currentScene, "exit");

        // A missing or empty "exit" action group counts as having no exit actions.
        boolean fallBack = (exitAction == null) || exitAction.getActions().isEmpty();

        if (!fallBack)
        {
            List<BaseAction> actions = exitAction.getActions();
            for (int i = 0, size = actions.size(); i < size; i++)
            {
                handleAction(this, actions.get(i));
            }
        }
        else
        {
            // From the last scene, the following scene is the first one only for a locked stage;
            // otherwise nothing is preloaded.
            int nextSceneIndex = (index + 1);

            if (nextSceneIndex == scenes.size())
            {
                if (getWidget().isLocked())
                {
                    nextSceneIndex = 0;
                }
                else
                {
                    return;
                }
            }

            SceneModel nextScene = scenes.get(nextSceneIndex);
            if (nextScene != null)
            {
                SceneController nextController = mSceneControllersByName.get(nextScene.getWidgetId());
                preloadScene(nextScene, nextController);
            }
        }
    }

    @Override
    public void onSceneVisibilityChanged(boolean visible, final SceneController sceneController)
    {
        // Only a scene becoming hidden matters, and nothing happens while a transition is playing.
        if (visible)
        {
            return;
        }

        final SceneModel scene = (SceneModel) sceneController.getWidget();
        if (mCurrentTransition != null)
        {
            return;
        }

        // the scene moves on with the stage's transition, if it has one (onSceneLoaded -> performTransition)

        ActionGroup exitAction = WidgetTree.findPropertyByName(scene, "exit");

        boolean fallBack = (exitAction == null) || exitAction.getActions().isEmpty();

        // Exit actions run through runAction. Without any, the stage switches to the next scene,
        // which wraps from the last to the first only when the stage is locked.
        if (!fallBack)
        {
            List<BaseAction> actions = exitAction.getActions();
            for (int i = 0, size = actions.size(); i < size; i++)
            {
                runAction(actions.get(i));
            }
        }
        else
        {
            SceneModel nextScene = getNextScene(scene, true);

            if (nextScene != null)
            {
                final SceneController nextController = mSceneControllersByName.get(nextScene.getWidgetId());

                if (nextController != null)
                {
                    // onSceneLoaded receives a null listener, so in the LOADING state it sets the
                    // stage to READY itself.
                    switchScene(sceneController, nextController, null, new SceneLoadListener()
                    {
                        @Override
                        public void onLoaded()
                        {
                            onSceneLoaded(nextController, null);
                        }
                    });
                }
            }
        }
    }

    public StageView getStageView()
    {
        return mStageView;
    }

    private boolean hasScrolling()
    {
        // Scrolling is needed when the storage configuration forces it, when scrolling options
        // enable paging or set a direction other than NONE, or when the widget itself has paging
        // enabled.
        boolean forceScrolling = storytelling.getConfig().getStorage().isScrollingForced();
        ScrollingOptions scrollingOptions = widget.getScrollingOptions();
        boolean hasScrollingOptions =
                (scrollingOptions != null) && (scrollingOptions.isPagingEnabled() || (scrollingOptions
                        .getDirection() != ScrollingOptions.ScrollingDirection.NONE));

        boolean pagingEnabled = widget.isPagingEnabled();
        return forceScrolling || hasScrollingOptions || pagingEnabled;
    }

    private void applyScrollingOptions(ZoomablePagingScrollView scrollView)
    {
        final boolean pagingEnabled = widget.isPagingEnabled();

        // Zoom follows the widget's paging flag, with the minimum and maximum scale factors taken
        // from the widget's scaleX and scaleY.
        scrollView.setScaleEnabled(pagingEnabled);
        scrollView.setMinScaleFactor(widget.getScaleX());
        scrollView.setMaxScaleFactor(widget.getScaleY());


        ScrollingOptions scrollingOptions = widget.getScrollingOptions();

        final boolean hasScrollingOptions = scrollingOptions != null;

        boolean verticalScrollingAllowed = hasScrollingOptions && scrollingOptions
                .getDirection() == ScrollingOptions.ScrollingDirection.Y;

        boolean horizontalScrollingAllowed = hasScrollingOptions && scrollingOptions
                .getDirection() == ScrollingOptions.ScrollingDirection.X;

        boolean fullScrollingAllowed = hasScrollingOptions && scrollingOptions
                .getDirection() == ScrollingOptions.ScrollingDirection.X_Y;

        // A direction of X enables horizontal scrolling only, Y enables vertical only, and X_Y
        // enables both. Widget paging enables both regardless of the direction.
        verticalScrollingAllowed = verticalScrollingAllowed || fullScrollingAllowed || pagingEnabled;
        horizontalScrollingAllowed = horizontalScrollingAllowed || fullScrollingAllowed || pagingEnabled;

        // Pagination comes only from the scrolling options, not from the widget's paging flag.
        boolean paginationEnabled = hasScrollingOptions && scrollingOptions
                .isPagingEnabled();

        scrollView.setVerticalScrollingEnabled(verticalScrollingAllowed);
        scrollView.setHorizontalScrollingEnabled(horizontalScrollingAllowed);
        scrollView.setPaginationEnabled(paginationEnabled);

        // Scroll bars are shown unless the options hide them, and they are shown when there are no
        // options at all.
        boolean horizontalScrollVisible = !hasScrollingOptions || !scrollingOptions.isHideX();
        boolean verticalScrollVisible = !hasScrollingOptions || !scrollingOptions.isHideY();

        scrollView.setHorizontalScrollBarEnabled(horizontalScrollVisible);
        scrollView.setVerticalScrollBarEnabled(verticalScrollVisible);

        scrollView.setPageWidth(widget.getHeight());
        scrollView.setPageHeight(widget.getWidth());
    }

    /**
     * Transitions are matched to scenes by index. With three scenes and two transitions, the last
     * scene has none and a move away from it is a cut.
     */
    private Transition getTransitionModel(SceneModel scene)
    {
        List<SceneModel> scenes = ((Stage) widget).getScenes();
        int index = scenes.indexOf(scene);
        List<Transition> transitions = ((Stage) widget).getTransitions();
        if (index >= 0 && index < transitions.size())
        {
            return transitions.get(index);
        }
        return null;
    }


    /**
     * Unlike the one-argument version, this one does not throw when the scene is missing: indexOf
     * gives -1, so the first scene is returned. It wraps from the last scene only when the stage
     * is locked and loopScenes is true.
     */
    private SceneModel getNextScene(SceneModel currentScene, boolean loopScenes)
    {
        final List<SceneModel> scenes = widget.getScenes();
        final int index = scenes.indexOf(currentScene);
        final int length = scenes.size();

        int nextSceneIndex = index + 1;
        if (nextSceneIndex >= length)
        {
            if (widget.isLocked() && loopScenes)
            {
                nextSceneIndex = 0;
            }
            else
            {
                return null;
            }
        }

        return scenes.get(nextSceneIndex);
    }

    private void cancelTransition()
    {
        if (mCurrentTransition != null)
        {
            // The transition is cancelled and the reference cleared, so new jumps are accepted
            // again.
            mCurrentTransition.cancel();
            mCurrentTransition = null;
        }
    }

    protected void performTransition(final SceneController fromScene, final SceneController toScene,
            final Completion completion)
    {
        // Only one transition may run at a time; jumpToScene checks the same field before it
        // starts a switch.
        if (mCurrentTransition != null)
        {
            throw new IllegalStateException("Cannot perform transition when already running a transition");
        }

        SceneModel toSceneModel = (SceneModel) toScene.getWidget();
        List<SceneModel> scenes = ((Stage) widget).getScenes();
        int toIndex = scenes.indexOf(toSceneModel);
        int fromIndex = -1;
        if (fromScene != null)
        {
            fromIndex = scenes.indexOf(fromScene.getWidget());
        }

        boolean loop = widget.isLocked();

        // A locked stage always counts as moving forwards. With no from scene the from index is
        // -1, so any found target also counts as forwards.
        final boolean isNext = toIndex > fromIndex || loop;
        Transition transition = null;

        // going backwards uses the transition of the target scene, otherwise the one of the current scene
        if (toIndex < fromIndex && !loop)
        {
            // Going backwards on an unlocked stage, for example from index 2 to index 0, uses the
            // transition stored for the target scene at index 0. Going forwards, or any move on a
            // locked stage, uses the transition of the scene being left.
            transition = getTransitionModel(toSceneModel);
        }
        else if (fromScene != null)
        {
            transition = getTransitionModel((SceneModel) fromScene.getWidget());
        }

        final SceneView toView1 = (SceneView) toScene.getView();

        if (transition != null)
        {
            final AbstractTransition<?> transitionHandler = storytelling.getTransitionManager().createTransition(transition);

            // A transition model that the transition manager cannot turn into a handler is logged
            // and raised as IllegalStateException.
            if (transitionHandler == null)
            {
                LOG.warn("Could not create transition for model {}", transition);
                throw new IllegalStateException(String.format("Could not create transition for model %s", transition));
            }

            transitionHandler.setStage(this)
                    .setFromScene(fromScene)
                    .setToScene(toScene)
                    .setListener(new AbstractTransition.TransitionListener()
                    {
                        @Override
                        public void onTransitionStart(AbstractTransition<? extends Transition> transition)
                        {

                        }

                        @Override
                        public void onTransitionEnd(AbstractTransition<? extends Transition> transition)
                        {
                            // When the transition ends, the old scene is made ready, detached,
                            // unloaded and destroyed. The running transition is cleared before the
                            // new scene starts, so a jump triggered while it starts is not
                            // refused.
                            SceneController fromScene1 = transition.getFromScene();
                            SceneController toScene1 = transition.getToScene();

                            fromScene1.makeReady();

                            if (mStageView != null)
                            {
                                mStageView.removeView(fromScene1.getView());
                            }

                            fromScene1.unload();
                            fromScene1.destroy();

                            mCurrentTransition = null;

                            WidgetState state = getState();
                            // A stage destroyed during the transition does not start the new scene
                            // or run the completion.
                            if (state != WidgetState.DESTROYED)
                            {
                                toScene1.start2();

                                toScene1.onVisibilityChanged(new Rect());

                                // The target becomes current only after the old scene has been
                                // torn down.
                                mCurrentSceneController = toScene;

                                if (completion != null)
                                {
                                    completion.run();
                                }
                            }
                        }

                        @Override
                        public void onTransitionCancel(AbstractTransition<? extends Transition> transition)
                        {
                            SceneController fromScene1 = transition.getFromScene();
                            SceneController toScene1 = transition.getToScene();

                            // A cancelled transition tears down the target scene instead, so the
                            // scene being left stays current.
                            toScene1.makeReady();

                            if (mStageView != null)
                            {
                                mStageView.removeView(toScene1.getView());
                            }

                            toScene1.unload();
                            toScene1.destroy();

                            mCurrentTransition = null;

                            WidgetState state = getState();
                            if (state != WidgetState.DESTROYED)
                            {
                                if (completion != null)
                                {
                                    completion.run();
                                }
                            }
                        }
                    })
                    .setDirection(isNext ? AbstractTransition.Direction.FORWARDS : AbstractTransition.Direction.BACKWARDS);

            // The field is set before execute, so a transition that ends synchronously inside
            // execute clears it rather than having it set again afterwards.
            mCurrentTransition = transitionHandler;

            transitionHandler.execute();
        }
        else
        {
            // Without a transition the switch is a cut: the target is shown, and it starts only
            // while the stage is running.
            if (toView1 != null)
            {
                toView1.setVisibility(View.VISIBLE);
            }

            WidgetState widgetState = getState();
            if (widgetState == WidgetState.RUNNING)
            {
                toScene.start2();
            }

            // The old scene is torn down unless it is the target itself.
            if (fromScene != null && fromScene != toScene)
            {
                fromScene.makeReady();
                if (mStageView != null)
                {
                    mStageView.removeView(fromScene.getView());
                }
                fromScene.unload();
                fromScene.destroy();
            }

            mCurrentSceneController = toScene;

            if (completion != null)
            {
                completion.run();
            }
        }
    }

    public Map<String, SceneController> getSceneControllers()
    {
        // The returned map is a read-only view in registration order.
        return Collections.unmodifiableMap(mSceneControllersByName);
    }

    private abstract static class Completion
    {
        abstract public void run();
    }

    /**
     * Callback for scene loads. It carries the controller of the scene that was reached, which the
     * jump methods set before calling onLoaded. onFailed does nothing by default.
     */
    public abstract static class SceneLoadListener
    {
        private SceneController controller;

        public void setController(SceneController controller)
        {
            this.controller = controller;
        }

        public SceneController getController()
        {
            return controller;
        }

        public abstract void onLoaded();

        public void onFailed()
        {
        }
    }


    private static void scrollToSavedPosition(final StageZoomablePagingScrollView scrollView,
            final float scrollX, final float scrollY,
            final long pagingCol, final long pagingRow)
    {
        // Stored fractions become pixels again against the current content size. For example, 0.25
        // of a width of 2400 gives 600. The page indices are narrowed from long to int.
        int savedScrollX = (int) (scrollX * scrollView.getContentViewWidth());
        int savedScrollY = (int) (scrollY * scrollView.getContentViewHeight());
        scrollView.smoothScrollTo(savedScrollX, savedScrollY);
        scrollView.setPagingPosition((int) pagingCol, (int) pagingRow);
    }
}
