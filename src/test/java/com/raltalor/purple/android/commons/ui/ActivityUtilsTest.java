package com.raltalor.purple.android.commons.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Screens are started with the animation of their transition type; web pages open in a custom tab coloured like
 * the app's action bar, or not at all when no app can show them.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    @Test
    public void aScreenSlidesInFromTheSideItsTransitionNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent screen = new Intent(activity, Activity.class);

        ActivityUtils.startActivityWithTransition(activity, screen, TransitionType.fromValue("slide_in_left"));

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(screen.getComponent(), shadow.getNextStartedActivity().getComponent());
        assertEquals(R.anim.slide_in_left, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(android.R.anim.fade_out, shadow.getPendingTransitionExitAnimationResourceId());
        assertEquals(R.anim.slide_out_left, ActivityUtils.getExitAnimation(TransitionType.SLIDE_IN_LEFT));
        assertEquals(-1, ActivityUtils.getExitAnimation(TransitionType.NONE));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownTransitionIsRefused() {
        TransitionType.fromValue("spin");
    }

    @Test
    public void aWebPageOpensInACustomTabWithTheActionBarColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(ActivityUtils.openUrl(activity, "https://example.org/about", Intent.FLAG_ACTIVITY_NEW_TASK));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/about"), started.getData());
        assertEquals(ContextCompat.getColor(activity, R.color.app_actionbar_background_color),
                started.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aPageNoAppCanShowIsNotOpened() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).checkActivities(true);

        assertFalse(ActivityUtils.openUrl(activity, "https://example.org/about"));
    }
}
