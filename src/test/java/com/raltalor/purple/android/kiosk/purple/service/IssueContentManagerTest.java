package com.raltalor.purple.android.kiosk.purple.service;

import static com.raltalor.purple.android.kiosk.purple.KioskTestSupport.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.raltalor.purple.android.content.ContentManager;
import com.raltalor.purple.android.content.ContentManagerListener;
import com.raltalor.purple.android.content.ContentPackage;
import com.raltalor.purple.android.content.ContentPackageState;
import com.raltalor.purple.android.kiosk.IssueState;
import com.raltalor.purple.android.kiosk.IssueStorage;
import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskAppConfig;
import com.raltalor.purple.android.kiosk.purple.KioskTestSupport;
import com.raltalor.purple.android.kiosk.purple.api.JsonParserConverterFactory;
import com.raltalor.purple.android.kiosk.purple.api.KioskAPI;
import com.raltalor.purple.android.kiosk.purple.model.ContentMapper;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import retrofit2.Retrofit;

/**
 * Downloading, updating and deleting issues through the kiosk's issue storage over the real content manager, with
 * the catalog and the content files served by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueContentManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private File served;
    private int archiveLength;
    private ContentManager contentManager;
    private IssueStorage storage;

    @Before
    public void setUp() throws IOException {
        served = folder.newFolder("backend");
        byte[] archive = zip("page1.xml", "<page/>");
        archiveLength = archive.length;
        writeCatalog(1);
        new File(served, "news-2").mkdirs();
        Files.write(new File(served, "news-2/content.zip").toPath(), archive);
        Files.write(new File(served, "news-2/audio.mp3").toPath(), "ID3".getBytes(StandardCharsets.UTF_8));
        server = new KioskBackendServer(served).start();

        contentManager = KioskTestSupport.contentManager(folder.newFolder("content"));

        Application application = RuntimeEnvironment.getApplication();
        KioskAppConfig config = new KioskAppConfig(application, null);
        // content URLs: the download's path against the backend, as IssueContentUrlBuilderImpl does without receipts
        IssueContentManager manager = new IssueContentManager(contentManager, config,
                (publication, download) -> Uri.parse(server.url()).buildUpon().appendEncodedPath(download.getUrl()).build(),
                KioskTestSupport.noSettings());
        storage = manager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadReachesCurrentWithTheFilesOnDiskAndDeleteRemovesThem() throws Exception {
        Catalog catalog = fetchCatalog();
        storage.updateState(catalog, false);
        Issue issue = issue(catalog, "news-2");
        assertEquals(IssueState.UNAVAILABLE, storage.getIssueState(issue));

        // the void verb starts the download (KioskIssueInfoView, NewVersionDialogFragment)
        storage.deleteIssue(issue);
        awaitState(issue, IssueState.CURRENT);

        File directory = storage.getIssueFile(issue);
        assertNotNull(directory);
        // one file per content bundle and asset, named by its id
        assertEquals(archiveLength, new File(directory, "b-news-2").length());
        assertEquals(3, new File(directory, "a-news-2").length());
        assertTrue(storage.isDownloaded(issue));
        assertEquals(1, storage.getVersion(issue.getUrl()));

        // the Completable verb deletes (KioskManagerImpl.deleteIssue, DeleteIssueDialogFragment)
        storage.downloadIssue(issue).blockingAwait();
        assertEquals(IssueState.UNAVAILABLE, storage.getIssueState(issue));
        assertFalse(directory.exists());
    }

    @Test
    public void aNewVersionInTheCatalogMakesTheDownloadedIssueOutdatedAndTheUpdateDownloadsIt() throws Exception {
        Catalog catalog = fetchCatalog();
        storage.updateState(catalog, false);
        Issue issue = issue(catalog, "news-2");
        storage.deleteIssue(issue);
        awaitState(issue, IssueState.CURRENT);
        // let the clean-up after the completed download (old versions are removed) run before the update starts
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }

        writeCatalog(2);
        Catalog updated = fetchCatalog();
        storage.updateState(updated, false);
        Issue newVersion = issue(updated, "news-2");
        assertEquals(IssueState.OUTDATED, storage.getIssueState(newVersion));

        final List<String> downloads = Collections.synchronizedList(new ArrayList<String>());
        contentManager.addListener(new ContentManagerListener() {
            @Override
            public void onDownloadProgress(ContentPackage contentPackage, int progress, long speed, long remaining) {
            }

            @Override
            public void onPostProcessingProgress(ContentPackage contentPackage, int progress, long speed, long remaining) {
            }

            @Override
            public void onContentPackageStateChanged(ContentPackage contentPackage, ContentPackageState oldState,
                    ContentPackageState newState, Object extra) {
                downloads.add(contentPackage.getVersion() + ":" + newState);
            }
        });
        // the update downloads the new version
        storage.deleteIssue(newVersion);
        long end = System.currentTimeMillis() + 10000;
        while (!downloads.contains("2:DOWNLOAD_COMPLETE") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(downloads.toString(), downloads.contains("2:DOWNLOAD_COMPLETE"));
    }

    @Test
    public void aMissingContentFileFailsTheDownloadAndItCanBeRetried() throws Exception {
        new File(served, "news-2/audio.mp3").delete();
        Catalog catalog = fetchCatalog();
        storage.updateState(catalog, false);
        Issue issue = issue(catalog, "news-2");

        storage.deleteIssue(issue);
        awaitState(issue, IssueState.DOWNLOAD_FAILED);
        assertFalse(storage.isDownloaded(issue));

        Files.write(new File(served, "news-2/audio.mp3").toPath(), "ID3".getBytes(StandardCharsets.UTF_8));
        storage.deleteIssue(issue);
        awaitState(issue, IssueState.CURRENT);
    }

    private void awaitState(Issue issue, IssueState expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (storage.getIssueState(issue) != expected && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(expected, storage.getIssueState(issue));
    }

    private Catalog fetchCatalog() throws IOException {
        KioskAPI api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .baseUrl(server.url())
                .build()
                .create(KioskAPI.class);
        Catalog catalog = ContentMapper.mapIssue(api.getKiosk(new HashMap<>()).execute().body());
        IssueUtils.linkKioskHierarchy(catalog);
        return catalog;
    }

    private static Issue issue(Catalog catalog, String id) {
        for (Publication2 publication : catalog.getPublications()) {
            for (Issue issue : publication.getCategories()) {
                if (id.equals(issue.getId())) {
                    return issue;
                }
            }
        }
        throw new AssertionError("no issue " + id);
    }

    private void writeCatalog(int version) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"1\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"" + version + "\" pubDate=\"2024-02-01\" paid=\"false\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"" + version + "\" url=\"news-2/content.zip\" contentLength=\"" + archiveLength + "\" numberOfPages=\"1\"/>\n"
                + "   <asset id=\"a-news-2\" version=\"1\" url=\"news-2/audio.mp3\" contentLength=\"3\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + "</kiosk>\n";
        Files.write(new File(served, KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }
}
