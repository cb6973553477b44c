package com.raltalor.purple.android.app.purple.connect.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.purple.BaseDialogFragmentInjector;
import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent;
import com.raltalor.purple.android.app.purple.ConnectFragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragmentInjector;
import com.raltalor.purple.android.app.purple.PurpleApplicationComponent;
import com.raltalor.purple.android.app.purple.PurpleBaseActivityInjector;
import com.raltalor.purple.android.app.purple.R;
import com.raltalor.purple.android.app.purple.ScreensTestApp;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragmentViewModel;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ComposerDiscoveryManagerFactory;
import com.raltalor.purple.android.app.purple.presenter.PurplePresenterActivity;
import com.raltalor.purple.android.commons.connectivity.ConnectivityServiceImpl;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.backend.KioskBackendServer;
import com.raltalor.purple.composer.ComposerStandIn;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Provider;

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
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Composer Connect screen: on Wi-Fi it lists the Composers found on the network; a tap downloads the Composer's
 * preview issue with the progress dialog and opens it in the reader. Without Wi-Fi it shows the no-connection screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ComposerConnectActivityTest.App.class)
public class ComposerConnectActivityTest {

    /** The screens' test app whose activity component also builds the Composer Connect components. */
    public static class App extends ScreensTestApp {
        ContentManager contentManager;

        @Override
        public PurpleApplicationComponent getApplicationComponent() {
            PurpleApplicationComponent base = super.getApplicationComponent();
            return new PurpleApplicationComponent() {
                @Override public void inject(com.raltalor.purple.android.app.purple.push.FcmIntentService service) { }
                @Override public void inject(com.raltalor.purple.android.app.purple.tracking.InstallReceiver receiver) { }
                @Override public com.raltalor.purple.android.app.purple.PurpleApplication inject(com.raltalor.purple.android.app.purple.PurpleApplication application) { return application; }
                @Override public com.raltalor.purple.android.app.purple.config.AppConfig appConfigurationManager() { return config; }
                @Override public com.raltalor.purple.android.app.tracking.TrackingManager trackingManager() { return null; }
                @Override public com.raltalor.purple.android.presenter.PresenterManager presenterManager() { return presenterManager; }
                @Override public com.raltalor.purple.android.kiosk.KioskContext kioskContext() { return kiosk; }
                @Override
                public PurpleActivityComponent.Builder activityComponentBuilder() {
                    return new PurpleActivityComponent.Builder() {
                        @Override public PurpleActivityComponent.Builder activity(Activity activity) { return this; }
                        @Override public PurpleActivityComponent build() { return activityComponent(); }
                    };
                }
            };
        }

        private PurpleActivityComponent activityComponent() {
            return new PurpleActivityComponent() {
                @Override
                public ComposerConnectActivityComponent.Builder composerConnectActivityComponentBuilder() {
                    return new ComposerConnectActivityComponent.Builder() {
                        private ComposerConnectActivityModule module;

                        @Override
                        public ComposerConnectActivityComponent.Builder module(ComposerConnectActivityModule module) {
                            this.module = module;
                            return this;
                        }

                        @Override
                        public ComposerConnectActivityComponent build() {
                            return composerComponent(module);
                        }
                    };
                }

                @Override
                public ConnectFragmentComponent.Builder connectFragmentComponentBuilder() {
                    return new ConnectFragmentComponent.Builder() {
                        private ContentPackage contentPackage;

                        @Override
                        public ConnectFragmentComponent.Builder contentPackage(ContentPackage contentPackage) {
                            this.contentPackage = contentPackage;
                            return this;
                        }

                        @Override
                        public ConnectFragmentComponent build() {
                            Map<Class<? extends android.arch.lifecycle.ViewModel>, Provider<android.arch.lifecycle.ViewModel>> map = new HashMap<>();
                            map.put(DownloadProgressDialogFragmentViewModel.class,
                                    (Provider) DownloadProgressViewModelFactory.create(() -> contentPackage, () -> contentManager));
                            return fragment -> BaseDialogFragmentInjector.injectViewModelFactory(fragment, new ViewModelFactory(map));
                        }
                    };
                }
            };
        }

