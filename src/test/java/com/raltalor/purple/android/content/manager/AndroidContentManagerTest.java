package com.raltalor.purple.android.content.manager;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.raltalor.purple.android.content.ArchiveExtractor;
import com.raltalor.purple.android.content.ContentFile;
import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.content.DownloadException;
import com.raltalor.purple.android.content.DownloadPostProcessor;
import com.raltalor.purple.android.content.DownloadFailedException;
import com.raltalor.purple.android.content.NotEnoughFreeSpaceException;
import com.raltalor.purple.android.content.StorageManager;
import com.raltalor.purple.android.content.StoragePath;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AndroidContentManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String baseUrl;
    private final Map<String, byte[]> served = new HashMap<>();
    private final CountDownLatch releaseSlowFile = new CountDownLatch(1);
    private final CountDownLatch slowFileStarted = new CountDownLatch(1);

    private StoragePath storagePath;
    private AndroidContentManager contentManager;
    private final List<String> states = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Object> extras = Collections.synchronizedMap(new HashMap<>());
    private final List<Integer> progress = Collections.synchronizedList(new ArrayList<>());

    private static class FixedStorageManager implements StorageManager {
        final List<StoragePath> paths;
        FixedStorageManager(StoragePath... paths) { this.paths = java.util.Arrays.asList(paths); }
        @Override public Observable<StoragePath> getStoragePaths() { return Observable.fromIterable(paths); }
        @Override public Single<Boolean> isAvailable(StoragePath storagePath) { return Single.just(storagePath.getDirectory().isDirectory()); }
        @Override public Observable<StorageChange> getStorageChanges() { return PublishSubject.create(); }
        @Override public void removeStoragePath(StoragePath storagePath) { }
    }

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = served.get(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.startsWith("/slow")) {
                    out.write(body, 0, 10);
                    out.flush();
                    slowFileStarted.countDown();
                    try {
                        releaseSlowFile.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    out.write(body, 10, body.length - 10);
                } else {
                    out.write(body);
                }
            } catch (IOException clientGone) {
                // the client cancelled
            }
        });
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        storagePath = new StoragePath(folder.newFolder("content"), StoragePath.Type.INTERNAL);
        StorageManager storageManager = new FixedStorageManager(storagePath);
        contentManager = new AndroidContentManager(new OkHttpClient(), storageManager,
                new PackageStore(storageManager, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        contentManager.addListener(new ContentManagerListener() {
            @Override
            public void onDownloadProgress(ContentPackage contentPackage, int percent, long averageSpeed, long remainingTime) {
                progress.add(percent);
            }

            @Override
            public void onPostProcessingProgress(ContentPackage contentPackage, int percent, long averageSpeed, long remainingTime) {
            }

            @Override
            public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
                    ContentPackageState newState, Object extra) {
                states.add(contentPackage.getVersion() + ":" + newState);
                if (extra != null) {
                    extras.put(contentPackage.getVersion() + ":" + newState, extra);
                }
            }
        });
    }

    @After
    public void tearDown() {
        releaseSlowFile.countDown();
        server.stop(0);
    }

    private ContentFile serve(String name, byte[] content, Long size, String checksum) throws Exception {
        served.put("/" + name, content);
        return ContentFile.builder().id(name).url(baseUrl + "/" + name)
                .size(size != null ? size : content.length)
                .checksum(checksum != null ? checksum : md5(content)).build();
    }

    private static String md5(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private void awaitState(String state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!states.contains(state) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("reached " + state + ", got " + states, states.contains(state));
    }

    private static ContentPackage.Builder issue(int version) {
        return ContentPackage.builder().id("https://example.invalid/issues/7").name("Issue 7").version(version);
    }

    @Test
    public void aPackageIsDownloadedCheckedExtractedAndRecorded() throws Exception {
        ContentPackage issue = issue(1)
                .addFile(serve("pages.zip", zip("pages/pages.xml", "<beans/>"), null, null))
                .addFile(serve("cover.png", new byte[2048], null, null))
                .build();

        contentManager.download(storagePath, issue);
        awaitState("1:DOWNLOAD_COMPLETE");

        assertEquals("[1:DOWNLOAD_QUEUED, 1:DOWNLOAD_IN_PROGRESS, 1:DOWNLOAD_POST_PROCESSING, 1:DOWNLOAD_COMPLETE]", states.toString());
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        File directory = contentManager.getContentDirectory(issue.getId(), 1);
        assertEquals(storagePath.getContentPackageDirectory(issue), directory);
        assertTrue(new File(directory, "pages/pages.xml").isFile());
        assertFalse("the archive is gone after extraction", new File(directory, "pages.zip").exists());
        assertEquals(2048, new File(directory, "cover.png").length());
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, contentManager.getPackageState(issue.getId(), 1));
        assertEquals(Collections.singleton(1), contentManager.getVersionsWithState(issue.getId(),
                new ContentPackageState[]{ContentPackageState.DOWNLOAD_COMPLETE}));
        assertEquals(Collections.singletonList(issue), contentManager.getContentPackages(storagePath));
        assertEquals(storagePath, contentManager.getPackageStoragePath(issue.getId()).blockingGet().get());
        assertEquals(storagePath, contentManager.getPrimaryStoragePath().blockingGet());

        contentManager.deleteVersion(issue.getId(), 1).blockingAwait();
        ShadowLooper.idleMainLooper();
        assertFalse(directory.exists());
        assertNull(contentManager.getContentDirectory(issue.getId(), 1));
        assertEquals(ContentPackageState.UNAVAILABLE, contentManager.getPackageState(issue.getId(), 1));
        assertTrue(contentManager.getVersions(issue.getId()).isEmpty());
    }

    @Test
    public void aWrongSizeOrChecksumFailsTheDownload() throws Exception {
        contentManager.download(storagePath, issue(2).addFile(serve("short.bin", new byte[100], 150L, null)).build());
        awaitState("2:DOWNLOAD_FAILED");
        assertTrue(extras.get("2:DOWNLOAD_FAILED") instanceof DownloadException);
        assertTrue(((Exception) extras.get("2:DOWNLOAD_FAILED")).getMessage().contains("expected 150"));

        contentManager.download(storagePath, issue(3).addFile(serve("bad.bin", new byte[100], null,
                "00000000000000000000000000000000")).build());
        awaitState("3:DOWNLOAD_FAILED");
        assertTrue(((Exception) extras.get("3:DOWNLOAD_FAILED")).getMessage().contains("Checksum"));
        assertFalse(new File(storagePath.getContentPackageDirectory(issue(3).build()), "bad.bin").exists());

        contentManager.download(storagePath, issue(4).addFile(ContentFile.builder().id("missing").url(baseUrl + "/missing")
                .size(1).build()).build());
        awaitState("4:DOWNLOAD_FAILED");
        assertTrue(((Exception) extras.get("4:DOWNLOAD_FAILED")).getMessage().contains("HTTP 404"));
    }

    @Test
    public void aPackageLargerThanTheFreeSpaceIsNotFetched() throws Exception {
        ContentPackage huge = issue(5).addFile(serve("huge.bin", new byte[10], Long.MAX_VALUE / 4, null)).build();
        contentManager.download(storagePath, huge);
        awaitState("5:DOWNLOAD_FAILED");
        NotEnoughFreeSpaceException e = (NotEnoughFreeSpaceException) ((DownloadFailedException) extras.get("5:DOWNLOAD_FAILED")).getCause();
        assertEquals(Long.MAX_VALUE / 4, e.getNeededSpace());
        assertTrue(e.getFreeSpace() < e.getNeededSpace());
    }

    @Test
    public void aDownloadCanBeCancelledWhileRunningAndWhileQueued() throws Exception {
        ContentPackage slow = issue(6).addFile(serve("slow.bin", new byte[4096], null, null)).build();
        ContentPackage queued = issue(7).addFile(serve("next.bin", new byte[10], null, null)).build();
        contentManager.download(storagePath, slow);
        contentManager.download(storagePath, queued);
        assertTrue(slowFileStarted.await(10, TimeUnit.SECONDS));

        contentManager.cancelDownload(queued.getId(), 7);
        contentManager.cancelDownload(slow.getId(), 6);
        awaitState("6:DOWNLOAD_CANCELLED");
        awaitState("7:DOWNLOAD_CANCELLED");
        assertFalse(states.contains("7:DOWNLOAD_IN_PROGRESS"));
        assertEquals(ContentPackageState.DOWNLOAD_CANCELLED, contentManager.getPackageState(slow.getId(), 6));
        assertFalse(new File(storagePath.getContentPackageDirectory(slow), "slow.bin").exists());
    }

    @Test
    public void aLocalArchiveIsInstalledLikeADownload() throws Exception {
        File archive = folder.newFile("issue-8.zip");
        java.nio.file.Files.write(archive.toPath(), zip("pages.xml", "<beans/>"));
        ContentPackage local = issue(8).build();

        assertTrue(contentManager.addLocalContent(storagePath, local, archive).blockingGet());
        ShadowLooper.idleMainLooper();
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, contentManager.getPackageState(local.getId(), 8));
        assertTrue(new File(contentManager.getContentDirectory(local.getId(), 8), "pages.xml").isFile());

        assertFalse(contentManager.addLocalContent(storagePath, issue(9).build(), new File(folder.getRoot(), "none.zip")).blockingGet());
        assertEquals(ContentPackageState.UNAVAILABLE, contentManager.getPackageState(local.getId(), 9));
    }

    @Test
    public void completePackagesMoveToAnotherStoragePath() throws Exception {
        StoragePath card = new StoragePath(folder.newFolder("card"), StoragePath.Type.EXTERNAL);
        StorageManager both = new FixedStorageManager(storagePath, card);
        AndroidContentManager manager = new AndroidContentManager(new OkHttpClient(), both,
                new PackageStore(both, new StoragePathPackages.Factory(new Gson())),
                Collections.<DownloadPostProcessor>singletonList(new ArchiveExtractor()));
        File archive = folder.newFile("issue.zip");
        java.nio.file.Files.write(archive.toPath(), zip("img/cover.png", "png"));
        ContentPackage kept = issue(10).build();
        ContentPackage moved = ContentPackage.builder().id("https://example.invalid/issues/8").version(1).build();
        assertTrue(manager.addLocalContent(storagePath, kept, archive).blockingGet());
        java.nio.file.Files.write(archive.toPath(), zip("img/cover.png", "png"));
        assertTrue(manager.addLocalContent(storagePath, moved, archive).blockingGet());

        List<ContentManager.MoveOperation> operations = manager.moveContent(storagePath, card,
                contentPackage -> contentPackage.getId().endsWith("/8")).toList().blockingGet();
        ShadowLooper.idleMainLooper();

        assertTrue(operations.get(0).isIndeterminate());
        ContentManager.MoveOperation last = operations.get(operations.size() - 1);
        assertEquals(1, last.progress());
        assertEquals(1, last.total());
        assertEquals(Collections.singletonList(kept), manager.getContentPackages(storagePath));
        assertEquals(Collections.singletonList(moved), manager.getContentPackages(card));
        assertEquals(ContentPackageState.DOWNLOAD_COMPLETE, manager.getContentPackageState(card, moved));
        assertEquals(new File(card.getContentPackageDirectory(moved), "img/cover.png").getPath(),
                new File(manager.getContentDirectory(moved.getId(), 1), "img/cover.png").getPath());
        assertTrue(new File(card.getContentPackageDirectory(moved), "img/cover.png").isFile());
        assertFalse(storagePath.getContentPackageDirectory(moved).exists());
    }
}
