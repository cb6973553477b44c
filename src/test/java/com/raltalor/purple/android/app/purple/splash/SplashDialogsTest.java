package com.raltalor.purple.android.app.purple.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashDialogsTest {

    /** A screen that hosts the app's dialogs, as the splash screen does. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        private final PurpleActivityComponent component = new PurpleActivityComponent() {
        };

        @Override
        public PurpleActivityComponent getFragmentInjector() {
            return component;
        }
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anAppForAnotherPlatformSaysSoAndClosesTheStartOnOk() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        UnsuitablePlatformDialog.newInstance("kindle").show(activity.getSupportFragmentManager(), UnsuitablePlatformDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ((UnsuitablePlatformDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(UnsuitablePlatformDialog.TAG)).getDialog();
        assertEquals("This app was made for Kindle devices and can't run on this device.", message(dialog));

        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPreviewAppWarnsThatItIsNotForThePublic() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        TestAppDialog.newInstance().show(activity.getSupportFragmentManager(), TestAppDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ((TestAppDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(TestAppDialog.TAG)).getDialog();
        assertTrue(message(dialog).startsWith("This is a preview app"));
    }
}
