package com.raltalor.purple.storytellingengine.android.widget.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raltalor.purple.storytellingengine.android.StorytellingEngine;
import com.raltalor.purple.storytellingengine.android.widget.PageHarness;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A popup of a page document: opened by the page's toggle action, closed by a touch outside its content, and
 * shown over the whole page in a fullscreen mode.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupWidgetTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StorytellingEngine engine;

    private Activity activity;

    @After
    public void tearDown() {
        if (engine != null) {
            engine.destroy();
        }
    }

    private PopupView showPopup(String id, String popupAttributes) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine = PageHarness.show(activity, folder.getRoot(), id,
                "<stage id=\"page\" width=\"400\" height=\"200\" version=\"1.3.0\">"
                        + "<scene id=\"main\" width=\"400\" height=\"200\">"
                        + "<popup id=\"p1\" x=\"0\" y=\"0\" width=\"400\" height=\"200\" backgroundColor=\"#80000000\" "
                        + popupAttributes + ">"
                        + "<rectangle id=\"r1\" x=\"0\" y=\"0\" width=\"100\" height=\"50\"/>"
                        + "</popup></scene></stage>");
        PopupView popup = PageHarness.find(engine.getView(), PopupView.class);
        assertNotNull("the page holds the popup", popup);
        assertEquals("a popup is closed until it is opened", View.INVISIBLE, popup.getVisibility());
        return popup;
    }

    private void toggle() throws InterruptedException {
        TogglePopupAction action = new TogglePopupAction();
        action.setPopupId("p1");
        engine.getCurrentStage().runAction(action);
        PageHarness.await("the action to run", () -> true);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void theToggleActionOpensThePopupAndATouchOutsideItsContentClosesIt() throws Exception {
        PopupView popup = showPopup("popup-toggle", "dismissOnTouchOutside=\"true\"");

        toggle();
        PageHarness.await("the popup to open", popup::isVisible);

        tap(popup, 390, 190);
        PageHarness.await("the popup to close", () -> !popup.isVisible());
    }

    @Test
    public void aPopupThatStaysOpenLetsTouchesThroughAndClosesByItsToggle() throws Exception {
        PopupView popup = showPopup("popup-stays", "dismissOnTouchOutside=\"false\"");
        toggle();
        PageHarness.await("the popup to open", popup::isVisible);

        tap(popup, 390, 190);
        PageHarness.await("the touch to pass", () -> true);
        assertTrue("a touch outside leaves it open", popup.isVisible());

        toggle();
        PageHarness.await("the popup to close", () -> !popup.isVisible());
    }

    @Test
    public void aFullscreenPopupOpensOverThePageInTheFullscreenContainer() throws Exception {
        PopupView popup = showPopup("popup-fullscreen", "fullscreenMode=\"FILL_INSIDE\"");
        toggle();
        PageHarness.await("the popup to open", popup::isVisible);
        assertSame(activity.findViewById(android.R.id.content), popup.getParent());

        toggle();
        PageHarness.await("the popup to close", () -> !popup.isVisible());
        assertFalse(activity.findViewById(android.R.id.content) == popup.getParent());
    }
}
