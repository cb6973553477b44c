package com.raltalor.purple.android.app.purple.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.config.AppConfig;
import com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager;
import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.backend.KioskBackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class StatusDialogsTest {

    /** The app status check the dialogs are injected with; set by each test. */
    static AppStatusManager statusManager;
    static AppConfig appConfig;

    /** A screen that shows the status dialogs and takes their results, as the splash screen does. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent, DialogResultListener {
        final List<Integer> results = new ArrayList<>();

        private final PurpleActivityComponent component = new PurpleActivityComponent() {
            @Override
            public void inject(ForceUpdateDialog target) {
                ForceUpdateDialog_MembersInjector.injectStatusManager(target, statusManager);
                ForceUpdateDialog_MembersInjector.injectAppConfig(target, appConfig);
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

        @Override
        public void onDialogResult(DialogFragment dialog, int dialogResult) {
            results.add(dialogResult);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();
    private KioskBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.getRoot()).start();
        SharedPreferences preferences = application.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
        SimplePersistentDataService storage = new SimplePersistentDataService(application.getResources(), preferences);
        appConfig = new AppConfig(application, new PurpleSettingsManager(application, storage), null);
        AppStatusAPI api = new Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(server.url())
                .build()
                .create(AppStatusAPI.class);
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        statusManager = new AppStatusManager(application, appConfig,
                new ConnectivityServiceImpl(application, connectivityManager), storage, api);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AlertDialog show(HostActivity activity, DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anUpdateRequiredStatusSendsToTheStoreAndClosesOnceTheAppIsAccepted() {
        server.setAppStatus("UPDATE_REQUIRED", "Version 3.17 is too old");
        AppStatusResponse response = statusManager.checkStatus().blockingFirst();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();

        AlertDialog dialog = show(activity, ForceUpdateDialog.newInstance(response.getMessage()), ForceUpdateDialog.TAG);
        assertEquals("Version 3.17 is too old", text(dialog, android.R.id.message));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue("the button keeps the dialog open", dialog.isShowing());

        // back from the store, still too old: the dialog stays
        controller.pause().resume();
        waitFor(() -> server.getRequests().size() >= 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // updated: the backend accepts the app, the dialog closes and tells the screen
        server.setAppStatus("OK", null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        controller.pause().resume();
        waitFor(() -> !activity.results.isEmpty());
        assertEquals(List.of(ForceUpdateDialog.RESULT_UPDATED), activity.results);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ForceUpdateDialog.TAG));
    }

    @Test
    public void anOfflineStatusOffersRetryOrClose() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        AlertDialog dialog = show(activity, AppStatusDialog.newInstance(AppStatusResponse.offline()), AppStatusDialog.TAG);
        assertEquals("No connection", text(dialog, android.support.v7.appcompat.R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AppStatusDialog.RESULT_RETRY), activity.results);
        assertFalse(activity.isFinishing());

        dialog = show(activity, AppStatusDialog.newInstance(AppStatusResponse.unknown(503)), AppStatusDialog.TAG);
        assertEquals("The app could not reach its service (503). Please try again later.", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aForbiddenAppSaysSoAndOffersRetry() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

        AlertDialog dialog = show(activity, AccessDeniedDialog.newInstance(), AccessDeniedDialog.TAG);
        assertEquals("This app may no longer be used.", text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(AccessDeniedDialog.RESULT_RETRY), activity.results);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
