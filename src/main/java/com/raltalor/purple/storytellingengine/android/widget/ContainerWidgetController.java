/*
 * Builds and drives a tree of child widget controllers under one container view. applyLayout must
 * run first: it creates one controller per child widget through the configured factory, in
 * ascending order of getOrder. It records each controller in both the ordered list and the id map,
 * hands the list to the shared animation group, and adds each child's loaded view to the
 * container. Later lifecycle calls, state collection, scaling, action dispatch and activity
 * results are forwarded over the children list, mostly children first and then this controller's
 * own superclass logic. load counts child completions and notifies the waiting callback once the
 * last child finishes and the view has been laid out.
 */
package com.raltalor.purple.storytellingengine.android.widget;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.raltalor.purple.storytellingengine.android.StorytellingBundle;
import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.WidgetControllerFactory;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.action.BaseAction;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of {@link AbstractWidgetController} which controls a {@link ContainerWidget}.
 * <p/>
 * It creates controllers for the child widgets of the {@link ContainerWidget}, adds their views
 * to its own view and forwards lifecycle calls and actions to them.
 */
public abstract class ContainerWidgetController<W extends ContainerWidget, V extends View> extends AbstractWidgetController<W, V> {

    static final Logger log = LoggerFactory.getLogger(ContainerWidgetController.class);

    /**
     * Callbacks waiting for the load in progress; load keeps at most one, and makeReady, unload
     * and destroy empty the list so a load that finishes later notifies nobody.
     */
    List<LoadCallback> listeners = new ArrayList<LoadCallback>();

    /**
     * A map of all known controllers by their associated widgets id.
     */
    protected final Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>> controllersByName = new LinkedHashMap<String, AbstractWidgetController<? extends BaseWidget, ? extends View>>();

    /**
     * A list of all known controllers.
     */
    protected final List<AbstractWidgetController<? extends BaseWidget, ? extends View>> children = new ArrayList<AbstractWidgetController<? extends BaseWidget, ? extends View>>();

    /**
     * Controls the animations of the child controllers.
     */
    protected final WidgetControllerGroup animationManager = new WidgetControllerGroup();

    protected ContainerWidgetController(StorytellingEngine storytelling, W widget, AbstractWidgetController<? extends BaseWidget, ? extends View> parent) {
        super(storytelling, widget, parent);
    }

    /**
     * Creates child controllers for each child widget and loads their views.
     */
    @Override
    protected void applyLayout(View view, ViewGroup parent) {
        // The superclass handles this controller's own view before any children are built, and the
        // cast below requires that view to be a WidgetContainerView.
        super.applyLayout(view, parent);
        WidgetContainerView containerView = (WidgetContainerView) view;
        // Sorts a copy, so the widget's own child collection keeps its order; Collections.sort is
        // stable, so children with equal order keep their original sequence. Example: orders 2, 0,
        // 1 become 0, 1, 2.
        List<STWidget> widgets = new ArrayList<STWidget>(widget.getChildren());
        Collections.sort(widgets, (w1, w2) -> compareByOrder(w1, w2));

        WidgetControllerFactory factory = storytelling.getConfig().getPolicy();
        for (STWidget childWidget : widgets) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> childController = factory.createController(storytelling, childWidget, this);
            // The factory may decline a widget by returning null; such a widget gets no controller
            // and no view.
            if (childController != null) {
                registerChild(childWidget, childController);
            }
        }
        // Passed after all children are registered so the animation group receives the full,
        // sorted set.
        animationManager.setControllers(children);

