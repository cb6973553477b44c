package com.raltalor.purple.android.app.purple.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.raltalor.purple.android.content.manager.AndroidContentManager;
import com.raltalor.purple.android.content.manager.PackageStore;
import com.raltalor.purple.android.content.manager.StoragePathPackages;
import com.raltalor.purple.android.kiosk.purple.model.IdConverter;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings' "move content" and "delete all content" jobs, through their view models and the real content manager. */
@RunWith(RobolectricTestRunner.class)
public class StorageContentViewModelsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StoragePath internal;
    private StoragePath card;
    private AndroidContentManager contentManager;
    private ContentPackage issue;
    private ContentPackage otherIssue;
    private ContentPackage promo;

    private static final class FixedStorageManager implements StorageManager {
        private final List<StoragePath> paths;

        FixedStorageManager(StoragePath... paths) {
            this.paths = Arrays.asList(paths);
        }

        @Override public Observable<StoragePath> getStoragePaths() { return Observable.fromIterable(paths); }
        @Override public Single<Boolean> isAvailable(StoragePath storagePath) { return Single.just(storagePath.getDirectory().isDirectory()); }
        @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
        @Override public void removeStoragePath(StoragePath storagePath) { }
    }

    @Before
    public void setUp() throws IOException {
        internal = new StoragePath(folder.newFolder("internal"), StoragePath.Type.INTERNAL);
        card = new StoragePath(folder.newFolder("card"), StoragePath.Type.EXTERNAL);
        StorageManager storageManager = new FixedStorageManager(internal, card);
        contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        issue = ContentPackage.builder().id("https://example.invalid/issues/1").name("Issue 1").version(3).build();
        otherIssue = ContentPackage.builder().id("https://example.invalid/issues/2").name("Issue 2").version(1).build();
        promo = ContentPackage.builder().id(IdConverter.toId("Kiosk", "promoContent")).name("Promo").version(1).build();
        for (ContentPackage contentPackage : Arrays.asList(issue, otherIssue, promo)) {
            File archive = folder.newFile();
            Files.write(archive.toPath(), zip("index.html", contentPackage.getName()));
            assertTrue(contentManager.addLocalContent(internal, contentPackage, archive).blockingGet());
        }
    }

    private static byte[] zip(String entry, String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void moveContentMovesTheDownloadedIssuesButNotThePromoContentAndReplaysTheProgress() throws Exception {
        MoveContentProgressDialogViewModel viewModel = MoveContentProgressDialogViewModelFactory
                .create(() -> contentManager, () -> null).create();

        List<ContentManager.MoveOperation> operations = viewModel.moveContent(internal, card)
                .timeout(10, TimeUnit.SECONDS).toList().blockingGet();

        // the move runs in the background: a subscriber gets the latest state, then what follows
        ContentManager.MoveOperation last = operations.get(operations.size() - 1);
        assertEquals(2, last.progress());
        assertEquals(2, last.total());
        assertEquals(Collections.singletonList(promo), contentManager.getContentPackages(internal));
        assertEquals(2, contentManager.getContentPackages(card).size());
        assertTrue(card.getContentPackageDirectory(issue).isDirectory());
        assertFalse(internal.getContentPackageDirectory(issue).exists());

        // a dialog that comes back (rotation) gets the last state, and the move is not started again
        ContentManager.MoveOperation replayed = viewModel.moveContent(card, internal).blockingFirst();
        assertEquals(2, replayed.progress());
        assertEquals(2, contentManager.getContentPackages(card).size());
    }

    @Test
    public void deleteAllContentDeletesTheIssuesOfTheStorageAndKeepsThePromoContent() {
        DeleteContentProgressDialogViewModel viewModel = DeleteContentProgressDialogViewModelFactory
                .create(() -> contentManager).create();

        List<DeleteContentProgressDialogViewModel.DeleteProgress> progress = viewModel.deleteContent(internal)
                .timeout(10, TimeUnit.SECONDS).toList().blockingGet();

        // the view model replays only the latest progress, so a subscriber may come in after the first item
        DeleteContentProgressDialogViewModel.DeleteProgress last = progress.get(progress.size() - 1);
        assertEquals(2, last.processed());
        assertEquals(2, last.total());
        assertEquals(Collections.singletonList(promo), contentManager.getContentPackages(internal));
        assertFalse(internal.getContentPackageDirectory(issue).exists());
    }

    @Test
    public void deletingAnEmptyStorageCompletesWithoutProgress() {
        DeleteContentProgressDialogViewModel viewModel = new DeleteContentProgressDialogViewModel(contentManager);

        assertTrue(viewModel.deleteContent(card).timeout(10, TimeUnit.SECONDS).toList().blockingGet().isEmpty());
    }
}
