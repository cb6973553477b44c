package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

/**
 * An interface for controlling a running animation.
 */
public interface AnimationManager {

    /**
     * ContainerWidgetController hands out one instance for both its enter action and every named
     * action.
     */
    void start();

    void setSpeed(float speed);

    void seekTo(long time);

    /**
     * Can be called to attach a View to this {@link AnimationManager} which can be used
     * for animating it.
     *
     * @param view the view to be attached
     */
    void attachView(View view);

    void stop();

    void pause();

    void resume();

    boolean isAnimating();

    /**
     * A callback interface which can be used to return state changes during the animation.
     */
    interface Listener {

        void onAttached(BaseWidget widget);

        void onDetached(BaseWidget widget);

        void onShown(BaseWidget widget);

        void onHidden(BaseWidget widget);
    }
}
