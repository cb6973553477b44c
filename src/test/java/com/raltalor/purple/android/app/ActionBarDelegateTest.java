package com.raltalor.purple.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.FrameLayout;

import com.raltalor.purple.android.app.bookmarks.Bookmark;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A screen ({@link BaseFragment}) hands its {@link ActionBarConfig} to the activity's toolbar whenever it starts and
 * whenever its child back stack empties again.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarDelegateTest {

    @Test
    public void aStartingScreenSetsUpTheToolbarFromItsConfig() {
        HostActivity activity = startHost(new ScreenFragment(
                new ActionBarConfig(true, false, false, "Bookmarks", false, false, true, false)));

        assertEquals("[title Bookmarks, state titleEnabled=false showTitle=true, refresh, content null,"
                + " back true, show action bar, show toolbar]", activity.calls.toString());
    }

    @Test
    public void aRootScreenWithTheLogoHidesTheTitleAndTheBackButton() {
        HostActivity activity = startHost(new ScreenFragment(
                new ActionBarConfig(true, false, false, null, true, true, true, true)));

        assertTrue(activity.calls.toString(), activity.calls.contains("state titleEnabled=true showTitle=false"));
        assertTrue(activity.calls.toString(), activity.calls.contains("back false"));
    }

    @Test
    public void aScreenWithoutActionBarResetsAndHidesIt() {
        HostActivity activity = startHost(new ScreenFragment(
                new ActionBarConfig(false, false, false, "Web", false, true, false, false)));

        assertEquals("[clear, hide action bar, hide toolbar]", activity.calls.toString());
    }

    @Test
    public void theConfigIsAppliedAgainWhenTheChildBackStackEmpties() {
        ScreenFragment screen = new ScreenFragment(
                new ActionBarConfig(true, false, false, "Bookmarks", false, false, true, false));
        HostActivity activity = startHost(screen);
        screen.getChildFragmentManager().beginTransaction().add(new Fragment(), "child").addToBackStack(null)
                .commit();
        screen.getChildFragmentManager().executePendingTransactions();
        activity.calls.clear();

        screen.getChildFragmentManager().popBackStackImmediate();

        assertTrue(activity.calls.toString(), activity.calls.contains("title Bookmarks"));
    }

    /** What the screens asked of the host, in order. */
    public static String callsOf(HostActivity activity) {
        return activity.calls.toString();
    }

    private static HostActivity startHost(Fragment screen) {
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        HostActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
        controller.create();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        controller.start().resume();
        return activity;
    }

    public static class ScreenFragment extends BaseFragment {

        private final ActionBarConfig config;

        public ScreenFragment() {
            this(null);
        }

        ScreenFragment(ActionBarConfig config) {
            this.config = config;
        }

        @Override
        public ActionBarConfig getActionBarConfig() {
            return config;
        }
    }

    /** An activity with a toolbar that writes down what the screens ask of it. */
    public static class HostActivity extends AppCompatActivity implements ToolbarHost, ToolbarVisibilityListener {

        final List<String> calls = new ArrayList<>();

        private Toolbar toolbar;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            toolbar = new Toolbar(this);
            setContentView(new FrameLayout(this));
        }

        @Override
        public Toolbar getToolbar() {
            return toolbar;
        }

        @Override
        public void refreshToolbar() {
            calls.add("refresh");
        }

        @Override
        public void setToolbarState(boolean titleEnabled, boolean showTitle) {
            calls.add("state titleEnabled=" + titleEnabled + " showTitle=" + showTitle);
        }

        @Override
        public void showPageWithOptions(String title, boolean hasPageTypeTransitionChanged, boolean showBackButton,
                boolean showToolbar, boolean enableSlideTransition, boolean mustGoBehind,
                NavigationOptions navigationOptions) {
            calls.add("title " + title);
        }

        @Override
        public void showActionBar() {
            calls.add("show action bar");
        }

        @Override
        public void hideActionBar() {
            calls.add("hide action bar");
        }

        @Override
        public void setBackButtonVisible(boolean visible) {
            calls.add("back " + visible);
        }

        @Override
        public void setSubtitle(String title) {
            calls.add("subtitle " + title);
        }

        @Override
        public void setContentFragment(Fragment fragment) {
            calls.add("content " + fragment);
        }

        @Override
        public void setProgressVisible(boolean show) {
            calls.add("progress " + show);
        }

        @Override
        public void openSection(List<String> sectionPath, String title, Bundle args, TransitionType transitionType) {
            calls.add("open " + sectionPath + " " + transitionType);
        }

        @Override
        public void applyActionBarSettings(Bookmark bookmark) {
            calls.add("bookmark settings");
        }

        @Override
        public void clearActionBar() {
            calls.add("clear");
        }

        @Override
        public void showToolbar() {
            calls.add("show toolbar");
        }

        @Override
        public void hideToolbar() {
            calls.add("hide toolbar");
        }

        @Override
        public boolean isToolbarShown() {
            return true;
        }
    }
}
