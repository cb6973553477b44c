package com.raltalor.purple.android.content.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.PackageChange;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PackageStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Storage paths in folders of the test; a path is available while its folder exists. */
    private static class FolderStorageManager implements StorageManager {
        final List<StoragePath> paths = new ArrayList<>();
        final PublishSubject<StorageChange> changes = PublishSubject.create();
        final List<StoragePath> removed = new ArrayList<>();

        @Override public Observable<StoragePath> getStoragePaths() { return Observable.fromIterable(new ArrayList<>(paths)); }
        @Override public Single<Boolean> isAvailable(StoragePath storagePath) { return Single.just(storagePath.getDirectory().isDirectory()); }
        @Override public Observable<StorageChange> getStorageChanges() { return changes; }
        @Override public void removeStoragePath(StoragePath storagePath) { paths.remove(storagePath); removed.add(storagePath); }
    }

    private FolderStorageManager storageManager;
    private StoragePath internal;
    private StoragePath sdCard;
    private final StoragePathPackages.Factory factory = new StoragePathPackages.Factory(new Gson());

    private final ContentPackage issueV1 = issue(1);
    private final ContentPackage issueV2 = issue(2);

    private static ContentPackage issue(int version) {
        return ContentPackage.builder().id("https://example.invalid/issues/42").name("Issue 42").version(version)
                .addFile(ContentFile.builder().id("pages").url("https://example.invalid/issues/42/pages.zip")
                        .size(1234).checksum("0123456789abcdef0123456789abcdef").build())
                .build();
    }

    @Before
    public void setUp() throws IOException {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        storageManager = new FolderStorageManager();
        internal = new StoragePath(folder.newFolder("internal"), StoragePath.Type.INTERNAL);
        sdCard = new StoragePath(new File(folder.getRoot(), "sdcard"), StoragePath.Type.EXTERNAL);
        storageManager.paths.add(internal);
        storageManager.paths.add(sdCard);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private PackageStore initializedStore() {
        PackageStore store = new PackageStore(storageManager, factory);
        store.initialize().test().assertComplete();
        return store;
    }

    @Test
    public void addedVersionsKeepTheirStateAndFilesAcrossARestart() throws IOException {
        PackageStore store = initializedStore();
        TestObserver<PackageChange> changes = store.packageChanges().test();

        store.add(internal, issueV1);
        store.add(internal, issueV2);
        store.add(internal, issueV2);
        store.setStateForContentVersion(internal, issueV1, ContentPackageState.DOWNLOAD_COMPLETE);
        File packageFolder = internal.getContentPackageDirectory(issueV1);
        File pages = new File(packageFolder, "pages/page1.xml");
        assertTrue(pages.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(pages)) {
            out.write(new byte[17]);
        }
        store.setFilesForContentPackage(internal, issueV1, Arrays.asList(packageFolder, pages.getParentFile(), pages));
        ShadowLooper.idleMainLooper();

        changes.assertValueCount(2);
        assertTrue(changes.values().get(0) instanceof PackageChange.Added);
        assertEquals(Collections.singletonList(issueV1), changes.values().get(0).getContentPackages());
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, store.getStateForContentVersion(issueV1.getId(), 1));
        assertEquals(ContentPackageState.INCOMPLETE, store.getStateForContentVersion(internal, issueV2));
        assertEquals(ContentPackageState.UNAVAILABLE, store.getStateForContentVersion(issueV1.getId(), 3));

        PackageStore restarted = initializedStore();
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), restarted.getContentPackageVersions(issueV1.getId()));
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, restarted.getStateForContentVersion(internal, issueV1));
        assertEquals(issueV1.getFiles(), restarted.getContentPackage(internal, issueV1.getId(), 1).getFiles());
        assertEquals(Arrays.asList(new ContentPackageFile("pages", 0, FileType.DIRECTORY),
                new ContentPackageFile("pages/page1.xml", 17, FileType.FILE)),
                restarted.getFilesForContentPackage(internal, issueV1));
        assertEquals(Collections.singletonList(internal), restarted.findStoragePathsForContentPackage(issueV1.getId(), 2));
        assertTrue(restarted.findStoragePathsForContentPackage("other").isEmpty());
    }

    @Test
    public void removingVersionsDropsThePackageWithItsLastVersion() {
        PackageStore store = initializedStore();
        store.add(internal, issueV1);
        store.add(internal, issueV2);
        TestObserver<PackageChange> changes = store.packageChanges().test();

        store.removeVersion(internal, issueV1, true);
        changes.assertNoValues();
        assertEquals(Collections.singleton(2), store.getContentPackageVersions(internal, issueV1.getId()));

        store.removeVersion(issueV2.getId(), 2);
        assertTrue(store.getContentPackages(internal).isEmpty());
        assertTrue(store.findStoragePathsForContentPackage(issueV1.getId()).isEmpty());

        store.add(internal, issueV1);
        store.remove(internal, issueV1);
        assertTrue(changes.values().get(changes.valueCount() - 1) instanceof PackageChange.Removed);
        assertTrue(store.getContentPackages(internal).isEmpty());
    }

    @Test
    public void storagePathsThatComeAndGoReportTheirPackages() throws IOException {
        PackageStore store = initializedStore();
        assertTrue(sdCard.getDirectory().mkdirs());
        StoragePathPackages onCard = factory.create(sdCard);
        onCard.add(issueV1);
        onCard.save().blockingAwait();

        TestObserver<PackageChange> changes = store.packageChanges().test();
        storageManager.changes.onNext(new StorageManager.StorageChange.Added(sdCard));
        assertTrue(changes.values().get(0) instanceof PackageChange.Added);
        assertEquals(Collections.singletonList(issueV1), changes.values().get(0).getContentPackages());
        assertEquals(ContentPackageState.INCOMPLETE, store.getStateForContentVersion(sdCard, issueV1));

        store.add(internal, issueV1);
        storageManager.changes.onNext(new StorageManager.StorageChange.Unavailable(sdCard));
        PackageChange removed = changes.values().get(changes.valueCount() - 1);
        assertTrue(removed instanceof PackageChange.Removed);
        assertEquals("still on the internal path", Collections.emptyList(), removed.getContentPackages());
        assertEquals(Collections.singletonList(internal), store.findStoragePathsForContentPackage(issueV1.getId(), 1));
    }

    @Test
    public void aDamagedPackageListLeavesThatPathOutAndActionsNeedInitialization() throws IOException {
        assertTrue(sdCard.getDirectory().mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(sdCard.getDirectory(), "packages.json"))) {
            out.write("{not json".getBytes("UTF-8"));
        }
        PackageStore store = new PackageStore(storageManager, factory);
        try {
            store.add(internal, issueV1);
            fail("an uninitialized store must refuse");
        } catch (IllegalStateException expected) {
        }
        store.initialize().test().assertComplete();
        store.initialize().test().assertComplete();

        store.add(sdCard, issueV1);
        assertTrue(store.getContentPackages(sdCard).isEmpty());
        store.add(internal, issueV1);
        assertEquals(Collections.singletonList(issueV1), store.getContentPackages(internal));
        assertNull(store.getContentPackage(internal, issueV1.getId(), 9));
        assertFalse(store.getContentPackageVersions(issueV1.getId()).isEmpty());
    }
}
