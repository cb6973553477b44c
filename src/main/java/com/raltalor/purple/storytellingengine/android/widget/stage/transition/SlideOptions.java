package com.raltalor.purple.storytellingengine.android.widget.stage.transition;

/**
 * A vertical slide from one scene to the next over the transition's duration.
 */
public class SlideOptions extends Transition {
}
