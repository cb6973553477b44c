/*
 * Lets the animation code drive either a platform ObjectAnimator or a nineoldandroids
 * ObjectAnimator through one set of calls. The create overloads are chosen at compile time from
 * the argument type and return the matching subclass.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

/**
 * AnimatorWrapper enables using nineoldandroids.animation.Animator and android.animation.Animator
 * interchangeably.
 */
abstract class AnimatorWrapper
{
    /**
     * Receives the four animator events, each relayed one-to-one by the subclass adapters.
     */
    public interface Callback
    {
        void onStart();
        void onEnd();
        void onCancel();
        void onRepeat();
    }

    public static AnimatorWrapper create(android.animation.ObjectAnimator animator)
    {
        return new AndroidAnimatorWrapper(animator);
    }

    public static AnimatorWrapper create(com.nineoldandroids.animation.ObjectAnimator animator)
    {
        return new NineOldAnimatorWrapper(animator);
    }

    /**
     * Protected so instances come only from subclasses.
     */
    protected AnimatorWrapper() {}

    /**
     * Adds a listener for animation events.
     */
    public abstract void addListener(Callback callback);
    public abstract long getDuration();
    public abstract void start();
    public abstract boolean isRunning();
    public abstract boolean isStarted();
    public abstract long getCurrentPlayTime();
    public abstract void setCurrentPlayTime(long playTime);
    public abstract void cancel();
    public abstract void pause();
    public abstract void resume();
}
