/*
 * Drives one widget's view through a checked lifecycle and routes its actions and swipe gestures.
 * The constructor builds one animator per named action group, plus an "enter" animator even when
 * no group has that name. loadView creates and lays out the view once, and load hands off to the
 * subclass's loadContent, which moves the state from UNLOADED through LOADING to READY. start2,
 * pause, resume, unload and destroy then move between states, and validateTransition rejects
 * illegal moves. Actions go either to the engine or current stage (runAction), or up the parent
 * chain until a controller consumes them or a StageController queues them.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.Pair;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.EngineCallbacks;
import com.raltalor.purple.storytellingengine.android.LayoutFlags;
import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.StorytellingEngineImpl;
import com.raltalor.purple.storytellingengine.android.graphics.BorderDrawable;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowDrawableFactory;
import com.raltalor.purple.storytellingengine.android.graphics.ShadowLayerDrawable;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.action.ReferenceAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.AbstractWidgetAnimator;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationManager;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageController;
import com.raltalor.purple.storytellingengine.android.widget.stage.jump.JumpToSceneAction;
import com.raltalor.purple.storytellingengine.android.widget.style.TextStyle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * W is the widget model and V the view type this controller builds; subclasses supply createView,
 * loadContent and releaseContent.
 */
public abstract class AbstractWidgetController<W extends BaseWidget, V extends View> {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractWidgetController.class);

    /**
     * Keyed by action group name and filled once in the constructor; after initActions it always
     * holds "enter", which getEnterAction, isEnabled and applyPivot dereference without a null
     * check.
     */
    private final Map<String, AnimationManager> actionsByName = new HashMap<>();

    /**
     * Holds only the groups named swipe_left, swipe_right, swipe_up or swipe_down; the swipe
     * listener keeps a reference to this same map.
     */
    protected final Map<String, ActionGroup> swipeActions = new HashMap<>();
    /**
     * visibleRect and visibleOffset are scratch objects that isVisible refills on every call
     * instead of allocating new ones.
     */
    private final Rect visibleRect = new Rect();
    private final Point visibleOffset = new Point();
    /**
     * The region isVisible tests the view's converted visible rectangle against; this class only
     * reads it.
     */
    protected final Rect clipRect = new Rect();
    protected final StorytellingEngine storytelling;
    protected final W widget;
    protected final AbstractWidgetController<? extends BaseWidget, ? extends View> parent;
    protected V view;
    protected ViewGroup container;
    /**
     * Two-slot width/height buffer that measure returns directly, so each later measure call
     * overwrites what an earlier caller received.
     */
    protected int[] location;
    protected float scale;
    /**
     * Holds the scale in effect before the latest setScale; both scale fields start at 0f until
     * setScale runs.
     */
    protected float previousScale;
    /**
     * Zero until loadView reads it from the view's ViewConfiguration.
     */
    private int touchSlop;
    /**
     * Guarded by this object's monitor through the synchronized getState and setState.
     */
    private WidgetState state;
    private boolean hasSwipeActions;
    /**
     * Finger-down position recorded by onInterceptTouchEvent and used to measure later moves.
     */
    private float touchDownX;
    private float touchDownY;

    /**
     * Fields must be assigned before initActions because it reads widget and storytelling. The
     * state starts at DESTROYED, so the only legal next state is UNLOADED, which loadView sets.
     */
    protected AbstractWidgetController(final StorytellingEngine storytellingEngine, final W widget,
            final AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        this.storytelling = storytellingEngine;
        this.widget = widget;
        this.parent = parent;
        initActions();
        location = new int[2];
        setState(WidgetState.DESTROYED);
    }

    /**
     * Creates the view only on the first call; later calls return the existing view and ignore the
     * new container until destroy clears it.
     */
    public final V loadView(final ViewGroup container) {
        if (view == null) {
            this.container = container;
            view = createView(container);
            // touchSlop must be read before applyLayout, because setupTouch passes it by value
            // into the swipe listener; reading it afterwards would give that listener a slop of 0.
            touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            view.setTag(widget.getWidgetId());
            applyLayout(view, container);
            // Animators can only bind to the view once it exists, so they are attached here rather
            // than in initActions.
            for (final AnimationManager value : actionsByName.values()) {
                value.attachView(view);
            }
            setState(WidgetState.UNLOADED);
        }
        return view;
    }

    public V getView() {
        return view;
    }

    public AbstractWidgetController<? extends BaseWidget, ? extends View> getParent() {
        return parent;
    }

    public W getWidget() {
        return widget;
    }

    public StorytellingEngine getStorytelling() {
        return storytelling;
    }

    /**
     * The same factor drives animator speed, drawable scale and pivot; for example, setScale(2f)
     * after setScale(1f) leaves scale 2 and previousScale 1.
     */
    public void setScale(final float scale) {
        previousScale = this.scale;
        this.scale = scale;
        for (final AnimationManager value : actionsByName.values()) {
            value.setSpeed(scale);
        }
        applyBackgroundScale(scale);
        applyForegroundScale(scale);
        applyPivot(scale);
    }

    public float getScale() {
        return scale;
    }

    public float getPreviousScale() {
        return previousScale;
    }

    /**
     * The shared buffer is zeroed first, so a null or GONE view reports 0×0. MATCH_PARENT takes
     * the size from the measure spec, and any other layout size is multiplied by scale and
     * truncated: width 101 at scale 0.5 gives 50.
     */
    public int[] measure(final View view, final int widthMeasureSpec, final int heightMeasureSpec) {
        int width;
        int height;
        resetLocation();
        if (view != null && view.getVisibility() != View.GONE) {
            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final float scale = this.scale;
            if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = View.MeasureSpec.getSize(widthMeasureSpec);
            } else {
                width = (int) (layoutParams.width * scale);
            }
            if (layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                height = View.MeasureSpec.getSize(heightMeasureSpec);
            } else {
                height = (int) (layoutParams.height * scale);
            }
            location[0] = width;
            location[1] = height;
        }
        return location;
    }

    public AnimationManager getEnterAction() {
        return actionsByName.get("enter");
    }

    public AnimationManager getAction(final String name) {
        return actionsByName.get(name);
    }

    /**
     * Copies the current animators into a new list and wraps it, so callers cannot modify it and
     * later map changes do not appear in it.
     */
    public List<AnimationManager> getActions() {
        final Collection<AnimationManager> values = actionsByName.values();
        final ArrayList<AnimationManager> animators = new ArrayList<AnimationManager>(values);
        return Collections.unmodifiableList(animators);
    }

    public void load(final LoadCallback callback) {
        load(null, callback);
    }

    /**
     * Throws IllegalStateException unless the current state is UNLOADED. onLoaded runs whenever
     * the subclass fires the listener, which may happen asynchronously after this method returns.
     */
    public void load(final StorytellingBundle storytellingBundle, final LoadCallback callback) {
        setState(WidgetState.LOADING);
        loadContent(storytellingBundle, new ContentLoadedListener() {

            @Override
            public void onContentLoaded() {
                onLoaded(callback);
            }
        });
    }

    /**
     * Rewinds every animator to position 0 before marking the widget READY, so a later start plays
     * from the beginning; the callback is optional.
     */
    private void onLoaded(final LoadCallback callback) {
        for (final AnimationManager animator : actionsByName.values()) {
            animator.seekTo(0);
        }
        setState(WidgetState.READY);
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * Allowed from READY, PAUSED or RUNNING; any other state makes setState throw.
     */
    public void start2() {
        setState(WidgetState.RUNNING);
    }

    public void onLayout(final int left, final int top, final int right, final int bottom) {
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    }

    public void onPrepare(final StorytellingBundle outState) {
    }

    /**
     * Allowed only from READY or RUNNING.
     */
    public void pause() {
        setState(WidgetState.PAUSED);
    }

    public void resume() {
        setState(WidgetState.RUNNING);
    }

    /**
     * No rule restricts entering READY except that a DESTROYED controller can only go to UNLOADED.
     */
    public void makeReady() {
        setState(WidgetState.READY);
    }

    public void onResume() {
    }

    /**
     * Resets the shadow background before the subclass releases its content. The view is kept, so
     * a later load reuses it; UNLOADED is accepted from any state.
     */
    public void unload() {
        if (view != null && view.getBackground() instanceof ShadowLayerDrawable) {
            final ShadowLayerDrawable drawable = (ShadowLayerDrawable) view.getBackground();
            drawable.resetShadow();
        }
        releaseContent();
        setState(WidgetState.UNLOADED);
    }

    /**
     * Dropping the view and container makes the next loadView build a fresh view. DESTROYED is
     * accepted from any state, and afterwards only UNLOADED is allowed.
     */
    public void destroy() {
        view = null;
        container = null;
        setState(WidgetState.DESTROYED);
    }

    /**
     * True when this controller's own enter animation is running; otherwise the answer comes from
     * the parent, and a root controller returns false. The net effect is true exactly when this
     * controller or some ancestor is animating its enter group.
     */
    public boolean isEnabled() {
        final boolean animating = getEnterAction().isAnimating();
        if (animating) {
            return true;
        }
        final boolean parentEnabled;
        final AbstractWidgetController<? extends BaseWidget, ? extends View> parent = getParent();
        if (parent != null) {
            parentEnabled = parent.isEnabled();
        } else {
            parentEnabled = false;
        }
        return parentEnabled;
    }

    public synchronized WidgetState getState() {
        return state;
    }

    public boolean isSwipeEnabled() {
        return hasSwipeActions;
    }

    /**
     * Maps the axis and the sign of delta to one of the four swipe group names, and reports
     * whether a group exists for that direction.
     */
    public boolean hasSwipeAction(final boolean horizontal, final int delta) {
        if (!hasSwipeActions) {
            return false;
        }
        boolean direction = delta > 0; // left on horizontal and up on vertical
                                       // return true
        boolean result = false;
        if (horizontal && direction) {
            result = swipeActions.get("swipe_left") != null;
        } else if (horizontal) {
            result = swipeActions.get("swipe_right") != null;
        } else if (direction) {
            result = swipeActions.get("swipe_up") != null;
        } else {
            result = swipeActions.get("swipe_down") != null;
        }
        return result;
    }

    /**
     * Only ACTION_MOVE can return true. DOWN stores the start point; MOVE picks the axis with the
     * larger displacement and intercepts once it exceeds touchSlop in a direction that has a
     * group; UP and CANCEL let the parent intercept again.
     */
    public boolean onInterceptTouchEvent(final View displayObject, final MotionEvent event) {
        if (!isSwipeEnabled()) {
            return false;
        }
        boolean horizontal = false;
        int delta = 0;
        boolean intercept = false;
        final int action = MotionEventCompat.getActionMasked(event);
        final float x = event.getX();
        final float y = event.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            touchDownX = x;
            touchDownY = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // delta is the start minus the current position. Down at (100,100) and a move to
            // (100,40) gives deltaX 0 and deltaY 60, which is vertical and positive, so with a
            // slop of 24 the move is intercepted if swipe_up exists.
            final float deltaX = touchDownX - x;
            final float deltaY = touchDownY - y;
            horizontal = Math.abs(deltaX) > Math.abs(deltaY);
            delta = (int) (horizontal ? deltaX : deltaY);
            intercept = Math.abs(delta) > touchSlop && hasSwipeAction(horizontal, delta);
            if (intercept) {
                // Stops ancestor views from taking over the gesture while this widget handles the
                // swipe.
                displayObject.getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            displayObject.getParent().requestDisallowInterceptTouchEvent(false);
            break;
        }
        return intercept;
    }

    public boolean hasHorizontalSwipe(final int delta) {
        return hasSwipeAction(true, delta);
    }

    public boolean hasVerticalSwipe(final int delta) {
        return hasSwipeAction(false, delta);
    }

    /**
     * Runs every action of the given group.
     */
    public void onAction(final ActionGroup action) {
        // A null group is ignored; the swipe listener passes one when the final direction has no
        // group.
        if (action != null) {
            for (final BaseAction baseAction : action.getActions()) {
                runAction(baseAction);
            }
        }
    }

    /**
     * Runs a single action, either through the engine or on the current stage.
     */
    public void runAction(final BaseAction action) {
        final StorytellingEngine storytellingEngine = storytelling;
        final StageController currentStage = storytellingEngine.getCurrentStage();
        // Locks the current stage so that dispatches onto it from different threads do not
        // interleave.
        synchronized (currentStage) {
            if (action.isInteractive()) {
                ((StorytellingEngineImpl) storytellingEngine).dispatchAction(action);
            } else {
                if (action instanceof JumpToSceneAction) {
                    // dispatchStorytellingAction only accepts actions whose name equals a
                    // controller's widget id, so this renaming points the jump at the current
                    // stage's widget.
                    action.setName(currentStage.getWidget().getWidgetId());
                }
                currentStage.dispatchStorytellingAction(action);
            }
        }
    }

    /**
     * Bubbles the action up the tree: this controller first, then each ancestor in turn, always
     * passing this controller as the originating child. It stops at the first handler that returns
     * true; if none does, the action is dropped.
     */
    public void dispatchAction(final BaseAction action) {
        boolean consume = handleAction(this, action);
        if (consume) {
            return;
        }
        AbstractWidgetController<? extends BaseWidget, ? extends View> current = getParent();
        while (current != null) {
            consume = current.handleAction(this, action);
            if (consume) {
                break;
            }

            current = current.getParent();
        }
    }

    /**
     * Order matters: layout params, content description, shadow and border drawables, then
     * transforms that apply only in ABSOLUTE mode, then uniform scale, and setupTouch last. Zero
     * transforms and a scale of 1 are skipped, so the view keeps its defaults.
     */
    protected void applyLayout(final View view, final ViewGroup parent) {
        view.setLayoutParams(createLayoutParams());

        view.setContentDescription(widget.getName());

        final TextStyle appearance = widget.getAppearance();
        if (appearance != null) {
            final Pair<ShadowLayerDrawable, BorderDrawable> drawables = ShadowDrawableFactory
                    .createDrawables(storytelling, appearance);
            ViewUtils.setBackgroundCompat(view, drawables.first);
            // Only WidgetView instances accept the border drawable as a foreground; other views
            // get just the shadow background.
            if (view instanceof WidgetView) {
                ((WidgetView) view).setForegroundDrawable(drawables.second);
            }
        }

        if (widget.getLayoutMode() == LayoutMode.ABSOLUTE) {
            final float translationX = widget.getTranslationX();
            if (translationX != 0f) {
                view.setTranslationX(translationX);
            }
            final float translationY = widget.getTranslationY();
            if (translationY != 0f) {
                view.setTranslationY(translationY);
            }
            final float rotation = widget.getRotation();
            if (rotation != 0f) {
                view.setRotation(rotation);
            }
        }

        final float scale = widget.getScale();
        if (scale != 1.0f) {
            view.setScaleX(scale); view.setScaleY(scale);
        }

        setupTouch(view);
    }

    /**
     * MATCH_PARENT ignores the widget's size and uses order and sort key 0. Every other mode
     * passes the widget's height, width, order and sort key, in that argument order.
     */
    protected ViewGroup.LayoutParams createLayoutParams() {
        final LayoutMode layoutMode = widget.getLayoutMode();
        switch (layoutMode) {
        case MATCH_PARENT:
            return new WidgetContainerView.ContainerLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
        default:
            return new WidgetContainerView.ContainerLayoutParams(widget.getHeight(), widget.getWidth(),
                    widget.getOrder(), widget.getSortKey());
        }
    }

    protected void resetLocation() {
        location[0] = 0;
        location[1] = 0;
    }

    /**
     * The flag is reset but the map is not cleared. Because names are keys, a later group with the
     * same swipe name replaces the earlier one, and the listener is attached only if at least one
     * swipe group exists.
     */
    protected void setupTouch(final View view) {
        hasSwipeActions = false;
        final List<ActionGroup> actions = widget.getActionGroups();
        for (int i = 0; i < actions.size(); i++) {
            final ActionGroup action = actions.get(i);
            final String name = action.getName();
            if ("swipe_down".equals(name) || "swipe_left".equals(name)
                    || "swipe_right".equals(name) || "swipe_up".equals(name)) {
                hasSwipeActions = true;
                swipeActions.put(name, action);
            }
        }

        if (hasSwipeActions) {
            attachSwipeListener(view);
        }
    }

    protected void attachSwipeListener(final View view) {
        // The listener shares the map by reference but copies touchSlop and its four direction
        // flags when it is built.
        view.setOnTouchListener(new SwipeTouchListener(this, swipeActions, touchSlop));
    }

    /**
     * Only ShadowLayerDrawable backgrounds are rescaled; other backgrounds are left alone.
     */
    protected void applyBackgroundScale(final float scale) {
        if (view != null) {
            final Drawable drawable = view.getBackground();
            if (drawable instanceof ShadowLayerDrawable) {
                ((ShadowLayerDrawable) drawable).setScale(scale);
            }
        }
    }

    protected void applyForegroundScale(final float scale) {
        if (view instanceof WidgetView) {
            final Drawable drawable = ((WidgetView) view).getForegroundDrawable();
            if (drawable instanceof BorderDrawable) {
                ((BorderDrawable) drawable).setScale(scale);
            }
        }
    }

    /**
     * Runs only when the view exists, the enter animation is idle and the layout is ABSOLUTE, so
     * the pivot an animation relies on is not moved mid-run. pivotX is anchorX × scale × widget
     * height and pivotY is anchorY × scale × widget width. For example, height 100, width 200,
     * scale 2 and both anchors 0.5 give a pivot of (100, 200).
     */
    protected void applyPivot(final float scale) {
        final boolean viewCreated = view != null;
        final boolean notAnimating = !getEnterAction().isAnimating();
        final boolean absoluteLayout = widget.getLayoutMode() == LayoutMode.ABSOLUTE;
        if (viewCreated && notAnimating && absoluteLayout) {
            final float height = widget.getHeight();
            final float width = widget.getWidth();

            final float scaledWidth = (scale * (height));
            final float scaledHeight = (scale * (width));

            final float anchorX = widget.getAnchorX();
            final float anchorY = widget.getAnchorY();

            final float pivotX = (anchorX * scaledWidth);
            final float pivotY = (anchorY * scaledHeight);

            view.setPivotX(pivotX);
            view.setPivotY(pivotY);
        }
    }

    protected abstract V createView(final ViewGroup container);

    protected abstract void loadContent(final StorytellingBundle storytellingBundle,
            final ContentLoadedListener callback);

    protected abstract void releaseContent();

    /**
     * Validation runs before the assignment, so a rejected transition throws and leaves the
     * previous state in place.
     */
    protected synchronized void setState(final WidgetState state) {
        validateTransition(this.state, state);
        this.state = state;
    }

    /**
     * UNLOADED, READY and DESTROYED have no case of their own and pass from any state, DESTROYED
     * excepted. For example, DESTROYED→LOADING fails the first check and UNLOADED→PAUSED fails the
     * pause rule. The initial null start passes because only the end state DESTROYED is checked.
     */
    private void validateTransition(final WidgetState start, final WidgetState end) {
        if (start == WidgetState.DESTROYED && end != WidgetState.UNLOADED) {
            throw new IllegalStateException("Cannot switch state when already destroyed. Wanted to switch to " + end);
        }
        switch (end) {
        case LOADING:
            if (start != WidgetState.UNLOADED) {
                throw new IllegalStateException("Can only load from UNLOADED state, current state " + start);
            }
            break;
        case RUNNING:
            if (start != WidgetState.RUNNING && start != WidgetState.READY && start != WidgetState.PAUSED) {
                throw new IllegalStateException(
                        "Can only start from READY or PAUSED or RUNNING state, current state " + start);
            }
            break;
        case PAUSED:
            if (start != WidgetState.RUNNING && start != WidgetState.READY) {
                throw new IllegalStateException("Can only pause from READY or RUNNING state, current state " + start);
            }
            break;
        case DESTROYED:
            break;
        }
    }

    /**
     * Acts only on an action named with this widget's id. It walks from this controller up to the
     * nearest StageController, which may be this controller itself, queues the action there with
     * this as origin, and returns the action's enabled flag. It returns false when the name does
     * not match or no stage ancestor exists.
     */
    protected boolean dispatchStorytellingAction(final BaseAction action) {
        LOG.trace("{}{}\n{}\tdispatchStorytellingAction[action={}]", indent(), getClass().getSimpleName(), indent(),
                action);
        final boolean equals = getWidget().getWidgetId().equals(action.getName());
        if (equals) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = this;
            do {
                if (controller instanceof StageController) {
                    ((StageController) controller).addActionToQueue(action, this);
                    return action.isEnabled();
                }
                controller = controller.getParent();
            } while (controller != null);
        }
        return false;
    }

    public boolean consumeAction(final BaseAction action) {
        return false;
    }

    /**
     * Default hook that ignores the originating child and defers to consumeAction, which returns
     * false here, so a plain controller never stops dispatchAction's bubbling.
     */
    protected boolean handleAction(
            final AbstractWidgetController<? extends BaseWidget, ? extends View> fromChild,
            final BaseAction action) {
        return consumeAction(action);
    }

    /**
     * Adds one tab per ancestor, so a root gives an empty string and a grandchild gives two tabs;
     * the trace logs use this to show nesting depth.
     */
    protected String indent() {
        AbstractWidgetController<? extends BaseWidget, ? extends View> parent = this.parent;
        final StringBuilder stringBuilder = new StringBuilder(10);
        do {
            if (parent != null) {
                stringBuilder.append("\t");
            } else {
                break;
            }
            parent = parent.getParent();
        } while (true);
        return stringBuilder.toString();
    }

    /**
     * False when there is no view or the view is hidden somewhere in the hierarchy, and true as
     * soon as any part of it is visible on screen. Otherwise the reported rectangle is converted
     * using the offset and tested against clipRect.
     */
    protected final boolean isVisible() {
        final V v = this.view;
        if (v != null) {
            if (!ViewUtils.isVisibleInHierarchy(v)) {
                return false;
            }
            if (v.getGlobalVisibleRect(visibleRect, visibleOffset)) {
                return true;
            }

            final int version = Build.VERSION.SDK_INT;
            // Rect (110,210,160,260) with offset (100,200) becomes (10,10,60,60) in the first
            // branch, which subtracts the offset, and (100,200,150,250) in the second, which moves
            // the rectangle's corner to the offset.
            if (version >= Build.VERSION_CODES.LOLLIPOP && !(LayoutFlags.reverseX && LayoutFlags.reverseY)) {
                visibleRect.offset(-visibleOffset.x, -visibleOffset.y);
            } else {
                visibleRect.offsetTo(visibleOffset.x, visibleOffset.y);
            }

            final boolean intersects = clipRect.intersects(visibleRect.left, visibleRect.top, visibleRect.right,
                    visibleRect.bottom);
            return intersects;
        }
        return false;
    }

    public void onVisibilityChanged(final Rect visibleRect) {
        updateVisibility(visibleRect);
    }

    /**
     * Visibility is recomputed from the view through isVisible and applied only to the background
     * drawable.
     */
    public void updateVisibility(final Rect visibleRect) {
        final V v = view;
        if (v != null) {
            final boolean visible = isVisible();
            if (visible) {
                showBackground(v);
            } else {
                hideBackground(v);
            }
        }
    }

    protected void showBackground(final V v) {
        final Drawable background = v.getBackground();
        if (background != null) {
            // The second argument false asks the drawable not to restart any animation when it is
            // shown again.
            background.setVisible(true, false);
        }
    }

    protected void hideBackground(final V v) {
        final Drawable background = v.getBackground();
        if (background != null) {
            background.setVisible(false, false);
        }
    }

    /**
     * Builds one animator per group from only its AnimationAction entries, kept in list order; a
     * group without animations still gets an animator with an empty list. When two groups share a
     * name, the later animator replaces the earlier one.
     */
    private void initActions() {
        final List<ActionGroup> actionGroups = widget.getActionGroups();
        for (final ActionGroup actionGroup : actionGroups) {
            final List<AnimationAction> animations = new ArrayList<AnimationAction>();
            final List<BaseAction> actions = actionGroup.getActions();
            for (int i = 0, n = actions.size(); i < n; i++) {
                final BaseAction action = actions.get(i);
                if (action instanceof AnimationAction) {
                    animations.add((AnimationAction) action);
                }
            }
            final String name = actionGroup.getName();
            actionsByName.put(name, AbstractWidgetAnimator.create(storytelling, widget, animations, name));
        }

        // Widgets without an enter action group still get an (empty) enter animator.
        if (!actionsByName.containsKey("enter")) {
            actionsByName.put("enter",
                    AbstractWidgetAnimator.create(storytelling, widget, Collections.<AnimationAction> emptyList(),
                            "enter"));
        }
    }

    /**
     * Only non-empty bundles are stored, keyed by widget id, so two widgets with the same id in
     * one state bundle overwrite each other.
     */
    public void collectState(final StorytellingBundle state) {
        if (shouldCache()) {
            final StorytellingBundle subState = new StorytellingBundle();
            onPrepare(subState);
            if (!subState.isEmpty()) {
                state.putBundle(widget.getWidgetId(), subState);
            }
        }
    }

    public void onSave(final StorytellingBundle outState) {
    }

    /**
     * Only ReferenceAction is handled at this level: its reference goes to the engine's link
     * handler with no arguments, and then its listeners are notified. Other action types are
     * ignored.
     */
    public void onAction(final BaseAction action) {
        LOG.trace("{}{}\n{}\tonStorytellingAction[action={}]", indent(), getClass().getSimpleName(), indent(), action);
        if (action instanceof ReferenceAction) {
            final String reference = ((ReferenceAction) action).getReference();
            storytelling.getLinkHandler().handle(reference, new Object[] {});
            action.notifyListeners();
        }
    }

    /**
     * Controls whether collectState asks onPrepare for state at all; overriding this to return
     * false keeps the widget out of the saved bundle.
     */
    public boolean shouldCache() {
        return true;
    }

    @Override
    public String toString() {
        return "AbstractWidgetController{" + "mWidget=" + widget + ", mWidgetState=" + getState() + '}';
    }

    /**
     * stateIndex follows declaration order; validateTransition compares the enum constants
     * themselves and does not use it.
     */
    public enum WidgetState {
        UNLOADED(0),
        LOADING(1),
        READY(2),
        RUNNING(3),
        PAUSED(4),
        DESTROYED(5);

        private final int stateIndex;

        WidgetState(final int stateIndex) {
            this.stateIndex = stateIndex;
        }

        public int getStateIndex() {
            return stateIndex;
        }
    }

    public static abstract class LoadCallback {
        protected abstract void onComplete();
    }

    /**
     * Used during loading. Subclasses implement loadContent() and call listener callback when all required resources
     * have been loaded and constructed
     */
    public interface ContentLoadedListener {
        /**
         * All required resources are loaded. This can be triggered by an asynchronous callback in implementation
         */
        void onContentLoaded();
    }

    /**
     * Recognises one swipe at a time. A move past touchSlop in a direction that has a group starts
     * a drag; the release then picks the direction again from the start point and runs that group
     * on the controller.
     */
    private static class SwipeTouchListener implements View.OnTouchListener {
        private final Map<String, ActionGroup> swipeActions;
        private final int touchSlop;
        /**
         * The four direction flags are fixed when the listener is created and do not follow later
         * changes to the map.
         */
        private final boolean hasSwipeLeft;
        private final boolean hasSwipeRight;
        private final boolean hasSwipeUp;
        private final boolean hasSwipeDown;
        private final AbstractWidgetController<? extends BaseWidget, ? extends View> controller;
        private float startX;
        private float startY;
        private boolean dragging;
        private boolean touchActive;

        SwipeTouchListener(final AbstractWidgetController<? extends BaseWidget, ? extends View> controller,
                final Map<String, ActionGroup> swipeActions, final int touchSlop) {
            this.controller = controller;
            this.swipeActions = swipeActions;
            this.hasSwipeLeft = swipeActions.get("swipe_left") != null;
            this.hasSwipeRight = swipeActions.get("swipe_right") != null;
            this.hasSwipeUp = swipeActions.get("swipe_up") != null;
            this.hasSwipeDown = swipeActions.get("swipe_down") != null;
            this.touchSlop = touchSlop;
        }

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            final int action = MotionEventCompat.getActionMasked(event);
            final float x = event.getX();
            final float y = event.getY();
            switch (action) {
            // Returning true on DOWN is what makes the view keep receiving the MOVE and UP events
            // of the gesture.
            case MotionEvent.ACTION_DOWN:
                recordStart(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchActive) {
                    // no down event was seen, start tracking here
                    recordStart(x, y);
                }
                if (touchActive && !dragging) {
                    // Here delta is the current position minus the start, the opposite sign to
                    // onInterceptTouchEvent: a start at x=300 and a move to x=250 gives -50, which
                    // reads as a left swipe.
                    final float deltaX = x - startX;
                    final float deltaY = y - startY;
                    final boolean verifyHorizontal = hasSwipeLeft || hasSwipeRight;
                    final boolean verifyVertical = hasSwipeUp || hasSwipeDown;
                    final boolean horizontal = Math.abs(deltaX) > Math.abs(deltaY);

                    if (horizontal && Math.abs(deltaX) > touchSlop && verifyHorizontal) {
                        if (deltaX < 0 && hasSwipeLeft || deltaX > 0 && hasSwipeRight) {
                            beginDrag(v);
                            return true;
                        } else {
                            // A move past slop in a direction without a group ends tracking;
                            // because touchActive is cleared, the next MOVE restarts measurement
                            // from that point.
                            endDrag(v);
                        }
                    } else if (!horizontal && Math.abs(deltaY) > touchSlop && verifyVertical) {
                        if (deltaY < 0 && hasSwipeUp || deltaY > 0 && hasSwipeDown) {
                            beginDrag(v);
                            return true;
                        } else {
                            endDrag(v);
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    endDrag(v);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    final float deltaX = x - startX;
                    final float deltaY = y - startY;
                    final float absX = Math.abs(deltaX);
                    final float absY = Math.abs(deltaY);
                    // A horizontal swipe needs absX above the slop and above absY; otherwise a
                    // vertical one needs absY above the slop. If neither holds, no group runs, but
                    // the drag still ends.
                    if (absX > touchSlop && absX > absY) {
                        if (deltaX < 0) {
                            controller.onAction(swipeActions.get("swipe_left"));
                        } else {
                            controller.onAction(swipeActions.get("swipe_right"));
                        }
                    } else if (absY > touchSlop) {
                        if (deltaY < 0) {
                            controller.onAction(swipeActions.get("swipe_up"));
                        } else {
                            controller.onAction(swipeActions.get("swipe_down"));
                        }
                    }
                    endDrag(v);
                    return true;
                }
                return false;
            }
            return false;
        }

        private void recordStart(final float x, final float y) {
            this.startX = x;
            this.startY = y;
            touchActive = true;
        }

        private void beginDrag(final View v) {
            this.dragging = true;
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }

        /**
         * Clears both flags so the next gesture starts fresh; the parent check covers a view that
         * has been detached during the gesture.
         */
        private void endDrag(final View v) {
            this.dragging = false;
            touchActive = false;
            if (v.getParent() != null) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