        /** As DaggerPurpleAppComponent's ComposerConnectComponentImpl wires it. */
        private ComposerConnectActivityComponent composerComponent(ComposerConnectActivityModule module) {
            ConnectivityServiceImpl connectivity = new ConnectivityServiceImpl(this,
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
            Map<Class<? extends android.arch.lifecycle.ViewModel>, Provider<android.arch.lifecycle.ViewModel>> map = new HashMap<>();
            map.put(ComposerConnectActivityViewModel.class, (Provider) ComposerConnectActivityViewModelFactory.create(
                    ConnectivityLiveDataFactory.create(() -> connectivity), ComposerDiscoveryManagerFactory.create(() -> this)));
            Provider<ComposerConnectFragmentViewModel> fragmentViewModel = dagger.internal.DoubleCheck.provider(
                    ComposerConnectViewModelFactory.create(ComposerConnectActivityModuleProvideRetrofitBuilderFactory.create(module,
                            ComposerConnectActivityModuleProvideOkHttpClientFactory.create(module))));
            map.put(ComposerConnectFragmentViewModel.class, (Provider) fragmentViewModel);
            ViewModelFactory viewModelFactory = new ViewModelFactory(map);
            return new ComposerConnectActivityComponent() {
                @Override
                public void inject(ComposerConnectActivity activity) {
                    PurpleBaseActivityInjector.injectStatusManager(activity, statusManager);
                    PurpleBaseActivityInjector.injectAppConfigurationManager(activity, config);
                    PurpleBaseActivityInjector.injectKioskContext(activity, kiosk);
                    ComposerConnectActivityMembersInjector.injectContentManager(activity, contentManager);
                    ComposerConnectActivityMembersInjector.injectViewModelFactory(activity, viewModelFactory);
                }

                @Override
                public void inject(ComposerConnectFragment fragment) {
                    PurpleAppBaseFragmentInjector.injectViewModelFactory(fragment, viewModelFactory);
                }
            };
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private App app;
    private KioskBackendServer backend;
    private ComposerStandIn composer;
    private File served;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = new KioskBackendServer(folder.newFolder("backend")).start();
        app.connect(backend);
        served = folder.newFolder("composer");
        Files.write(new File(served, "kiosk.xml").toPath(),
                ("<kiosk><publication publicationId=\"preview\" index=\"0\" version=\"1\">"
                        + "<issue issueId=\"issue-1\" index=\"0\" version=\"2\" pubDate=\"2024-01-01\">"
                        + "<contentBundle id=\"bundle\" version=\"2\" url=\"issue.pkar\" contentLength=\"4\"/>"
                        + "</issue></publication></kiosk>").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(served, "issue.pkar").toPath(), new byte[]{1, 2, 3, 4});
        composer = new ComposerStandIn("Composer on Studio Mac", served).start(app);

        final StoragePath internal = new StoragePath(folder.newFolder("content"), StoragePath.Type.INTERNAL);
        StorageManager storageManager = new StorageManager() {
            @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal); }
            @Override public Single<Boolean> isAvailable(StoragePath path) { return Single.just(true); }
            @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
            @Override public void removeStoragePath(StoragePath path) { }
        };
        app.contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                java.util.Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
    }

    @After
    public void tearDown() {
        composer.stop();
        backend.stop();
    }

    private void network(int type) {
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivityManager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static Fragment shown(ComposerConnectActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the screen on Wi-Fi, lets the platform report the Composer found and resolved, and waits for its row. */
    private ComposerConnectActivity openWithComposerListed() {
        network(ConnectivityManager.TYPE_WIFI);
        ComposerConnectActivity activity = Robolectric.buildActivity(ComposerConnectActivity.class).setup().get();
        ScreensTestApp.waitFor(() -> shown(activity) instanceof ComposerConnectFragment);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ComposerConnectFragment);

        NsdManager nsdManager = (NsdManager) app.getSystemService(Context.NSD_SERVICE);
        ScreensTestApp.waitFor(() -> shadowOf(nsdManager).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE) != null
                && !shadowOf(nsdManager).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE).isEmpty());
        for (NsdManager.DiscoveryListener listener : shadowOf(nsdManager).getDiscoveryListeners(ComposerStandIn.SERVICE_TYPE)) {
            listener.onServiceFound(composer.foundServiceInfo());
        }
        for (NsdManager.ResolveListener listener : shadowOf(nsdManager).getResolveListeners(composer.foundServiceInfo())) {
            listener.onServiceResolved(composer.serviceInfo());
        }
        RecyclerView list = activity.findViewById(R.id.recycler_composer);
        ScreensTestApp.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertTrue(ScreensTestApp.texts(activity).contains("Composer on Studio Mac"));
        return activity;
    }

    @Test
    public void onWifiTheFoundComposerIsListedAndATapDownloadsItsPreviewAndOpensItInTheReader() {
        ComposerConnectActivity activity = openWithComposerListed();
        RecyclerView list = activity.findViewById(R.id.recycler_composer);
        list.getChildAt(0).performClick();
        ScreensTestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the reader was not opened", reader);
        assertEquals(PurplePresenterActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE,
                app.contentManager.getPackageState(ComposerConnectFragment.COMPOSER_CONNECT_CONTENT_ID, -1));
        assertEquals(java.util.Arrays.asList("/kiosk.xml", "/issue.pkar"), composer.getRequests());
    }

    @Test
    public void aComposerThatServesNoKioskShowsTheErrorAndOkLetsTheUserTryAgain() {
        composerServesNoKiosk();
        ComposerConnectActivity activity = openWithComposerListed();
        RecyclerView list = activity.findViewById(R.id.recycler_composer);
        list.getChildAt(0).performClick();
        Fragment screen = shown(activity);
        ScreensTestApp.waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(
                com.raltalor.purple.android.commons.view.AlertDialogFragment.TAG) != null);

        android.support.v7.app.AlertDialog error = (android.support.v7.app.AlertDialog)
                ((android.support.v4.app.DialogFragment) screen.getChildFragmentManager().findFragmentByTag(
                        com.raltalor.purple.android.commons.view.AlertDialogFragment.TAG)).getDialog();
        assertEquals(activity.getString(R.string.composer_connect_error),
                ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ScreensTestApp.waitFor(() -> screen.getChildFragmentManager().findFragmentByTag(
                com.raltalor.purple.android.commons.view.AlertDialogFragment.TAG) == null);

        assertTrue(screen.getChildFragmentManager().getFragments().isEmpty());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(java.util.Collections.singletonList("/kiosk.xml"), composer.getRequests());
    }

    private void composerServesNoKiosk() {
        assertTrue(new File(served, "kiosk.xml").delete());
    }

    @Test
    public void withoutWifiTheNoConnectionScreenShows() {
        network(ConnectivityManager.TYPE_MOBILE);
        ComposerConnectActivity activity = Robolectric.buildActivity(ComposerConnectActivity.class).setup().get();
        ScreensTestApp.waitFor(() -> shown(activity) instanceof ComposerNoConnectionFragment);
        assertTrue(String.valueOf(shown(activity)), shown(activity) instanceof ComposerNoConnectionFragment);
        assertTrue(ScreensTestApp.texts(activity).contains(activity.getString(R.string.composer_connect_no_connection)));
    }
}
