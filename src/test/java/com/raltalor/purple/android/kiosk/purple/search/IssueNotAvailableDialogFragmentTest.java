package com.raltalor.purple.android.kiosk.purple.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raltalor.purple.android.commons.DialogResultListener;
import com.raltalor.purple.android.kiosk.purple.KioskDialogsTest;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A found page whose issue can't be opened yet: the dialog asks to download a bought issue and to buy any other;
 * a yes goes back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueNotAvailableDialogFragmentTest {

    /** The screen that opens the dialog (as the search screen does, in its child fragments) and gets its answer. */
    public static class Opener extends Fragment implements DialogResultListener {
        final List<String> results = new ArrayList<>();

        @Override
        public void onDialogResult(DialogFragment dialog, int dialogResult) {
            results.add(((IssueNotAvailableDialogFragment) dialog).getIssueId() + " " + dialogResult);
        }
    }

    private AlertDialog show(KioskDialogsTest.HostActivity activity, boolean purchased) {
        Issue issue = new Issue();
        issue.setId("news-2");
        IssueNotAvailableDialogFragment fragment = IssueNotAvailableDialogFragment.newInstance(issue, purchased);
        fragment.show(activity.getSupportFragmentManager(), IssueNotAvailableDialogFragment.TAG + purchased);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("news-2", fragment.getIssueId());
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void aBoughtIssueIsOfferedForDownloadAnyOtherForPurchase() {
        KioskDialogsTest.HostActivity activity = Robolectric.buildActivity(KioskDialogsTest.HostActivity.class)
                .setup().get();

        AlertDialog download = show(activity, true);
        assertEquals("Download this issue to open the page you found.",
                ((TextView) download.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Download", download.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        download.dismiss();

        AlertDialog purchase = show(activity, false);
        assertEquals("Purchase this issue to open the page you found.",
                ((TextView) purchase.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Purchase", purchase.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void yesGoesBackToTheOpenerCancelDoesNot() {
        KioskDialogsTest.HostActivity activity = Robolectric.buildActivity(KioskDialogsTest.HostActivity.class)
                .setup().get();
        Opener opener = new Opener();
        activity.getSupportFragmentManager().beginTransaction().add(opener, "opener").commitNow();
        Issue issue = new Issue();
        issue.setId("news-2");

        IssueNotAvailableDialogFragment.newInstance(issue, false).show(opener.getChildFragmentManager(), "no");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog cancelled = (AlertDialog) ((DialogFragment) opener.getChildFragmentManager().findFragmentByTag("no")).getDialog();
        cancelled.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.emptyList(), opener.results);

        IssueNotAvailableDialogFragment.newInstance(issue, false).show(opener.getChildFragmentManager(), "yes");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirmed = (AlertDialog) ((DialogFragment) opener.getChildFragmentManager().findFragmentByTag("yes")).getDialog();
        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("news-2 " + Activity.RESULT_OK), opener.results);
    }
}
