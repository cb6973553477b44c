package com.raltalor.purple.android.app.purple.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.purple.android.app.TransitionType;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.presenter.LicensesPresenter;
import com.raltalor.purple.android.presenter.PresenterFragment;
import com.raltalor.purple.android.presenter.PresenterManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reader activity opens contents with the presenter their arguments name, else the app's default presenter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PurplePresenterActivityTest {

    /** A presenter's screen: shows which presenter opened which contents. */
    public static class ReaderFragment extends PresenterFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("PRESENTER") + ": " + getArguments().getStringArrayList(PurplePresenterActivity.ARG_CONTENT_IDS)
                    + " at " + getArguments().getString(PurplePresenterActivity.ARG_SELECTED_CONTENT_ID)
                    + " issue " + getArguments().getString("ARG_ISSUE_ID"));
            return text;
        }

        @Override
        public Map<String, String> getTrackingParams() {
            return Collections.emptyMap();
        }
    }

    /** The channel presenter's screen. */
    public static class ChannelReaderFragment extends ReaderFragment {
    }

    /** A presenter named by its title, opening its contents in its screen. */
    static class Presenter extends LicensesPresenter {
        private final String title;
        private final Class<? extends PresenterFragment> screen;

        Presenter(Application application, String title, Class<? extends PresenterFragment> screen) {
            super(application);
            this.title = title;
            this.screen = screen;
        }

        @Override public String getTitle() { return title; }
        @Override public Map<String, String> getVersionInfo() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
        @Override public Class<? extends PresenterFragment> getPresenterClass() { return screen; }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private ScreensTestApp app;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        app = (ScreensTestApp) RuntimeEnvironment.getApplication();
        app.connect(server);
        List<LicensesPresenter> presenters = Arrays.asList(new Presenter(app, "KioskContentPresenter", ReaderFragment.class),
                new Presenter(app, "ChannelContentPresenter", ChannelReaderFragment.class));
        app.presenterManager = new PresenterManager() {
            @Override public List<LicensesPresenter> getPresenters() { return presenters; }
            @Override public List<LicensesPresenter> getPresenterVersion() { return presenters; }
            @Override public List<LicensesPresenter> getPresenterInfo() { return presenters; }
            @Override
            public LicensesPresenter getPresenter(String key) {
                for (LicensesPresenter presenter : presenters) {
                    if (presenter.getTitle().equals(key)) {
                        return presenter;
                    }
                }
                return presenters.get(0);
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent open(String presenter) {
        Bundle args = new Bundle();
        args.putString("ARG_ISSUE_ID", "weekly-1");
        args.putString("PRESENTER", presenter == null ? "default" : presenter);
        if (presenter != null) {
            args.putString(PurplePresenterActivity.EXTRA_CONTENT_PRESENTER, presenter);
        }
        return PurplePresenterActivity.createIntent(RuntimeEnvironment.getApplication(),
                Arrays.asList("weekly-1", "weekly-2"), "weekly-1", args, TransitionType.FADE);
    }

    @Test
    public void anIssueOpensInTheDefaultPresenterWithItsArguments() {
        PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class, open(null)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ReaderFragment.class, reader.getSupportFragmentManager()
                .findFragmentById(com.raltalor.purple.android.app.purple.R.id.container).getClass());
        assertTrue(ScreensTestApp.texts(reader).toString(),
                ScreensTestApp.texts(reader).contains("default: [weekly-1, weekly-2] at weekly-1 issue weekly-1"));
    }

    @Test
    public void theArgumentsNameThePresenterOfAChannelArticle() {
        PurplePresenterActivity reader = Robolectric.buildActivity(PurplePresenterActivity.class,
                open("ChannelContentPresenter")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(reader.getSupportFragmentManager().findFragmentById(com.raltalor.purple.android.app.purple.R.id.container)
                instanceof ChannelReaderFragment);
        assertTrue(ScreensTestApp.texts(reader).toString(),
                ScreensTestApp.texts(reader).contains("ChannelContentPresenter: [weekly-1, weekly-2] at weekly-1 issue weekly-1"));
    }
}
