/*
 * Slides the scenes vertically. Both views move together over the configured duration, the
 * outgoing one leaving and the incoming one settling at zero offset, and the direction decides
 * which way they move and which view is drawn on top. One AnimatorSet runs both moves, and its
 * listener resets translations and forwards start, cancel and end to the base class events.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationListener;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

public class SlideTransition extends AbstractTransition<SlideOptions> {

    protected AnimatorSet animatorSet;

    public SlideTransition(final SlideOptions options) {
        super(options);
    }

    @Override
    protected void doTransition(final StageView stageView, final SceneView fromView, final SceneView toView) {
        final int height = fromView.getHeight();

        final float fromTranslation;
        final float toTranslation;

        // Offsets come from the outgoing view's height. With a height of 800, forwards moves the
        // outgoing view, on top, from 0 to -800 while the incoming view rises from 400 to 0
        // beneath it. Backwards drops the outgoing view from 0 to 400 while the incoming view, now
        // on top, comes down from -800 to 0.
        if (direction == Direction.FORWARDS) {
            fromTranslation = -height;
            toTranslation = height / 2f;
            toView.bringToFront();
            fromView.bringToFront();
        } else {
            fromTranslation = height / 2f;
            toTranslation = -height;
            fromView.bringToFront();
            toView.bringToFront();
        }

        toView.setVisibility(View.VISIBLE);

        final long duration = (long) (options.getDuration() * 1000);

        final ObjectAnimator animationFrom = ObjectAnimator.ofFloat(fromView, View.TRANSLATION_Y, 0, fromTranslation);
        animationFrom.setDuration(duration);

        final ObjectAnimator animationTo = ObjectAnimator.ofFloat(toView, View.TRANSLATION_Y, toTranslation, 0);
        animationTo.setDuration(duration);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animationTo, animationFrom);
        animatorSet.addListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                fireTransitionStartEvent();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                fromView.setTranslationY(0);
                toView.setTranslationY(0);
                fireTransitionCancelEvent();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The outgoing translation is reset here even after a cancel; the incoming view
                // ends at 0 through its own animation.
                fromView.setTranslationY(0);
                if (!isCancelled()) {
                    fireTransitionEndEvent();
                }
                animatorSet = null;
            }

        });
        animatorSet.start();
    }

    @Override
    public void cancel() {
        if (animatorSet != null) {
            listener = null;
            animatorSet.cancel();
            animatorSet = null;
        }
    }

}
