package com.raltalor.purple.storytellingengine.android.widget;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Runs the enter animations of the child widgets of a container as one: starting, pausing or seeking the group
 * does so to every child's enter animation.
 */
public class WidgetControllerGroup implements AnimationManager {

    private List<AbstractWidgetController<? extends BaseWidget, ? extends View>> controllers = Collections.emptyList();

    private float speed = 1f;

    public void setControllers(final List<AbstractWidgetController<? extends BaseWidget, ? extends View>> controllers) {
        this.controllers = new ArrayList<>(controllers);
    }

    private List<AnimationManager> animations() {
        final List<AnimationManager> result = new ArrayList<>(controllers.size());
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            final AnimationManager enter = controller.getEnterAction();
            if (enter != null) {
                result.add(enter);
            }
        }
        return result;
    }

    @Override
    public void start() {
        for (AnimationManager animation : animations()) {
            animation.start();
        }
    }

    @Override
    public void setSpeed(final float speed) {
        this.speed = speed;
        for (AnimationManager animation : animations()) {
            animation.setSpeed(speed);
        }
    }

    public float getSpeed() {
        return speed;
    }

    @Override
    public void seekTo(final long time) {
        for (AnimationManager animation : animations()) {
            animation.seekTo(time);
        }
    }

    /**
     * The children's animations attach to the children's views when those are loaded; the group animates no view
     * of its own, so it keeps none.
     */
    @Override
    public void attachView(final View view) {
        for (AbstractWidgetController<? extends BaseWidget, ? extends View> controller : controllers) {
            final View childView = controller.getView();
            final AnimationManager enter = controller.getEnterAction();
            if (childView != null && enter != null && childView.getParent() == view) {
                enter.attachView(childView);
            }
        }
    }

    @Override
    public void stop() {
        for (AnimationManager animation : animations()) {
            animation.stop();
        }
    }

    @Override
    public void pause() {
        for (AnimationManager animation : animations()) {
            animation.pause();
        }
    }

    @Override
    public void resume() {
        for (AnimationManager animation : animations()) {
            animation.resume();
        }
    }

    @Override
    public boolean isAnimating() {
        for (AnimationManager animation : animations()) {
            if (animation.isAnimating()) {
                return true;
            }
        }
        return false;
    }
}
