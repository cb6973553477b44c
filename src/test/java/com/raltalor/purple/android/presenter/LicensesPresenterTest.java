package com.raltalor.purple.android.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.raltalor.purple.android.app.purple.R;

import de.psdev.licensesdialog.model.Notice;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicensesPresenterTest {

    @Test
    public void noticesAreReadFromTheRawNoticesXml() {
        List<Notice> notices = LicensesPresenter.loadNotices(RuntimeEnvironment.getApplication().getResources(), R.raw.licenses_presenter_base);

        assertEquals(2, notices.size());
        assertEquals("RxJava", notices.get(0).getName());
        assertEquals("https://github.com/google/gson", notices.get(1).getUrl());
    }

    @Test
    public void aMissingNoticesResourceGivesNoNotices() {
        assertTrue(LicensesPresenter.loadNotices(RuntimeEnvironment.getApplication().getResources(), 0x7f0fffff).isEmpty());
    }

    @Test
    public void thePresenterKnowsTheStartedActivityUntilItStops() {
        Application application = RuntimeEnvironment.getApplication();
        LicensesPresenter presenter = new PlainPresenter(application);
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();

        presenter.onActivityStarted(first);
        presenter.onActivityStarted(second);
        presenter.onActivityStopped(first);
        assertSame(second, presenter.currentActivity);

        presenter.onActivityStopped(second);
        assertNull(presenter.currentActivity);
    }

    static class PlainPresenter extends LicensesPresenter {

        PlainPresenter(Application application) {
            super(application);
        }

        @Override
        public String getTitle() {
            return "plain";
        }

        @Override
        public Map<String, String> getVersionInfo() {
            return Collections.emptyMap();
        }

        @Override
        public Collection<Notice> getNotices() {
            return Collections.emptyList();
        }

        @Override
        public Class<? extends PresenterFragment> getPresenterClass() {
            return PresenterFragment.class;
        }
    }
}
