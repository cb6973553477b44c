package com.raltalor.purple.storytellingengine.android.widget.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;
import com.raltalor.purple.storytellingengine.android.widget.rectangle.RectangleView;

import java.util.Collections;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Keyframe animations of a widget: the animated properties run from the first keyframe's values to the last's,
 * and a scrollytelling animation follows the animation time it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetAnimatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private RectangleView showRectangle() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), "animated-page",
                "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"200\">"
                        + "<rectangle id=\"r1\" x=\"0\" y=\"0\" width=\"100\" height=\"100\"/>"
                        + "</scene></stage>");
        RectangleView view = PageHarness.find(engine.getView(), RectangleView.class);
        assertNotNull("the page shows the rectangle", view);
        return view;
    }

    /** A fade-in over one second: keyframe times and opacities as the page document gives them. */
    private static AnimationAction fadeIn() {
        WidgetTransform first = new WidgetTransform();
        first.setRotation(0f);
        first.setScale(0f);
        WidgetTransform last = new WidgetTransform();
        last.setRotation(1f);
        last.setScale(1f);
        AnimationAction action = new AnimationAction();
        action.setDelay(1.0);
        action.addKeyframe(first);
        action.addKeyframe(last);
        return action;
    }

    @Test
    public void aScrollytellingAnimationShowsTheValuesOfTheAnimationTime() throws Exception {
        RectangleView view = showRectangle();
        AbstractWidgetAnimator animator = AbstractWidgetAnimator.create(engine, view.getModel(),
                Collections.singletonList(fadeIn()), "scrollytelling");
        animator.attachView(view);
        assertTrue(animator.isAnimating());

        animator.seekTo(500);
        assertEquals(0.5f, view.getAlpha(), 0.01f);
        animator.seekTo(1000);
        assertEquals("the end value", 1f, view.getAlpha(), 0f);
        animator.seekTo(0);
        assertEquals(0f, view.getAlpha(), 0f);
    }

    @Test
    public void aStartedAnimationEndsAtItsLastKeyframe() throws Exception {
        RectangleView view = showRectangle();
        AbstractWidgetAnimator animator = AbstractWidgetAnimator.create(engine, view.getModel(),
                Collections.singletonList(fadeIn()), "enter");
        animator.attachView(view);
        animator.start();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1f, view.getAlpha(), 0f);
    }
}
