package com.raltalor.purple.android.kiosk.purple;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.idleUntil;
import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.stub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.arch.persistence.room.Room;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.FontManager;
import com.raltalor.purple.android.app.SettingsManager;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.errors.ErrorReporter;
import com.raltalor.purple.android.app.lifecycle.AppLifecycleEvent;
import com.raltalor.purple.android.app.menu.MenuManager;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkDatabase;
import com.raltalor.purple.android.app.purple.bookmarks.BookmarkManagerImpl;
import com.raltalor.purple.android.app.purple.bookmarks.SharedPreferencesBookmarkStore;
import com.raltalor.purple.android.app.tracking.TrackingManager;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.commons.persistence.SimplePersistentDataService;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.categories.CategoriesManager;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.service.IssueContentManager;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Collections;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;

/**
 * The kiosk's dialogs in an activity that hands out the kiosk component, against the backend stand-in and the real
 * issue storage over the content manager.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskDialogsTest {

    /** The component the host activity hands to the dialogs, wired as the kiosk component does. */
    private static PurpleKioskContextActivityComponent component;

    /** A screen that hosts the kiosk's dialogs. */
    public static class HostActivity extends AppCompatActivity implements HasPurpleKioskActivityComponent {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
            super.onCreate(savedInstanceState);
        }

        @Override
        public PurpleKioskContextActivityComponent getPurpleKioskContextActivityComponent() {
            return component;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application application;
    private File served;
    private KioskBackendServer server;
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
    private final ActionUrlManager actionUrls = (ActionUrlManager) Proxy.newProxyInstance(
            ActionUrlManager.class.getClassLoader(), new Class<?>[]{ActionUrlManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("handleActionUrl")) {
                    calls.add((String) args[0]);
                    return true;
                }
                return null;
            });

    @Before
    public void setUp() throws IOException {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("backend");
        writeCatalog();
        Files.write(new File(served, "news-2.zip").toPath(), new byte[]{1, 2, 3, 4});
        server = new KioskBackendServer(served, 1, 0).start();

        final StoragePath internal = new StoragePath(folder.newFolder("content"), StoragePath.Type.INTERNAL);
        StorageManager storageManager = new StorageManager() {
            @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal); }
            @Override public Single<Boolean> isAvailable(StoragePath path) { return Single.just(true); }
            @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
            @Override public void removeStoragePath(StoragePath path) { }
        };
        AndroidContentManager contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        contentManager.initialize().blockingAwait();
        storage = new IssueContentManager(contentManager, new KioskAppConfig(application, null),
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                stub(SettingsManager.class));
        manager = newManager();
        settings = new com.raltalor.purple.android.app.purple.settings.PurpleSettingsManager(application,
                new SimplePersistentDataService(application.getResources(),
                        application.getSharedPreferences("settings-test", Context.MODE_PRIVATE)));
        final KioskApplication kiosk = new TestKiosk(application);
        component = new PurpleKioskContextActivityComponent() {
            @Override
            public void inject(DeleteIssueDialogFragment fragment) {
                DeleteIssueDialogFragmentInjector.injectIssueManager(fragment, manager);
                DeleteIssueDialogFragmentInjector.injectKioskRepository(fragment, kiosk);
            }

            @Override
            public void inject(IssueCleanupInfoDialogFragment fragment) {
                IssueCleanupInfoDialogFragmentMembersInjector.injectActionUrlManager(fragment, actionUrls);
                IssueCleanupInfoDialogFragmentMembersInjector.injectKioskAppConfig(fragment,
                        new KioskAppConfig(application, null));
                IssueCleanupInfoDialogFragmentMembersInjector.injectAppSettings(fragment, stub(SettingsManager.class));
                IssueCleanupInfoDialogFragmentMembersInjector.injectKioskStorageHelper(fragment, cleanup);
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog fragment) {
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector.injectSerializer(fragment, new Persister());
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector.injectPreferences(fragment,
                        kioskPreferences());
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector.injectRepository(fragment, categories());
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector.injectKioskSyncer(fragment, manager);
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserInjector.injectNetworkMonitor(fragment,
                        new ConnectivityServiceImpl(application,
                                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)));
            }

            @Override
            public void inject(IssueNotFoundDialogFragment fragment) {
                IssueNotFoundDialogFragmentInjector.injectKioskManagerImpl(fragment, manager);
            }

            @Override
            public void inject(ExternalStorageFoundDialogFragment fragment) {
                ExternalStorageFoundDialogFragmentInjector.injectActionUrlManager(fragment, actionUrls);
                ExternalStorageFoundDialogFragmentInjector.injectIssueContentManager(fragment, storage);
                ExternalStorageFoundDialogFragmentInjector.injectSettingsManager(fragment, settings);
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.codes.SubscriptionCodesFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no subscription codes screen");
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.SubscriptionsFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no subscriptions screen");
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.entitlement.EntitlementFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no login screen");
            }

            @Override
            public void inject(KioskPaymentOptionsFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no payment options screen");
            }

            @Override
            public void inject(NewVersionDialogFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test shows no new-version dialog");
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.ManageSubscriptionsFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no subscriptions screen");
            }

            @Override
            public void inject(com.raltalor.purple.android.kiosk.purple.subscriptions.HtmlManageSubscriptionsFragment fragment) {
                throw new UnsupportedOperationException("the dialogs test hosts no subscriptions page");
            }

            @Override
            public HtmlEntitlementLoginComponent.Builder htmlEntitlementLoginComponentBuilder() {
                throw new UnsupportedOperationException("the dialogs test hosts no login page");
            }

            @Override
            public KioskEntitlementLoginFragmentComponent.Builder kioskEntitlementLoginComponentBuilder() {
                throw new UnsupportedOperationException("the dialogs test hosts no login screen");
            }

            @Override
            public KioskAppConfig getKioskAppConfig() {
                return new KioskAppConfig(application, null);
            }

            @Override
            public com.raltalor.purple.android.kiosk.KioskEventBus getKioskEventBus() {
                return kiosk.getKiosk();
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
        component = null;
    }

    @Test
    public void confirmingTheDeleteDialogDeletesTheDownloadedIssue() {
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-2");
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeleteIssueDialogFragment.newInstance(issue).show(activity.getSupportFragmentManager(), DeleteIssueDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DeleteIssueDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DeleteIssueDialogFragment.TAG)).getDialog();
        assertEquals("Do you want to delete \"News 2\" from this device?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !storage.isDownloaded(issue));
        assertFalse(storage.isDownloaded(issue));
    }

    @Test
    public void cancellingTheDeleteDialogKeepsTheIssue() {
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
        Issue issue = (Issue) IssueUtils.findIssueById(manager.loadKiosk().blockingGet(), "news-2");
        storage.deleteIssue(issue);
        idleUntil(() -> storage.isDownloaded(issue));

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DeleteIssueDialogFragment.newInstance(issue).show(activity.getSupportFragmentManager(), DeleteIssueDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DeleteIssueDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DeleteIssueDialogFragment.TAG)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(storage.isDownloaded(issue));
    }

    @Test
    public void theErrorDialogsSayWhatFailed() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        DownloadErrorDialogFragment.newInstance().show(activity.getSupportFragmentManager(), DownloadErrorDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DownloadErrorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DownloadErrorDialogFragment.TAG)).getDialog();
        assertEquals("The issue could not be downloaded. Please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // the billing dialog needs no component: it is shown before the kiosk is injected
        component = null;
        BillingUnavailableDialogFragment.newInstance().show(activity.getSupportFragmentManager(),
                BillingUnavailableDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((BillingUnavailableDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BillingUnavailableDialogFragment.TAG)).getDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .startsWith("Purchases are not available on this device."));

        // too little space to download: what is needed and what is free
        NotEnoughSpaceDialogFragment.newInstance(new com.raltalor.purple.android.content.NotEnoughFreeSpaceException(
                5L * 1024 * 1024, 1024L * 1024), false).show(activity.getSupportFragmentManager(), NotEnoughSpaceDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((NotEnoughSpaceDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(NotEnoughSpaceDialogFragment.TAG)).getDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("The issue needs 5.") && message.contains("only 1.0"));

        ExtractionErrorDialogFragment.newInstance().show(activity.getSupportFragmentManager(), ExtractionErrorDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ((ExtractionErrorDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExtractionErrorDialogFragment.TAG)).getDialog();
        assertEquals("The downloaded issue could not be installed. Please delete it and download it again.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theAutoDeleteInfoHandsTheAnswerToTheCleanupManager() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        AlertDialog dialog = showCleanupInfo(activity);
        assertEquals("To save space, the app can delete downloaded issues automatically when more than 5 are stored."
                + " Issues you read last are kept.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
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
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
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
        android.support.v4.app.DialogFragment missing = DefaultStorageMissingDialogFactory.INSTANCE.get();
        missing.show(activity.getSupportFragmentManager(), DefaultStorageMissingDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) missing.getDialog().findViewById(android.R.id.message)).getText().toString()
                .contains("internal storage"));
    }

    @Test
    public void choosingACategoryInTheChooserResyncsWithItsTags() throws IOException {
        File config = new File(folder.getRoot(), "config");
        config.mkdirs();
        Files.write(new File(config, "categories.xml").toPath(), ("<categories><type/>"
                + "<category identifier=\"all\" tags=\"\"><title locale=\"en\">All</title></category>"
                + "<category identifier=\"sport\" tags=\"sports\"><title locale=\"en\">Sport</title></category>"
                + "</categories>").getBytes(StandardCharsets.UTF_8));
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog chooser =
                com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog.newInstance();
        chooser.show(activity.getSupportFragmentManager(), com.raltalor.purple.android.kiosk.purple.categories.CategoryChooserDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.Spinner spinner = chooser.getView().findViewById(R.id.spinner_categories);
        idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        assertEquals("Sport", ((TextView) spinner.getAdapter().getView(1, null, spinner)).getText().toString());

        spinner.setSelection(1);
        chooser.getView().findViewById(R.id.btn_select_category).performClick();
        idleUntil(() -> chooser.getDialog() == null);
        assertEquals("sports", manager.getKioskId());
        assertEquals("sport", kioskPreferences().restore(R.string.pref_kiosk_selected_category_identifier, null));
        List<String> requests = server.getRequests();
        assertTrue(requests.toString(), requests.get(requests.size() - 1).equals("/kiosk.xml?tags=sports"));
    }

    @Test
    public void anIssueTheServerNoLongerHasRefreshesTheKiosk() {
        TestObserver<KioskSyncEvent> sync = manager.kioskSyncEvents().test();
        idleUntil(() -> sync.isTerminated());
        int requests = server.getRequests().size();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // the content of news-2 that the server answered "not found" for
        IssueNotFoundDialogFragment fragment = IssueNotFoundDialogFragment.newInstance(
                com.raltalor.purple.android.content.ContentPackage.builder().id("news/news-2").version(1).build());
        fragment.show(activity.getSupportFragmentManager(), IssueNotFoundDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> server.getRequests().size() > requests);
        assertTrue(server.getRequests().toString(), server.getRequests().get(requests).startsWith("/kiosk.xml"));
    }

    private static AlertDialog showExternalStorageFound(HostActivity activity) {
        android.support.v4.app.DialogFragment fragment = ExternalStorageFoundDialogFactory.INSTANCE.get();
        fragment.show(activity.getSupportFragmentManager(), ExternalStorageFoundDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private static AlertDialog showCleanupInfo(HostActivity activity) {
        IssueCleanupInfoDialogFragment fragment = IssueCleanupInfoDialogFragment.Companion.newInstance();
        fragment.show(activity.getSupportFragmentManager(), IssueCleanupInfoDialogFragment.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    private KioskManagerImpl newManager() {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        BookmarkDatabase bookmarkDatabase = Room.inMemoryDatabaseBuilder(application, BookmarkDatabase.class)
                .allowMainThreadQueries().build();
        BookmarkManagerImpl bookmarks = new BookmarkManagerImpl(application, bookmarkDatabase, stub(TrackingManager.class));
        SqliteKioskRepository repository = new SqliteKioskRepository(
                Room.inMemoryDatabaseBuilder(application, KioskDatabase.class).build());
        SharedPreferences appState = application.getSharedPreferences("app-state", Context.MODE_PRIVATE);
        SimplePersistentDataService preferences = kioskPreferences();
        CategoriesManager categories = categories();
        PublishSubject<AppLifecycleEvent> lifecycle = PublishSubject.create();
        return new KioskManagerImpl(application, new TestKiosk(application), stub(MenuManager.class),
                storage, new ConnectivityServiceImpl(application,
                        (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)),
                new SharedPreferencesBookmarkStore(appState), api, new IssueStatusCleaner(repository, bookmarks),
                stub(StoreManager.class), preferences, new KioskAppConfig(application, null), stub(EntitlementManager.class),
                stub(ActionUrlManager.class), bookmarks, null, repository, categories, () -> lifecycle);
    }

    private SimplePersistentDataService kioskPreferences() {
        return new SimplePersistentDataService(application.getResources(),
                application.getSharedPreferences("kiosk-test", Context.MODE_PRIVATE));
    }

    /** The categories of the app's config folder ({@code categories.xml}). */
    private CategoriesManager categories() {
        final File config = new File(folder.getRoot(), "config");
        FontManager files = (FontManager) Proxy.newProxyInstance(FontManager.class.getClassLoader(),
                new Class<?>[]{FontManager.class}, (proxy, method, args) ->
                        "getFontFile".equals(method.getName()) ? new File(config, (String) args[0]) : null);
        return new CategoriesManager(files, new Persister(), stub(ErrorReporter.class));
    }

    /** The kiosk as the app hosts it. */
    private final class TestKiosk extends KioskApplication {

        TestKiosk(Application application) {
            super(application);
            setKioskProvider(() -> new com.raltalor.purple.android.kiosk.KioskEventBusImpl());
        }

        @Override public EntitlementManager getEntitlementManager() { return stub(EntitlementManager.class); }
        @Override public StoreManager getStore() { return stub(StoreManager.class); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return null; }
        @Override public KioskManager getKioskManager() { return manager; }
        @Override public IssueStorage getStorage() { return storage; }
        @Override public DownloadState getKioskSettings() { return null; }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    private void writeCatalog() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01\" tags=\"sports\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"1\" url=\"news-2.zip\" contentLength=\"4\" numberOfPages=\"1\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
