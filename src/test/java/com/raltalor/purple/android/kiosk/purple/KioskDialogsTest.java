package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.host;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.message;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.news;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.preferences;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.proxy;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.showDialog;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskEventBusImpl;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.PresenterHostActivity;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport.TestKiosk;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog;
import com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

/**
 * The kiosk's dialogs in an activity that hands out the kiosk component, against the backend stand-in and the real
 * issue storage over the content manager.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskDialogsTest {

    /** The kiosk screen that other dialog tests show their dialogs in. */
    public static class HostActivity extends PresenterHostActivity {
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TestKiosk kiosk;
    private IssueStorage storage;
    private KioskManagerImpl manager;
    private final List<String> calls = new ArrayList<>();
    /** The app's settings, as the storage dialog writes them. */
    private SettingsManager settings;
    /** The auto-delete answers as the issue clean-up manager receives them. */
    private final DownloadState cleanup = new DownloadState() {
        @Override public boolean hasPending() { return true; }
        @Override public android.support.v4.app.Fragment poll() { return IssueCleanupInfoDialogFragment.Companion.newInstance(); }
        @Override public void enableAutoDelete() { calls.add("enable"); }
        @Override public void disableAutoDelete() { calls.add("disable"); }
    };
    /** The action URLs the dialog hands on. */
    private final ActionUrlManager actionUrls = proxy(ActionUrlManager.class, (proxy, method, args) -> {
        if (method.getName().equals("handleActionUrl")) {
            calls.add((String) args[0]);
            return true;
        }
        return null;
    });

    @Before
    public void setUp() throws IOException {
        kiosk = new TestKiosk(KioskEventBusImpl::new).serve(folder, stub(SettingsManager.class),
                news(2, " tags=\"sports\"", ""));
        storage = kiosk.storage;
        manager = kiosk.manage(kiosk);
        settings = KioskTestSupport.settings();
        KioskAppConfig config = new KioskAppConfig(kiosk.app, null);
        PresenterHostActivity.component = KioskTestSupport.component(config, kiosk.getKiosk(), injected -> {
            if (injected instanceof DeleteIssueDialogFragment) {
                DeleteIssueDialogFragmentInjector.injectIssueManager((DeleteIssueDialogFragment) injected, manager);
                DeleteIssueDialogFragmentInjector.injectKioskRepository((DeleteIssueDialogFragment) injected, kiosk);
            } else if (injected instanceof IssueCleanupInfoDialogFragment) {
                IssueCleanupInfoDialogFragment fragment = (IssueCleanupInfoDialogFragment) injected;
                IssueCleanupInfoDialogFragmentMembersInjector.injectActionUrlManager(fragment, actionUrls);
                IssueCleanupInfoDialogFragmentMembersInjector.injectKioskAppConfig(fragment, config);
                IssueCleanupInfoDialogFragmentMembersInjector.injectAppSettings(fragment, stub(SettingsManager.class));
                IssueCleanupInfoDialogFragmentMembersInjector.injectKioskStorageHelper(fragment, cleanup);
            } else if (injected instanceof CategoryChooserDialog) {
                CategoryChooserDialog fragment = (CategoryChooserDialog) injected;
                CategoryChooserInjector.injectSerializer(fragment, new Persister());
                CategoryChooserInjector.injectPreferences(fragment, preferences("kiosk-test"));
                CategoryChooserInjector.injectRepository(fragment, kiosk.categories());
                CategoryChooserInjector.injectKioskSyncer(fragment, manager);
                CategoryChooserInjector.injectNetworkMonitor(fragment, KioskTestSupport.connectivity());
            } else if (injected instanceof IssueNotFoundDialogFragment) {
                IssueNotFoundDialogFragmentInjector.injectKioskManagerImpl((IssueNotFoundDialogFragment) injected, manager);
            } else if (injected instanceof ExternalStorageFoundDialogFragment) {
                ExternalStorageFoundDialogFragment fragment = (ExternalStorageFoundDialogFragment) injected;
                ExternalStorageFoundDialogFragmentInjector.injectActionUrlManager(fragment, actionUrls);
                ExternalStorageFoundDialogFragmentInjector.injectIssueContentManager(fragment, storage);
                ExternalStorageFoundDialogFragmentInjector.injectSettingsManager(fragment, settings);
            } else {
                throw new UnsupportedOperationException("the dialogs test hosts no " + injected);
            }
        });
    }

    @After
    public void tearDown() {
        kiosk.server.stop();
        PresenterHostActivity.component = null;
    }

    @Test
    public void confirmingTheDeleteDialogDeletesTheDownloadedIssue() {
        kiosk.synced();
        Issue issue = kiosk.issue("news-2");
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));

        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, DeleteIssueDialogFragment.newInstance(issue), DeleteIssueDialogFragment.TAG);
        assertEquals("Do you want to delete \"News 2\" from this device?", message(dialog));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !storage.isDownloaded(issue));
        assertFalse(storage.isDownloaded(issue));
    }

    @Test
    public void cancellingTheDeleteDialogKeepsTheIssue() {
        kiosk.synced();
        Issue issue = kiosk.issue("news-2");
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));

        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, DeleteIssueDialogFragment.newInstance(issue), DeleteIssueDialogFragment.TAG);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storage.isDownloaded(issue));
    }

    @Test
    public void theErrorDialogsSayWhatFailed() {
        PresenterHostActivity activity = host();
        AlertDialog dialog = showDialog(activity, DownloadErrorDialogFragment.newInstance(), DownloadErrorDialogFragment.TAG);
        assertEquals("The issue could not be downloaded. Please try again later.", message(dialog));

        // the billing dialog needs no component: it is shown before the kiosk is injected
        PresenterHostActivity.component = null;
        dialog = showDialog(activity, BillingUnavailableDialogFragment.newInstance(), BillingUnavailableDialogFragment.TAG);
        assertTrue(message(dialog).startsWith("Purchases are not available on this device."));

        // too little space to download: what is needed and what is free
        dialog = showDialog(activity, NotEnoughSpaceDialogFragment.newInstance(new com.raltalor.purple.android.content
                .NotEnoughFreeSpaceException(5L * 1024 * 1024, 1024L * 1024), false), NotEnoughSpaceDialogFragment.TAG);
        String message = message(dialog);
        assertTrue(message, message.startsWith("The issue needs 5.") && message.contains("only 1.0"));

        dialog = showDialog(activity, ExtractionErrorDialogFragment.newInstance(), ExtractionErrorDialogFragment.TAG);
        assertEquals("The downloaded issue could not be installed. Please delete it and download it again.", message(dialog));
    }

    @Test
    public void theAutoDeleteInfoHandsTheAnswerToTheCleanupManager() {
        PresenterHostActivity activity = host();
        AlertDialog dialog = showCleanupInfo(activity);
        assertEquals("To save space, the app can delete downloaded issues automatically when more than 5 are stored."
                + " Issues you read last are kept.", message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("enable"), calls);

        calls.clear();
        showCleanupInfo(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("disable"), calls);

        // "configure" leaves it off and opens the settings
        calls.clear();
        showCleanupInfo(activity).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("disable", "purple://app/settings/open"), calls);
    }

    @Test
    public void theMemoryCardDialogKeepsTheInternalStorageOrOpensTheSettings() {
        PresenterHostActivity activity = host();
        AlertDialog dialog = showExternalStorageFound(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(storage.getRootStoragePath().getPath(), settings.getStringSetting(
                com.raltalor.purple.android.app.purple.AppResources.StringResources.pref_settings_default_storage, null));
        assertTrue(calls.isEmpty());

        showExternalStorageFound(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("purple://app/settings/open"), calls);

        // the chosen storage went missing: the user is told the issues stay on the internal storage
        assertTrue(message(showDialog(activity, DefaultStorageMissingDialogFactory.INSTANCE.get(),
                DefaultStorageMissingDialogFragment.TAG)).contains("internal storage"));
    }

    @Test
    public void choosingACategoryInTheChooserResyncsWithItsTags() throws IOException {
        kiosk.config.mkdirs();
        Files.write(new File(kiosk.config, "categories.xml").toPath(), ("<categories><type/>"
                + "<category identifier=\"all\" tags=\"\"><title locale=\"en\">All</title></category>"
                + "<category identifier=\"sport\" tags=\"sports\"><title locale=\"en\">Sport</title></category>"
                + "</categories>").getBytes(StandardCharsets.UTF_8));
        kiosk.synced();

        PresenterHostActivity activity = host();
        CategoryChooserDialog chooser = CategoryChooserDialog.newInstance();
        chooser.show(activity.getSupportFragmentManager(), CategoryChooserDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Spinner spinner = chooser.getView().findViewById(R.id.spinner_categories);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        assertEquals("Sport", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());

        spinner.setSelection(1);
        chooser.getView().findViewById(R.id.btn_select_category).performClick();
        idleUntil(() -> chooser.getDialog() == null);
        assertEquals("sports", manager.getKioskId());
        assertEquals("sport", preferences("kiosk-test").restore(R.string.pref_kiosk_selected_category_identifier, null));
        List<String> requests = kiosk.server.getRequests();
        assertTrue(requests.toString(), requests.get(requests.size() - 1).equals("/kiosk.xml?tags=sports"));
    }

    @Test
    public void anIssueTheServerNoLongerHasRefreshesTheKiosk() {
        kiosk.synced();
        int requests = kiosk.server.getRequests().size();

        PresenterHostActivity activity = host();
        // the content of news-2 that the server answered "not found" for
        IssueNotFoundDialogFragment fragment = IssueNotFoundDialogFragment.newInstance(
                com.raltalor.purple.android.content.ContentPackage.builder().id("news/news-2").version(1).build());
        showDialog(activity, fragment, IssueNotFoundDialogFragment.TAG).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> kiosk.server.getRequests().size() > requests);
        assertTrue(kiosk.server.getRequests().toString(), kiosk.server.getRequests().get(requests).startsWith("/kiosk.xml"));
    }

    private static AlertDialog showExternalStorageFound(PresenterHostActivity activity) {
        return showDialog(activity, ExternalStorageFoundDialogFactory.INSTANCE.get(), ExternalStorageFoundDialogFragment.TAG);
    }

    private static AlertDialog showCleanupInfo(PresenterHostActivity activity) {
        return showDialog(activity, IssueCleanupInfoDialogFragment.Companion.newInstance(), IssueCleanupInfoDialogFragment.TAG);
    }
}
