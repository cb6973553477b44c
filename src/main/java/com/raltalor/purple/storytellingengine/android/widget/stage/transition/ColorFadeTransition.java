/*
 * Switches scenes behind a solid color overlay. A new view filled with the configured color is
 * stacked above both scenes and fades in; once it is fully opaque, the outgoing scene is hidden
 * and the incoming one shown, and then the overlay fades out. Both fades run in sequence inside
 * one AnimatorSet, whose listener reports start, cancel and end through the base class and removes
 * the overlay afterwards.
 */
package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.util.ColorParser;
import com.raltalor.purple.storytellingengine.android.util.ViewUtils;
import com.raltalor.purple.storytellingengine.android.widget.animation.AnimationListener;
import com.raltalor.purple.storytellingengine.android.widget.scene.SceneView;
import com.raltalor.purple.storytellingengine.android.widget.stage.StageView;

public class ColorFadeTransition extends AbstractTransition<ColorFadeOptions> {

    protected AnimatorSet animatorSet;

    public ColorFadeTransition(final ColorFadeOptions options) {
        super(options);
    }

    @Override
    protected void doTransition(final StageView stageView, final SceneView fromView, final SceneView toView) {
        final float durationInSeconds = options.getDuration();
        final float pauseInSeconds = options.getPause();

        // Converts seconds to milliseconds with truncation: 1.5 s gives 1500 ms, and a pause of
        // 0.25 s gives 250 ms. The pause sets the length of the fade-out.
        final long duration = (long) (durationInSeconds * 1000);
        final long pause = (long) (pauseInSeconds * 1000);

        final View colorView = new View(stageView.getContext());
        colorView.setBackgroundColor(ColorParser.parseColor(options.getColor()));
        colorView.setAlpha(0f);

        fromView.setVisibility(View.VISIBLE);
        toView.setVisibility(View.INVISIBLE);
        colorView.setVisibility(View.VISIBLE);

        stageView.addView(colorView, new StageView.StageLayoutParams(stageView.getWidth(), stageView.getHeight()));
        // The order matters: after these calls the overlay sits on top, with the incoming scene
        // above the outgoing one.
        fromView.bringToFront();
        toView.bringToFront();
        colorView.bringToFront();
        stageView.requestLayout();
        stageView.invalidate();

        final ObjectAnimator backgroundAlphaInAnimation = ObjectAnimator.ofFloat(colorView, View.ALPHA, 0f, 1f);
        backgroundAlphaInAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The swap happens while the overlay is fully opaque, so the cut between scenes is
                // hidden.
                fromView.setVisibility(View.INVISIBLE);
                toView.setVisibility(View.VISIBLE);
            }
        });
        backgroundAlphaInAnimation.setDuration(duration);

        final ObjectAnimator backgroundAlphaOutAnimation = ObjectAnimator.ofFloat(colorView, View.ALPHA, 1f, 0f);
        backgroundAlphaOutAnimation.setDuration(pause);

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(backgroundAlphaInAnimation, backgroundAlphaOutAnimation);
        animatorSet.addListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                fireTransitionStartEvent();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                stageView.removeView(colorView);
                toView.setVisibility(View.INVISIBLE);
                fromView.setVisibility(View.VISIBLE);
                fireTransitionCancelEvent();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // When isCancelled() reports true, the cleanup already happened in
                // onAnimationCancel. In either case, clearing the field makes a later cancel() do
                // nothing.
                if (!isCancelled()) {
                    stageView.removeView(colorView);
                    fireTransitionEndEvent();
                }
                animatorSet = null;
            }

        });

        // start once the color overlay has been laid out
        ViewUtils.runWhenLaidOut(colorView, this::startAnimation);
    }

    private void startAnimation() {
        this.animatorSet.start();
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
