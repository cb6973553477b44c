package com.raltalor.purple.android.app.purple.connect.composer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.arch.lifecycle.ViewModel;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.raltalor.purple.android.app.purple.BaseDialogFragmentInjector;
import com.raltalor.purple.android.app.purple.ConnectFragmentComponent;
import com.raltalor.purple.android.app.purple.FragmentComponent;
import com.raltalor.purple.android.app.purple.PurpleActivityComponent;
import com.raltalor.purple.android.app.purple.ViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragment;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressDialogFragmentViewModel;
import com.raltalor.purple.android.app.purple.connect.DownloadProgressViewModelFactory;
import com.raltalor.purple.android.app.purple.connect.composer.bonjour.ResolvedServiceInfo;
import com.raltalor.purple.android.commons.OnDialogFragmentListener;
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
import com.raltalor.purple.composer.ComposerStandIn;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowLooper;

/**
 * Composer Connect's download: a tap on a Composer of the list loads its kiosk and hands the preview issue's package to
 * the download dialog, which downloads it from the Composer (the stand-in on loopback) and tells the list how it went.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerConnectDownloadTest {

    private static final byte[] CONTENT = {'P', 'K', 'A', 'R', 1, 2, 3};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ContentManager contentManager;
    private Application application;
    private File served;
    private ComposerStandIn composer;

    /** The list screen's part: it opens the dialog and hears how it ended. */
    public static class ListFragment extends Fragment implements OnDialogFragmentListener {
        final List<Integer> results = new ArrayList<>();

        @Override
        public void onDialogFragmentDismiss(DialogFragment fragment, int resultCode) {
            results.add(resultCode);
        }
    }

    /** The Composer Connect activity's part: its component builds the dialog's, as DaggerPurpleAppComponent does. */
    public static class HostActivity extends AppCompatActivity implements FragmentComponent {
        private final PurpleActivityComponent component = new PurpleActivityComponent() {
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
                        DownloadProgressViewModelFactory factory =
                                DownloadProgressViewModelFactory.create(() -> contentPackage, () -> contentManager);
                        return fragment -> BaseDialogFragmentInjector.injectViewModelFactory(fragment, new ViewModelFactory(
                                Collections.<Class<? extends ViewModel>, Provider<ViewModel>>singletonMap(
                                        DownloadProgressDialogFragmentViewModel.class, (Provider) factory)));
                    }
                };
            }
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
    }

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        served = folder.newFolder("composer");
        writeKiosk("<contentBundle id=\"bundle\" version=\"3\" url=\"issue.pkar\" contentLength=\"7\"/>");
        Files.write(new File(served, "issue.pkar").toPath(), CONTENT);
        composer = new ComposerStandIn("Composer on Studio Mac", served).start(application);

        final StoragePath internal = new StoragePath(folder.newFolder("content"), StoragePath.Type.INTERNAL);
        StorageManager storageManager = new StorageManager() {
            @Override public Observable<StoragePath> getStoragePaths() { return Observable.just(internal); }
            @Override public Single<Boolean> isAvailable(StoragePath path) { return Single.just(true); }
            @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
            @Override public void removeStoragePath(StoragePath path) { }
        };
        contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
    }

    @After
    public void tearDown() {
        composer.stop();
    }

    private void writeKiosk(String bundle) throws Exception {
        Files.write(new File(served, "kiosk.xml").toPath(),
                ("<kiosk><publication publicationId=\"preview\" index=\"0\" version=\"1\">"
                        + "<issue issueId=\"issue-1\" index=\"0\" version=\"3\" pubDate=\"2024-01-01\">" + bundle
                        + "</issue></publication></kiosk>").getBytes(StandardCharsets.UTF_8));
    }

    private ComposerConnectFragmentViewModel viewModel() {
        ComposerConnectActivityModule module = new ComposerConnectActivityModule();
        return ComposerConnectViewModelFactory.create(ComposerConnectActivityModuleProvideRetrofitBuilderFactory
                .create(module, ComposerConnectActivityModuleProvideOkHttpClientFactory.create(module))).createViewModel();
    }

    private ResolvedServiceInfo studio() {
        return new ResolvedServiceInfo("Composer on Studio Mac", "127.0.0.1", composer.port());
    }

    /** Taps the Composer and follows the screen's states until the kiosk is loaded or it failed. */
    private ComposerConnectFragmentViewModel.ViewState connect(ComposerConnectFragmentViewModel viewModel,
            ResolvedServiceInfo service) throws InterruptedException {
        TestObserver<ComposerConnectFragmentViewModel.ViewState> states = viewModel.getViewState().test();
        viewModel.connectToComposer(service);
        states.awaitCount(3, io.reactivex.observers.BaseTestConsumer.TestWaitStrategy.SLEEP_10MS, 10000);
        assertTrue(states.values().get(1) instanceof ComposerConnectFragmentViewModel.ViewState.LoadingKiosk);
        return states.values().get(2);
    }

    private ContentPackage packageToDownload(ComposerConnectFragmentViewModel viewModel) throws InterruptedException {
        ComposerConnectFragmentViewModel.ViewState loaded = connect(viewModel, studio());
        assertTrue(String.valueOf(loaded), loaded instanceof ComposerConnectFragmentViewModel.ViewState.KioskLoaded);
        TestObserver<ComposerConnectFragmentViewModel.ViewState> states = viewModel.getViewState().test();
        viewModel.onKioskLoaded(((ComposerConnectFragmentViewModel.ViewState.KioskLoaded) loaded).getKiosk());
        ComposerConnectFragmentViewModel.ViewState downloading = states.values().get(states.values().size() - 1);
        assertTrue(String.valueOf(downloading), downloading instanceof ComposerConnectFragmentViewModel.ViewState.Downloading);
        return ((ComposerConnectFragmentViewModel.ViewState.Downloading) downloading).getContentPackage();
    }

    /** Shows the download dialog over the list, as the list screen does, and waits for its result. */
    private List<Integer> download(ContentPackage contentPackage) throws InterruptedException {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        ListFragment list = new ListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(list, "list").commitNow();
        DownloadProgressDialogFragment.Companion.newInstance(contentPackage)
                .show(list.getChildFragmentManager(), DownloadProgressDialogFragment.Companion.getTag());
        long end = System.currentTimeMillis() + 15000;
        while (list.results.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildFragmentManager().findFragmentByTag(DownloadProgressDialogFragment.Companion.getTag()) == null);
        return list.results;
    }

    @Test
    public void aTappedComposersPreviewIssueIsDownloadedThroughTheProgressDialog() throws Exception {
        ContentPackage contentPackage = packageToDownload(viewModel());

        assertEquals(ComposerConnectFragment.COMPOSER_CONNECT_CONTENT_ID, contentPackage.getId());
        assertEquals(-1, contentPackage.getVersion());   // the preview issue's, whatever the Composer's kiosk says
        assertEquals(composer.url() + "issue.pkar", contentPackage.getFiles().get(0).getUrl());

        assertEquals(Collections.singletonList(DownloadProgressDialogFragment.RESULT_COMPLETE), download(contentPackage));
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, contentManager.getPackageState(contentPackage.getId(), -1));
        File stored = new File(contentManager.getContentDirectory(contentPackage.getId(), -1), "bundle");
        assertArrayEquals(CONTENT, Files.readAllBytes(stored.toPath()));
        assertEquals(java.util.Arrays.asList("/kiosk.xml", "/issue.pkar"), composer.getRequests());
    }

    @Test
    public void withoutABundleTheComposersDefaultContentFileIsTakenAndAMissingOneFailsTheDownload() throws Exception {
        writeKiosk("");
        ContentPackage contentPackage = packageToDownload(viewModel());

        assertEquals(composer.url() + "content.pkar", contentPackage.getFiles().get(0).getUrl());
        assertEquals(Collections.singletonList(DownloadProgressDialogFragment.RESULT_FAILED), download(contentPackage));
        assertEquals(ContentPackageState.DOWNLOAD_FAILED, contentManager.getPackageState(contentPackage.getId(), -1));
    }

    @Test
    public void aComposerWithoutKioskOrOutOfReachFailsAndResetGoesBackToIdle() throws Exception {
        assertTrue(new File(served, "kiosk.xml").delete());
        ComposerConnectFragmentViewModel viewModel = viewModel();
        ResolvedServiceInfo service = studio();
        assertTrue(connect(viewModel, service) instanceof ComposerConnectFragmentViewModel.ViewState.Failed);

        composer.stop();
        assertTrue(connect(viewModel, service) instanceof ComposerConnectFragmentViewModel.ViewState.Failed);

        viewModel.resetViewState();
        viewModel.getViewState().test().assertValue(ComposerConnectFragmentViewModel.ViewState.Idle.INSTANCE);
    }
}
