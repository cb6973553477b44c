package com.raltalor.purple.android.app.purple.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.ActionUrlHandler;
import com.raltalor.purple.android.app.ActionUrlManager;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleApplication;
import com.raltalor.purple.android.app.purple.PurpleApplicationComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivity;
import com.raltalor.purple.android.app.purple.PurpleBaseActivityInjector;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.errors.ReleaseLogger;
import com.raltalor.purple.android.app.purple.status.ResourceManager;
import com.raltalor.purple.android.app.purple.tracking.TrackingManagerImpl;
import com.raltalor.purple.android.app.purple.BaseDialogFragmentInjector;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.DownloadState;
import com.raltalor.purple.android.kiosk.IssueCleanupManager;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.KioskApplication;
import com.raltalor.purple.android.kiosk.KioskFragment;
import com.raltalor.purple.android.kiosk.KioskManager;
import com.raltalor.purple.android.kiosk.StoreManager;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;
import com.raltalor.purple.backend.KioskBackendServer;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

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
import org.robolectric.annotation.Config;

/**
 * The settings screen as the activity component injects it: it lists the tracking switch and the issue cleanup's
 * count (the app is a kiosk app; with external storage on and two storages the default storage and moving too), a tap on the switch turns tracking off in the app's settings, and the count's
 * dialog saves a new count; the cleanup switch turns the automatic cleanup on and off, and the storage screens delete and
 * move the downloaded issues.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SettingsActivityTest.App.class, qualifiers = "h1200dp")
public class SettingsActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;

    /** The screens' test app, whose activity component also injects the settings screen and its preferences. */
    public static class App extends ScreensTestApp {
        PurpleSettingsManager settingsManager;
        TrackingManagerImpl trackingManager;
        AndroidContentManager contentManager;
        SettingsKiosk settingsKiosk;
        StoragePath internal;
        StoragePath card;
        ContentPackage issue;
        ContentPackage promo;

        private final ActionUrlManager noActionUrls = new ActionUrlManager() {
            @Override public void addActionUrlHandler(ActionUrlHandler handler) { }
            @Override public void removeActionUrlHandler(ActionUrlHandler handler) { }
            @Override public boolean handleActionUrl(String url, Map<String, String> parameters) { return false; }
        };

        void prepare(File storage, File cardStorage) throws java.io.IOException {
            settingsManager = new PurpleSettingsManager(this, this.storage);
            trackingManager = new TrackingManagerImpl(this, new ResourceManager(this, this.storage, null, null, null),
                    settingsManager, null, null, null, ReleaseLogger.INSTANCE);
            internal = new StoragePath(storage, StoragePath.Type.INTERNAL);
            card = new StoragePath(cardStorage, StoragePath.Type.EXTERNAL);
            StorageManager storageManager = new StorageManager() {
                @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal, card); }
                @Override public Single<Boolean> isAvailable(StoragePath storagePath) { return Single.just(true); }
                @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
                @Override public void removeStoragePath(StoragePath storagePath) { }
            };
            contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                    new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                    Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
            settingsKiosk = new SettingsKiosk(this, new CleanupSettings(settingsManager));
            // a downloaded issue and the app's promo content on the internal storage
            issue = ContentPackage.builder().id("https://example.invalid/issues/1").name("Issue 1").version(3).build();
            promo = ContentPackage.builder().id(IdConverter.toId("Kiosk", "promoContent")).name("Promo").version(1).build();
            for (ContentPackage contentPackage : Arrays.asList(issue, promo)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    zip.putNextEntry(new ZipEntry("index.html"));
                    zip.write(contentPackage.getName().getBytes(StandardCharsets.UTF_8));
                }
                File archive = new File(storage.getParentFile(), contentPackage.getVersion() + ".zip");
                Files.write(archive.toPath(), bytes.toByteArray());
                assertTrue(contentManager.addLocalContent(internal, contentPackage, archive).blockingGet());
            }
        }

        @Override
        public PurpleApplicationComponent getApplicationComponent() {
            PurpleApplicationComponent base = super.getApplicationComponent();
            return new PurpleApplicationComponent() {
                @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { base.inject(service); }
                @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { base.inject(receiver); }
                @Override public PurpleApplication inject(PurpleApplication application) { return base.inject(application); }
                @Override public com.raltalor.purple.android.app.purple.config.AppConfig appConfigurationManager() { return config; }
                @Override public com.raltalor.purple.android.app.tracking.TrackingManager trackingManager() { return trackingManager; }
                @Override public com.raltalor.purple.android.presenter.PresenterManager presenterManager() { return base.presenterManager(); }
                @Override public com.raltalor.purple.android.kiosk.KioskContext kioskContext() { return settingsKiosk; }
                @Override
                public PurpleActivityComponent.Builder activityComponentBuilder() {
                    return new PurpleActivityComponent.Builder() {
                        @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                        @Override public PurpleActivityComponent build() { return settingsComponent(); }
                    };
                }
            };
        }

        private PurpleActivityComponent settingsComponent() {
            SettingsManagerDataStore dataStore = new SettingsManagerDataStore(settingsManager);
            Map<Class<? extends android.arch.lifecycle.ViewModel>, javax.inject.Provider<android.arch.lifecycle.ViewModel>> models = new HashMap<>();
            models.put(DeleteContentProgressDialogViewModel.class, DeleteContentProgressDialogViewModelFactory.create(() -> contentManager)::create);
            models.put(MoveContentProgressDialogViewModel.class, MoveContentProgressDialogViewModelFactory.create(() -> contentManager, () -> null)::create);
            ViewModelFactory viewModels = new ViewModelFactory(models);
            return new PurpleActivityComponent() {
                @Override public void inject(DeleteContentDialogFragment target) { BaseDialogFragmentInjector.injectViewModelFactory(target, viewModels); }
                @Override public void inject(MoveContentDialogFragment target) { BaseDialogFragmentInjector.injectViewModelFactory(target, viewModels); }
                @Override public void inject(DeleteContentProgressDialogFragment target) { DeleteContentFragmentMembersInjector.injectViewModelFactory(target, viewModels); }
                @Override public void inject(MoveContentProgressDialogFragment target) { MoveContentFragmentMembersInjector.injectViewModelFactory(target, viewModels); }
                @Override public void inject(DeleteContentPreference target) { DeleteContentPreferenceMembersInjector.injectContentManager(target, contentManager); }
                @Override public void inject(MoveContentPreference target) { MoveContentPreferenceMembersInjector.injectContentManager(target, contentManager); }

                @Override
                public void inject(IssueCleanupPreference target) {
                    IssueCleanupPreferenceMembersInjector.injectIssueCleanupManager(target, dataStore);
                    IssueCleanupPreferenceMembersInjector.injectKioskIssueTracker(target, settingsKiosk);
                }

                @Override
                public void inject(SettingsActivity target) {
                    PurpleBaseActivityInjector.injectStatusManager(target, statusManager);
                    PurpleBaseActivityInjector.injectActionUrlManager(target, noActionUrls);
                    PurpleBaseActivityInjector.injectAppConfigurationManager(target, config);
                    PurpleBaseActivityInjector.injectKioskContext(target, settingsKiosk);
                }

                @Override
                public void inject(SettingsFragment target) {
                    SettingsPreferenceInjector.injectContentManager(target, contentManager);
                    SettingsPreferenceInjector.injectTrackingManager(target, trackingManager);
                    SettingsPreferenceInjector.injectConfig(target, config);
                    SettingsPreferenceInjector.injectKioskManager(target, settingsKiosk);
                }

                @Override
                public void inject(TrackingPreference target) {
                    TrackingPreferenceInjector.injectPreferenceHelper(target, dataStore);
                    TrackingPreferenceInjector.injectTrackingManager(target, trackingManager);
                }

                @Override
                public void inject(StoragePreference target) {
                    StoragePreferenceInjector.injectSettingsManager(target, settingsManager);
                    StoragePreferenceInjector.injectPreferenceHelper(target, dataStore);
                    StoragePreferenceInjector.injectContentService(target, contentManager);
                    StoragePreferenceInjector.injectKioskManager(target, (KioskManager) java.lang.reflect.Proxy.newProxyInstance(
                            KioskManager.class.getClassLoader(), new Class<?>[]{KioskManager.class}, (proxy, method, args) -> {
                                throw new UnsupportedOperationException(method.getName());
                            }));
                }

                @Override
                public void inject(IssueCleanupIssueCountPreference target) {
                    IssueCleanupIssueCountPreferenceMembersInjector.injectIssueCleanupManager(target, dataStore);
                    IssueCleanupIssueCountPreferenceMembersInjector.injectKioskIssueTracker(target, settingsKiosk);
                }
            };
        }
    }

    /** The issue cleanup's settings as the kiosk keeps them in the app's settings (the app allows the cleanup). */
    static final class CleanupSettings implements IssueCleanupManager {
        private final PurpleSettingsManager settings;

        CleanupSettings(PurpleSettingsManager settings) {
            this.settings = settings;
        }

        @Override public boolean getIssueCleanupEnabled() { return true; }
        @Override public boolean getIssueCleanupEnabledByUser() { return settings.getBooleanSetting(R.string.pref_kiosk_issue_cleanup_enabled, false); }
        @Override public int getMaxIssueCount() { return settings.getIntegerSetting(R.string.pref_kiosk_issue_cleanup_max_issue_count, 5); }
        @Override public boolean getIssueCleanupInfoDialogShown() { return true; }
        @Override public boolean shouldShowInfoDialog() { return false; }
        @Override public Fragment createInfoDialogFragment() { throw new UnsupportedOperationException(); }
        @Override public void enableWithDefaultSettings() { settings.setBooleanSetting(R.string.pref_kiosk_issue_cleanup_enabled, true); }
        @Override public void setInfoDialogShown() { }
        @Override public void onIssueOpen(String issueId) { }
        @Override public void onIssueClose(String issueId) { }
        @Override public boolean hasPending() { return false; }
        @Override public Fragment poll() { throw new UnsupportedOperationException(); }
        @Override public void enableAutoDelete() { enableWithDefaultSettings(); }
        @Override public void disableAutoDelete() { }
        @Override public void onIssueCleanupSettingChanged() { settingChanges++; }
        int settingChanges;
    }

    /** The kiosk module as the settings reach it: only its cleanup settings. */
    static final class SettingsKiosk extends KioskApplication {
        private final CleanupSettings cleanup;

        SettingsKiosk(Application application, CleanupSettings cleanup) {
            super(application);
            this.cleanup = cleanup;
        }

        @Override public DownloadState getKioskSettings() { return cleanup; }
        @Override public com.raltalor.purple.android.kiosk.entitlement.EntitlementManager getEntitlementManager() { throw new UnsupportedOperationException(); }
        @Override public StoreManager getStore() { throw new UnsupportedOperationException(); }
        @Override public Class<? extends KioskFragment> getKioskActivityClass() { return ScreensTestApp.HomeFragment.class; }
        @Override public KioskManager getKioskManager() { throw new UnsupportedOperationException(); }
        @Override public IssueStorage getStorage() { throw new UnsupportedOperationException(); }
        @Override public void initKiosk() { }
        @Override public String getAppId() { return "settings-test"; }
        @Override public Map<String, String> getProperties() { return Collections.emptyMap(); }
        @Override public Collection<de.psdev.licensesdialog.model.Notice> getNotices() { return Collections.emptyList(); }
    }

    @Before
    public void setUp() throws Exception {
        server = new KioskBackendServer(folder.newFolder("backend")).start();
        App app = (App) RuntimeEnvironment.getApplication();
        app.connect(server);
        app.prepare(folder.newFolder("storage"), folder.newFolder("card"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> rowTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            titles.add(title.getText().toString());
        }
        return titles;
    }

    private static PreferenceFragmentCompat openSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shownSettings(activity);
    }

    private static PreferenceFragmentCompat shownSettings(android.support.v4.app.FragmentActivity activity) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container_settings);
        assertNotNull(fragment);
        RecyclerView list = fragment.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return fragment;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Confirms the dialog with the tag, then waits until the progress dialog with the tag is gone. */
    private static void confirmAndAwait(android.support.v4.app.FragmentActivity activity, String dialogTag, String progressTag)
            throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
        assertNotNull(dialogTag + " not shown", dialog);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(progressTag) == null);
    }

    @Test
    public void theSettingsListTheirPreferencesAndTheTrackingSwitchTurnsTrackingOff() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app.trackingManager.isTrackingEnabled());

        PreferenceFragmentCompat fragment = openSettings();
        RecyclerView list = fragment.getListView();
        assertEquals(Arrays.asList("Usage statistics", "Storage for issues", "Move issues", "Delete issues",
                "Delete old issues automatically", "Number of issues to keep"), rowTitles(list));
        SwitchCompat trackingSwitch = list.getChildAt(0).findViewById(android.R.id.switch_widget);
        assertTrue(trackingSwitch.isChecked());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.trackingManager.isTrackingEnabled());
        assertFalse(app.settingsManager.getBooleanSetting(R.string.pref_tracking_enabled, true));
        assertFalse(((SwitchCompat) list.getChildAt(0).findViewById(android.R.id.switch_widget)).isChecked());
    }

    @Test
    public void theIssueCountDialogSavesAWholeCountAboveZeroOnly() {
        App app = (App) RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat fragment = openSettings();
        RecyclerView list = fragment.getListView();
        assertEquals("5", ((TextView) list.getChildAt(5).findViewById(android.R.id.summary)).getText().toString());

        list.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) fragment.requireFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG_DIALOG_FRAGMENT);
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        EditText edit = dialog.findViewById(android.R.id.edit);
        edit.setText("0");
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        edit.setText("10");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(10, app.settingsManager.getIntegerSetting(R.string.pref_kiosk_issue_cleanup_max_issue_count, 0));
        assertEquals("10", ((TextView) list.getChildAt(5).findViewById(android.R.id.summary)).getText().toString());
    }

    @Test
    public void theCleanupSwitchTurnsTheAutomaticCleanupOnAndOff() {
        App app = (App) RuntimeEnvironment.getApplication();
        RecyclerView list = openSettings().getListView();

        list.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(app.settingsManager.getBooleanSetting(R.string.pref_kiosk_issue_cleanup_enabled, false));
        assertTrue(((SwitchCompat) list.getChildAt(4).findViewById(android.R.id.switch_widget)).isChecked());
        assertEquals(1, app.settingsKiosk.cleanup.settingChanges);

        list.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.settingsManager.getBooleanSetting(R.string.pref_kiosk_issue_cleanup_enabled, true));
        assertEquals(2, app.settingsKiosk.cleanup.settingChanges);
    }

    @Test
    public void deleteIssuesDeletesTheDownloadedIssuesOfTheStorageButNotThePromoContent() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat settings = openSettings();
        settings.getListView().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat deleteScreen = shownSettings(settings.getActivity());
        assertEquals(Arrays.asList("Delete issues"), rowTitles(deleteScreen.getListView()));
        Button delete = deleteScreen.getListView().getChildAt(0).findViewById(R.id.btn_delete_content);
        assertTrue(delete.isEnabled());

        delete.performClick();
        confirmAndAwait(deleteScreen.getActivity(), DeleteContentDialogFragment.TAG, DeleteContentProgressDialogFragment.TAG);

        assertEquals(Collections.singletonList(app.promo), app.contentManager.getContentPackages(app.internal));
        assertFalse(app.internal.getContentPackageDirectory(app.issue).exists());
        assertFalse(delete.isEnabled());
    }

    @Test
    public void moveIssuesMovesTheDownloadedIssuesToTheOtherStorage() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        PreferenceFragmentCompat settings = openSettings();
        settings.getListView().getChildAt(2).performClick(); // the move row (listed with external storage and two storages)
        shadowOf(Looper.getMainLooper()).idle();
        View row = shownSettings(settings.getActivity()).getListView().getChildAt(0);
        assertEquals(app.card, ((Spinner) row.findViewById(R.id.spinner_destination)).getSelectedItem());
        Button move = row.findViewById(R.id.btn_move_content);
        assertTrue(move.isEnabled());

        move.performClick();
        confirmAndAwait(settings.getActivity(), MoveContentDialogFragment.TAG, MoveContentProgressDialogFragment.TAG);

        assertEquals(Collections.singletonList(app.issue), app.contentManager.getContentPackages(app.card));
        assertEquals(Collections.singletonList(app.promo), app.contentManager.getContentPackages(app.internal));
    }
}