        // Views are loaded and added in the same sorted order, so a child with a higher order ends
        // up later among the container's child views.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            View childView = controller.loadView(containerView);
            containerView.addView(childView);
        }
    }

    /**
     * Ascending by order; comparing boxed values avoids the overflow that subtracting two extreme
     * ints could give.
     */
    private static int compareByOrder(STWidget w1, STWidget w2) {
        return Integer.valueOf(w1.getOrder()).compareTo(Integer.valueOf(w2.getOrder()));
    }

    /**
     * Collects the state of this controller and of all child controllers.
     */
    @Override
    public void collectState(StorytellingBundle bundle) {
        super.collectState(bundle);
        // Each child writes into the same bundle after this controller has written its own state.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.collectState(bundle);
        }
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        // The same scale is pushed down unchanged to every child, so nested containers carry it
        // through the whole tree.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.setScale(scale);
        }
    }

    /**
     * Loads not only its own data but controllers of all children too.
     */
    @Override
    public void load(StorytellingBundle wm, final LoadCallback callback) {
        // Read before anything changes, so a second call during a running load only swaps the
        // waiting callback instead of loading the children again.
        WidgetState state = getState();
        // Only one waiting callback is kept: a new call discards any earlier one, which this
        // controller then never notifies.
        if (!listeners.isEmpty()) {
            log.warn("Already have a listener, removing all previous listeners");
            listeners.clear();
        }
        listeners.add(callback);
        // When already loading, the callback just stays in listeners and is notified by
        // finishLoading of the load already in flight.
        if (state != WidgetState.LOADING) {
            super.load(wm, callback);
            // With no registered children there is nothing to wait for, so the controller becomes
            // READY and reports completion at once.
            if (controllersByName.isEmpty()) {
                setState(WidgetState.READY);
                listeners.clear();
                if (callback != null) {
                    callback.onComplete();
                }
            } else {
                // The count comes from the list, which can hold more entries than the map if two
                // child widgets share an id, so every child load is awaited.
                final int count = children.size();

                // prepare load callback counting the loaded children
                final LoadCallback loadCallback = new LoadCallback() {
                    // Shared by all children; atomic decrements keep the count exact even if
                    // children complete on different threads.
                    private final AtomicInteger remaining = new AtomicInteger(count);

                    @Override
                    protected void onComplete() {
                        // Only the call that brings the count to zero goes on. Example: with three
                        // children the count goes 3, 2, 1, 0 and the third completion schedules
                        // finishLoading; a fourth would take it to -1 and only log.
                        if (remaining.decrementAndGet() == 0) {
                            final LoadCallback self = this;

                            // Completion waits for ViewUtils.runWhenLaidOut on this controller's
                            // view, so listeners are notified only after that layout step.
                            ViewUtils.runWhenLaidOut(view, () -> finishLoading());
                        } else if (remaining.get() < 0) {
                            log.warn("Too many widgets loaded!!!");
                        }
                    }

                    private void finishLoading() {
                        // If the state has left LOADING in the meantime, listeners are neither
                        // notified nor cleared here.
                        if (getState() == WidgetState.LOADING) {
                            setState(WidgetState.READY);
                            // notify listeners that load is complete
                            for (LoadCallback listener : listeners) {
                                if (listener != null) {
                                    listener.onComplete();
                                }
                            }
                            // Cleared after notifying so the next load starts with an empty
                            // listener list.
                            listeners.clear();
                        }
                    }
                };
                // Every child receives the same counting callback.
                for (int i = 0; i < count; i++) {
                    AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
                    controller.load(wm, loadCallback);
                }
            }
        }
    }

    /**
     * Starts all children, the animations and itself.
     */
    @Override
    public void start2() {
        // Children start before the animation group and before this controller's own start.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.start2();
        }
        animationManager.start();
        super.start2();
    }

    /**
     * Resumes all children and itself.
     */
    @Override
    public void resume() {
        // Resume follows the same order as start: children, then animations, then this controller.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.resume();
        }
        animationManager.resume();
        super.resume();
    }

    /**
     * Pauses all children and itself.
     */
    @Override
    public void pause() {
        // Pause runs in reverse order: animations stop advancing before the children and this
        // controller are paused.
        animationManager.pause();
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.pause();
        }
        super.pause();
    }

    /**
     * Stops the animations and makes all children and itself ready.
     */
    @Override
    public void makeReady() {
        // Dropping listeners first keeps a load still in progress from reporting completion after
        // this reset.
        listeners.clear();
        animationManager.stop();
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.makeReady();
        }
        super.makeReady();
    }

    @Override
    public void unload() {
        // As in makeReady, pending load callbacks are dropped before the children are unloaded.
        listeners.clear();
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.unload();
        }
        super.unload();
    }

    /**
     * Calls destroy on all children and clears its controller map to get rid of
     * all references.
     */
    @Override
    public void destroy() {
        listeners.clear();
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.destroy();
        }
        // Both collections are cleared only after every child is destroyed; getControllers then
        // returns an empty map.
        children.clear();
        controllersByName.clear();
        super.destroy();
    }

    @Override
    public AnimationManager getEnterAction() {
        // Entering this container runs the group that drives the animations of all children.
        return animationManager;
    }

    /**
     * Any name, including an unknown one, yields the shared group.
     */
    @Override
    public AnimationManager getAction(String name) {
        // the same animation manager is returned for every name
        return animationManager;
    }

    @Override
    public boolean dispatchStorytellingAction(BaseAction action) {
        // dispatch to self
        boolean handled = super.dispatchStorytellingAction(action);
        // A handler ends the search only when the action is also enabled; a handled but disabled
        // action is still offered to the children.
        if (handled && action.isEnabled()) {
            return true;
        }

        // dispatch to children as well
        for (int i = 0, size = children.size(); i < size; ++i) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            // Children are tried in sorted order and the first enabled handler wins, so later
            // children never see the action.
            handled = controller.dispatchStorytellingAction(action);

            if (handled && action.isEnabled()) {
                return true;
            }
        }

        // if no one else handles this action ...
        return false;
    }

    @Override
    public boolean handleAction(AbstractWidgetController<? extends BaseWidget, ? extends View> from, BaseAction action) {
        // This controller handles the action first; children are asked only when it declines.
        if (super.handleAction(from, action)) {
            return true;
        }
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            // The sender is skipped so an action coming from a child is not bounced back to it,
            // and each child is told this container is the sender.
            if (controller != from && controller.handleAction(this, action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the action event to all children.
     *
     * @param action the newly executed action
     */
    @Override
    public void onAction(BaseAction action) {
        log.trace("{}{}\n{}\tonStorytellingAction[action={}]", indent(), this.getClass().getSimpleName(), indent(), action);
        // Forwarded to every child, whatever an earlier child did with it.
        for (int i = 0, size = children.size(); i < size; i++) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> controller = children.get(i);
            controller.onAction(action);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child receives the result before this controller; no filtering by request code
        // happens here.
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : children) {
            controller.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onVisibilityChanged(Rect displayRect) {
        // Each child receives the same display rectangle before this controller processes it.
        for (int i = 0, size = children.size(); i < size; ++i) {
            AbstractWidgetController<? extends BaseWidget, ? extends View> childController = children.get(i);
            childController.onVisibilityChanged(displayRect);
        }
        super.onVisibilityChanged(displayRect);
    }

    /**
     * @return an unmodifiable view of the child controllers by their widget id
     */
    public Map<String, AbstractWidgetController<? extends BaseWidget, ? extends View>> getControllers() {
        // The returned map is a read-only view, so it reflects later registrations and the
        // clearing in destroy; keys iterate in registration order.
        return Collections.unmodifiableMap(controllersByName);
    }

    private void registerChild(STWidget childWidget, AbstractWidgetController<? extends BaseWidget, ? extends View> childController) {
        // A duplicate widget id replaces the map entry, but both controllers stay in children, so
        // forwarding still reaches both.
        controllersByName.put(childWidget.getWidgetId(), childController);
        children.add(childController);
    }
}
