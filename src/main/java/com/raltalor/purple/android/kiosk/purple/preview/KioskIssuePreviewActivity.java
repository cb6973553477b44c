package com.raltalor.purple.android.kiosk.purple.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskActivityComponent;
import com.raltalor.purple.android.kiosk.purple.HasPurpleKioskContextComponent;
import com.raltalor.purple.android.kiosk.purple.KioskModule;
import com.raltalor.purple.android.kiosk.purple.PurpleKioskContextActivityComponent;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

/**
 * The preview of one issue: opened from the issue's cover in the kiosk ({@code KioskIssueInfoView}, request code
 * {@link #REQUEST_CODE}, with the cover as a shared element), it hosts {@link KioskIssuePreviewFragment}, which waits
 * for the kiosk's catalog, downloads the preview issue and lists its pages. The enter transition is postponed until
 * the issue view has laid out its cover. When the preview leads to the purchase, the activity finishes with
 * {@link #RESULT_SHOW_PURCHASE_SCREEN} and the action {@code SHOW_PURCHASE_SCREEN}, which the kiosk screen handles.
 * The activity gives its fragments the kiosk's activity component.
 */
public class KioskIssuePreviewActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {

    public static final int REQUEST_CODE = 10;

    public static final int RESULT_SHOW_PURCHASE_SCREEN = 11;

    static final String EXTRA_ISSUE_ID = "EXTRA_ISSUE_ID";

    private static final String FRAGMENT_TAG = "KioskIssuePreviewFragment";

    private KioskApplication kioskApplication;

    private PurpleKioskContextActivityComponent component;

    public static Intent createIntent(final Context context, final Issue issue) {
        final Intent intent = new Intent(context, KioskIssuePreviewActivity.class);
        intent.putExtra(EXTRA_ISSUE_ID, issue.getId());
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        kioskApplication = ((PurpleApplication) getApplication()).getKioskApplication();
        component = ((HasPurpleKioskContextComponent) kioskApplication).getContextComponent()
            .activityComponentBuilder()
            .activity(this)
            .kioskModule(new KioskModule(this, getSupportFragmentManager()))
            .build();
        component.inject(this);
        super.onCreate(savedInstanceState);
        supportPostponeEnterTransition();
        if (savedInstanceState == null) {
            final Fragment fragment = KioskIssuePreviewFragment.newInstance(getIntent().getStringExtra(EXTRA_ISSUE_ID));
            getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, FRAGMENT_TAG)
                .commit();
        }
    }

    /** The kiosk the preview belongs to. */
    public KioskApplication getKioskApplication() {
        return kioskApplication;
    }

    @Override
    public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
        return component;
    }
}
