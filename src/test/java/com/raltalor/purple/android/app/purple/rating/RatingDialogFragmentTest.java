package com.raltalor.purple.android.app.purple.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.metadata.MetadataManager;
import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rate-the-app dialog: it names the app, "feedback" opens the feedback mail, "later" closes it. ("Rate" asks the
 * package manager for the Play Store app: Robolectric's queryIntentActivities needs a newer Guava than the app's
 * guava-android 27, so that button is not exercised here.)
 */
@RunWith(RobolectricTestRunner.class)
public class RatingDialogFragmentTest {

    private static final List<String> actionUrls = new ArrayList<>();
    private static AppConfig appConfig;

    /** The app's screen as the activity component injects it. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent {
        private final PurpleActivityComponent component = new PurpleActivityComponent() {
            @Override
            public void inject(RatingDialogFragment target) {
                target.appConfigurationManager = appConfig;
                target.actionUrlManager = new ActionUrlManager() {
                    @Override public void addActionUrlHandler(ActionUrlHandler handler) { }
                    @Override public void removeActionUrlHandler(ActionUrlHandler handler) { }
                    @Override public boolean handleActionUrl(String url, Map<String, String> parameters) {
                        actionUrls.add(url);
                        return true;
                    }
                };
            }
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleActivityComponent getFragmentInjector() {
            return component;
        }
    }

    @Before
    public void setUp() {
        actionUrls.clear();
        Application application = RuntimeEnvironment.getApplication();
        MetadataManager metadata = new MetadataManager() {
            @Override public String resolve(String key) { return null; }
            @Override public void addListener(ConfigListener listener) { }
            @Override public void removeListener(ConfigListener listener) { }
        };
        appConfig = new AppConfig(application, new PurpleSettingsManager(application, new SimplePersistentDataService(
                application.getResources(), application.getSharedPreferences("app_settings", Context.MODE_PRIVATE))), metadata);
    }

    private static AlertDialog show(HostActivity activity) {
        RatingDialogFragment.newInstance().show(activity.getSupportFragmentManager(), RatingDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        RatingDialogFragment fragment = (RatingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG);
        assertNotNull(fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackOpensTheFeedbackMailAndLaterJustCloses() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        AlertDialog asked = show(activity);
        String title = ((TextView) asked.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        assertTrue(title, title.contains(appConfig.getAppName()));
        click(asked, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, actionUrls.size());
        assertEquals("purple://app/feedback/mail/open", actionUrls.get(0));

        AlertDialog dialog = show(activity);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RatingDialogFragment.TAG));
        assertEquals(1, actionUrls.size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
