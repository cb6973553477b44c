package com.raltalor.purple.android.app.purple.about;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.raltalor.purple.android.app.purple.R;

import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;

import io.reactivex.observers.TestObserver;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The open-source notices list of the About screen: each notice with its copyright and link; a tap asks for its licence. */
@RunWith(RobolectricTestRunner.class)
public class LicenseAdapterTest {

    @Test
    public void eachNoticeShowsItsNameCopyrightAndLinkAndATapOnItReportsItsLicence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LicenseAdapter adapter = new LicenseAdapter(activity);
        Notice rxJava = new Notice("RxJava", "https://github.com/ReactiveX/RxJava", "Copyright (c) 2016-present, RxJava Contributors",
                new ApacheSoftwareLicense20());
        Notice glide = new Notice("Glide", "https://github.com/bumptech/glide", null, new MITLicense());
        adapter.setLicenses(Arrays.asList(rxJava, glide));
        TestObserver<Notice> taps = adapter.licenseClicks().test();

        LicenseAdapter.LicenseViewHolder first = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(first, 0);
        LicenseAdapter.LicenseViewHolder second = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(second, 1);
        second.itemView.performClick();

        assertEquals(2, adapter.getItemCount());
        assertEquals("RxJava", text(first.itemView, R.id.notice_name));
        assertEquals("Copyright (c) 2016-present, RxJava Contributors", text(first.itemView, R.id.notice_copyright));
        assertEquals(View.VISIBLE, first.itemView.findViewById(R.id.notice_copyright).getVisibility());
        assertEquals(View.GONE, second.itemView.findViewById(R.id.notice_copyright).getVisibility());
        taps.assertValue(glide);

        // the link opens in the browser
        first.itemView.findViewById(R.id.notice_url).performClick();
        Intent opened = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("https://github.com/ReactiveX/RxJava", String.valueOf(opened.getData()));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
