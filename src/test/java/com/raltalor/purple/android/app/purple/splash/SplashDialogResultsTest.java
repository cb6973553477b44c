package com.raltalor.purple.android.app.purple.splash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.raltalor.purple.android.app.errors.ContextualException;
import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.commons.DialogResultListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The splash screen goes on from its dialogs' results: the preview-app warning continues the start, the
 * permission rationale asks for the permission.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashDialogResultsTest {

    /** Takes the dialogs' results, as the splash screen does. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent, DialogResultListener {
        final List<DialogFragment> answered = new ArrayList<>();

        private final PurpleActivityComponent component = new PurpleActivityComponent() {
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
            answered.add(dialog);
        }
    }

    private static AlertDialog show(HostActivity activity, DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    @Test
    public void thePermissionRationaleExplainsThenHandsTheRequestBack() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ContextualException rationale = new ContextualException("android.permission.WRITE_EXTERNAL_STORAGE",
                "The issues are stored on the SD card.", true);
        RationaleDialog dialog = RationaleDialog.newInstance(rationale);

        AlertDialog shown = show(activity, dialog, RationaleDialog.TAG);
        assertEquals("The issues are stored on the SD card.",
                ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(dialog), activity.answered);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", dialog.getRationale().getTitle());
    }

    @Test
    public void confirmingThePreviewAppWarningContinuesTheStart() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        TestAppDialog dialog = TestAppDialog.newInstance();

        show(activity, dialog, TestAppDialog.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(dialog), activity.answered);
    }
}
