/*
 * Base for widget animation managers. A factory picks a keyframe-based subclass on API level M and
 * later, and the legacy subclass on earlier levels. attachView has the subclass turn each
 * AnimationAction into AnimatorWrapper objects, and this class registers itself as the callback on
 * each of them. The playback calls start, stop, pause, resume and seekTo pass through to every
 * wrapper, and some of them also notify a snapshot of the listeners. The wrapper callbacks count
 * finished animators so that listeners hear onHidden once per full round. attachView must run
 * before start or seekTo, because until then the animator list is empty.
 */
package com.raltalor.purple.storytellingengine.android.widget.animation;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Interpolator;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.util.Interpolators;
import com.raltalor.purple.storytellingengine.android.widget.BaseWidget;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractWidgetAnimator implements AnimationManager, AnimatorWrapper.Callback {

    private final static Logger logger = LoggerFactory.getLogger(AbstractWidgetAnimator.class);

    /**
     * Private copy of the actions passed to the constructor, so later changes to the caller's list
     * do not reach it; isAnimating and firstAnimation read this copy.
     */
    protected final List<AnimationAction> animations;

    private final String animationType;

    /**
     * Wrappers built by the most recent attachView; createAnimators replaces the whole list each
     * time.
     */
    protected final List<AnimatorWrapper> animators;

    protected final BaseWidget widget;

    protected final StorytellingEngine storyContext;

    /**
     * Every notification loops over a copy of this set, so a listener may add or remove listeners
     * from inside its callback.
     */
    protected final Set<Listener> listeners;

    protected final Set<Object> tags;

    /**
     * Counts uncancelled onEnd calls in the current round and goes back to zero once it reaches
     * the animator count.
     */
    private final AtomicInteger finishedCount = new AtomicInteger();

    private boolean running;

    private boolean finished;

    private boolean cancelled;

    /**
     * Last time passed to seekTo, which applyProgress reapplies for the scrollytelling type.
     */
    private long currentTime;

    /**
     * Longest duration among all animators built so far; it only grows and is never reset.
     */
    private long maxDuration;

    @NonNull
    public static AbstractWidgetAnimator create(@NonNull StorytellingEngine storyEngine, @NonNull BaseWidget widget,
            @NonNull List<AnimationAction> animations, @NonNull String animationType) {
        // The choice of subclass depends only on the device API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new KeyframeAnimator(storyEngine, widget, animations, animationType);
        }
        return new LegacyWidgetAnimator(storyEngine, widget, animations, animationType);
    }

    protected AbstractWidgetAnimator(@NonNull StorytellingEngine storyEngine, @NonNull BaseWidget widget,
            @NonNull List<AnimationAction> animations, @NonNull String animationType) {
        this.storyContext = storyEngine;
        this.widget = widget;
        this.animations = new ArrayList<AnimationAction>(animations);
        this.animationType = animationType;
        this.animators = new ArrayList<>();
        this.listeners = new HashSet<>();
        this.tags = new HashSet<>();
    }

    @Override
    public void attachView(@NonNull View view) {
        createAnimators(view);
    }

    @Override
    public void start() {
        running = true;
        finished = false;
        for (AnimatorWrapper animator : animators) {
            animator.start();
        }
        // onAttached is sent only when at least one animator was started.
        if (!animators.isEmpty()) {
            for (Listener listener : new HashSet<>(listeners)) {
                listener.onAttached(widget);
            }
        }
    }

    @Override
    public void stop() {
        for (AnimatorWrapper animator : animators) {
            animator.cancel();
            animator.setCurrentPlayTime(0);
        }
        running = false;
        finished = true;
    }

    @Override
    public void pause() {
        for (AnimatorWrapper animator : animators) {
            animator.pause();
        }
        for (Listener listener : new HashSet<>(listeners)) {
            listener.onShown(widget);
        }
    }

    @Override
    public void resume() {
        for (AnimatorWrapper animator : animators) {
            animator.resume();
        }
        for (Listener listener : new HashSet<>(listeners)) {
            listener.onDetached(widget);
        }
    }

    @Override
    public void seekTo(long time) {
        for (AnimatorWrapper animator : animators) {
            animator.setCurrentPlayTime(time);
        }

        // Stored so applyProgress can later restore this position for the scrollytelling type.
        currentTime = time;
    }

    @Override
    public void setSpeed(float speed) {
        // The speed value becomes the scale for the subclass's properties, and applyProgress then
        // resets the play times under the current state.
        applyFraction(speed);
        applyProgress();
    }

    @Override
    public boolean isAnimating() {
        return !animations.isEmpty();
    }

    @Override
    public void onStart() {
        logger.debug("onAnimationStart[widget={}]", widget);
        // Clears the flag set by onCancel, so the end callbacks of a fresh run are counted again.
        cancelled = false;
    }

    @Override
    public void onEnd() {
        logger.debug("onAnimationEnd[widget={}]", widget);
        // An end that follows a cancel is not counted toward the round.
        if (cancelled) {
            logger.debug("onAnimationEnd[widget={}] -> cancelled", widget);
            return;
        }
        // Example: with three animators, the third uncancelled onEnd raises the count to 3, marks
        // the animation finished, notifies onHidden and sets the count back to 0.
        if (finishedCount.incrementAndGet() == animators.size()) {
            logger.debug("onAnimationEnd[widget={}] -> all finished", widget);
            finished = true;
            for (Listener listener : new HashSet<>(listeners)) {
                listener.onHidden(widget);
            }
            finishedCount.set(0);
        }
    }

    @Override
    public void onCancel() {
        logger.debug("onAnimationCancel[widget={}]", widget);
        cancelled = true;
    }

    @Override
    public void onRepeat() {
        logger.debug("onAnimationRepeat[widget={}]", widget);
    }

    @Nullable
    protected AnimationAction firstAnimation() {
        if (!animations.isEmpty()) {
            return animations.get(0);
        }
        return null;
    }

    /**
     * Creates the animators for all animation actions on the given view and registers this as their listener.
     */
    private void createAnimators(@NonNull View view) {
        final List<AnimationAction> actions = animations;
        // Builds into a local list and swaps it in only at the end, so the field keeps the old
        // wrappers if createAnimatorsFor throws.
        final List<AnimatorWrapper> animators = new ArrayList<>();
        for (final AnimationAction action : actions) {
            animators.addAll(createAnimatorsFor(view, action));
        }
        for (AnimatorWrapper animator : animators) {
            animator.addListener(this);
            maxDuration = Math.max(maxDuration, animator.getDuration());
        }
        this.animators.clear();
        this.animators.addAll(animators);
    }

    /**
     * Applies the given fraction to the animated properties.
     */
    protected abstract void applyFraction(float fraction);


    /**
     * Creates the animators for the given view and animation action.
     */
    @NonNull
    protected abstract List<AnimatorWrapper> createAnimatorsFor(@NonNull View view, @NonNull AnimationAction action);

    /**
     * Updates the play time of all animators according to the current state.
     */
    private void applyProgress() {
        // This local shadows the field: it is true only while started and not yet finished, and
        // the field itself is still read below.
        boolean running = this.running && !finished;
        for (int i = 0, j = animators.size(); i < j; i++) {
            AnimatorWrapper ownsAnimator = animators.get(i);
            // Because && binds tighter than ||, this branch runs for an animator that is neither
            // running nor started, or for every animator when playback is inactive.
            if (!ownsAnimator.isRunning() && !ownsAnimator.isStarted() || !running) {
                if (this.running && finished) {
                    // The animation was started and has finished, so the animator jumps to its
                    // full duration.
                    ownsAnimator.setCurrentPlayTime(ownsAnimator.getDuration());
                } else {
                    // Otherwise only the scrollytelling type is moved, to the last seekTo time;
                    // animators of other types are left where they are.
                    if ("scrollytelling".equals(animationType)) {
                        ownsAnimator.setCurrentPlayTime(currentTime);
                    }
                }
            } else {
                // An active animator gets its own current play time applied again.
                ownsAnimator.setCurrentPlayTime(ownsAnimator.getCurrentPlayTime());
            }
        }
    }

    protected static float progressRatio(long time, long duration) {
        // A zero duration returns 0 instead of dividing by zero.
        if (duration == 0) {
            return 0F;
        }
        // Divides to 20 decimal places and caps the result at 1. For example, time 1500 over
        // duration 1000 gives 1.5, which is returned as 1.
        return Math.min(BigDecimal.valueOf(time).divide(BigDecimal.valueOf(duration), 20, BigDecimal.ROUND_HALF_UP).floatValue(), 1F);
    }

    @NonNull
    protected static Interpolator createInterpolator(@Nullable String... names) {
        // Returns the interpolator for the first non-null name; if there are no names or all are
        // null, it asks Interpolators for null.
        for (String name : names) {
            if (name != null) {
                return Interpolators.interpolatorFor(name);
            }
        }
        return Interpolators.interpolatorFor(null);
    }


    protected static float add(float a, float b) {
        return a + b;
    }

}
