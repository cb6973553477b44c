/*
 * Adapts a nineoldandroids ObjectAnimator to the AnimatorWrapper API by forwarding each call.
 * Pausing is done without any pause call: pause cancels the animator, and resume starts it again
 * and seeks back to the play time it read. Listener events reach a Callback through an adapter
 * that maps the four events one-to-one.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import com.nineoldandroids.animation.Animator;

import org.msgpack.core.Preconditions;

class NineOldAnimatorWrapper extends AnimatorWrapper
{
    private final com.nineoldandroids.animation.ObjectAnimator animator;

    NineOldAnimatorWrapper(com.nineoldandroids.animation.ObjectAnimator animator)
    {
        super();
        this.animator = animator;
    }

    @Override
    public void addListener(Callback callback)
    {
        animator.addListener(ListenerAdapter.wrap(callback));
    }

    @Override
    public long getDuration()
    {
        return animator.getDuration();
    }

    @Override
    public void start()
    {
        animator.start();
    }

    @Override
    public boolean isRunning()
    {
        return animator.isRunning();
    }

    @Override
    public boolean isStarted()
    {
        return animator.isStarted();
    }

    @Override
    public long getCurrentPlayTime()
    {
        return animator.getCurrentPlayTime();
    }

    @Override
    public void setCurrentPlayTime(long playTime)
    {
        this.animator.setCurrentPlayTime(playTime);
    }

    @Override
    public void cancel() {
        this.animator.cancel();
    }

    @Override
    public void pause() {
        // Pausing is a cancel, so listeners receive onCancel rather than a pause notification.
        this.animator.cancel();
    }

    @Override
    public void resume() {
        // The play time is read before start(), which restarts from the beginning, and then
        // restored; an animation paused at 450 ms resumes from 450 ms.
        final long playTime = animator.getCurrentPlayTime();
        this.animator.start();
        this.animator.setCurrentPlayTime(playTime);
    }

    private static class ListenerAdapter implements Animator.AnimatorListener
    {

        public static com.nineoldandroids.animation.Animator.AnimatorListener wrap(Callback callback)
        {
            return new ListenerAdapter(callback);
        }

        private final Callback callback;

        private ListenerAdapter(Callback callback)
        {
            // Rejects a null callback when it is registered instead of at the first event.
            this.callback = Preconditions.checkNotNull(callback);
        }

        @Override
        public void onAnimationStart(Animator animation)
        {
            this.callback.onStart();
        }

        @Override
        public void onAnimationEnd(Animator animation)
        {
            this.callback.onEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation)
        {
            this.callback.onCancel();
        }

        @Override
        public void onAnimationRepeat(Animator animation)
        {
            this.callback.onRepeat();
        }
    }
}
