package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * Makes the player of a scene transition from its options: fade, colour fade or slide.
 */
public class TransitionManager {

    /**
     * @return a new transition for the options, or null when the options are of an unknown kind
     */
    public AbstractTransition<? extends Transition> createTransition(final Transition options) {
        if (options instanceof FadeOptions) {
            return new FadeTransition((FadeOptions) options);
        } else if (options instanceof ColorFadeOptions) {
            return new ColorFadeTransition((ColorFadeOptions) options);
        } else if (options instanceof SlideOptions) {
            return new SlideTransition((SlideOptions) options);
        }
        return null;
    }
}
