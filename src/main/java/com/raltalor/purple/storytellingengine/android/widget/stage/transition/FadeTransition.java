/*
 * Cross-fades two scenes. The incoming view starts transparent on top, and one AnimatorSet drives
 * the alpha of both views over the same keyframed timeline, the outgoing view from 1 to 0 and the
 * incoming view from 0 to 1. Listener callbacks restore alpha and visibility on cancel or finish,
 * and forward start, cancel and end to the base class events.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationListener;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FadeTransition extends AbstractTransition<FadeOptions> {

    private static final Logger LOG8 = LoggerFactory.getLogger(FadeTransition.class);

    protected AnimatorSet animatorSet;

    public FadeTransition(final FadeOptions options) {
        super(options);
    }

    @Override
    protected void doTransition(final StageView stageView, final SceneView fromView, final SceneView toView) {
        LOG8.trace("doTransition[stageView={}, fromView={}, toView={}", stageView, fromView, toView);
        // Alpha is zeroed before the view is made visible and brought to front, so it does not
        // show fully opaque before the animation starts.
        toView.setAlpha(0f);
        toView.setVisibility(View.VISIBLE);
        toView.bringToFront();

        final long duration = (long) (options.getDuration() * 1000);
        // Fraction of the duration at which both views sit at half alpha. For example, 0.3 over 2
        // s puts the crossover at 0.6 s, so the outgoing view fades faster before that point than
        // after it.
        final float middleKey = options.getMiddleKey();

        final PropertyValuesHolder pvhFrom = PropertyValuesHolder.ofKeyframe(View.ALPHA,
            Keyframe.ofFloat(0.0f, 1.0f),
            Keyframe.ofFloat(middleKey, 0.5f),
            Keyframe.ofFloat(1.0f, 0.0f));

        final PropertyValuesHolder pvhTo = PropertyValuesHolder.ofKeyframe(View.ALPHA,
            Keyframe.ofFloat(0.0f, 0.0f),
            Keyframe.ofFloat(middleKey, 0.5f),
            Keyframe.ofFloat(1.0f, 1.0f));

        final ObjectAnimator animatorFrom = ObjectAnimator.ofPropertyValuesHolder(fromView, pvhFrom);
        final ObjectAnimator animatorTo = ObjectAnimator.ofPropertyValuesHolder(toView, pvhTo);

        animatorSet = new AnimatorSet();
        // A duration set on the AnimatorSet applies to both child animators.
        animatorSet.setDuration(duration);
        animatorSet.playTogether(animatorTo, animatorFrom);
        animatorSet.addListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                fireTransitionStartEvent();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Resets both alphas and hides the incoming view, leaving the outgoing scene fully
                // shown as before.
                fromView.setAlpha(1f);
                toView.setAlpha(1f);
                toView.setVisibility(View.INVISIBLE);
                fireTransitionCancelEvent();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isCancelled()) {
                    // The incoming view already ends at alpha 1 from its keyframes. The outgoing
                    // view is hidden and its alpha restored, so it is fully opaque when shown
                    // again.
                    fromView.setVisibility(View.INVISIBLE);
                    fromView.setAlpha(1f);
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
