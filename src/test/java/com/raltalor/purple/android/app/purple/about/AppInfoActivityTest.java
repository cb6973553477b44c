package com.raltalor.purple.android.app.purple.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The About screen in the app as the manifest starts it (its component injects it): the app's version, the
 * open-source notices of the licence raw files, and a tap on a notice shows its licence.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoActivityTest {

    @Test
    public void showsTheVersionAndTheNoticesAndATapShowsTheLicence() {
        AppInfoActivity about = Robolectric.buildActivity(AppInfoActivity.class).setup().get();
        LicenseAdapter notices = (LicenseAdapter) ((RecyclerView) about.findViewById(R.id.recycler_notices)).getAdapter();
        ScreensTestApp.waitFor(() -> notices.getItemCount() > 0);

        String versions = ((TextView) about.findViewById(R.id.txt_versions)).getText().toString();
        assertTrue(versions, versions.startsWith(about.getString(R.string.app_version_title) + ": " + about.getString(R.string.app_version)));
        List<String> names = new ArrayList<>();
        View dagger = null;
        for (int i = 0; i < notices.getItemCount(); i++) {
            LicenseAdapter.LicenseViewHolder item = notices.createViewHolder(new FrameLayout(about), 0);
            notices.bindViewHolder(item, i);
            names.add(((TextView) item.itemView.findViewById(R.id.notice_name)).getText().toString());
            dagger = names.get(i).equals("Dagger") ? item.itemView : dagger;
        }
        // licenses_app_base, licenses_app_purple, licenses_purple_commons, licenses_content_manager
        assertTrue(names.toString(), names.containsAll(List.of("RxJava", "Dagger", "JMustache", "LicensesDialog", "Guava", "Gson")));

        dagger.performClick();
        ScreensTestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog licence = ShadowDialog.getLatestDialog();
        String text = ((TextView) licence.findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.contains("Apache License"));
        assertEquals("Dagger", ((TextView) licence.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
