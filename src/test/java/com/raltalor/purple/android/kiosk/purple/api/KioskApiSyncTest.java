package com.raltalor.purple.android.kiosk.purple.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskSynchronizer;
import com.raltalor.purple.android.kiosk.purple.UnfilteredIssueLoader;
import com.raltalor.purple.android.kiosk.purple.database.KioskDatabase;
import com.raltalor.purple.android.kiosk.purple.database.SqliteKioskRepository;
import com.raltalor.purple.android.kiosk.purple.model.ContentMapper;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.domain.CatalogDto;
import com.raltalor.purple.android.kiosk.purple.model.network.IssueDto;
import com.raltalor.purple.android.kiosk.purple.model.network.PublicationDto;
import com.raltalor.purple.backend.KioskBackendServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@RunWith(RobolectricTestRunner.class)
public class KioskApiSyncTest {

    private static final String NEWS_OLD = ""
            + "  <issue issueId=\"news-1\" index=\"1\" version=\"1\" pubDate=\"2024-01-01\" paid=\"false\" tags=\"politics\">\n"
            + "   <displayName>News 1</displayName>\n"
            + "   <contentBundle id=\"b-news-1\" version=\"1\" url=\"news-1/content.pkar\" contentLength=\"10\" numberOfPages=\"4\"/>\n"
            + "  </issue>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private KioskBackendServer server;
    private KioskAPI api;
    private KioskDatabase database;
    private SqliteKioskRepository repository;

    @Before
    public void setUp() throws IOException {
        writeCatalog(true);
        server = new KioskBackendServer(folder.getRoot(), 1, 0).start();
        api = new Retrofit.Builder()
                .addConverterFactory(new JsonParserConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(server.url())
                .validateEagerly(true)
                .build()
                .create(KioskAPI.class);
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), KioskDatabase.class).build();
        repository = new SqliteKioskRepository(database);
    }

    @After
    public void tearDown() {
        database.close();
        server.stop();
    }

    private void writeCatalog(boolean withOldIssue) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<kiosk>\n"
                + " <promoContent version=\"2\"><contentBundle id=\"b-promo\" version=\"2\" url=\"promo/content.pkar\" contentLength=\"5\"/></promoContent>\n"
                + " <publication publicationId=\"news\" index=\"0\" version=\"3\" freeConsumable=\"false\">\n"
                + "  <displayName>News</displayName>\n"
                + "  <properties><property name=\"color\" value=\"red\"/></properties>\n"
                + "  <tocSettings style=\"large\" pageLabelsEnabled=\"true\"/>\n"
                + "  <subscription subscriptionId=\"news-monthly\" duration=\"P1M\" index=\"0\" unlocksAllContentDuringPeriod=\"true\"><product productId=\"com.example.news.monthly\"/></subscription>\n"
                + (withOldIssue ? NEWS_OLD : "")
                + "  <issue issueId=\"news-2\" index=\"2\" version=\"1\" pubDate=\"2024-02-01T08:00:00Z\" paid=\"true\" tags=\"sports,politics\">\n"
                + "   <displayName>News 2</displayName>\n"
                + "   <product productId=\"com.example.news.2\"/>\n"
                + "   <thumbnail kind=\"cover\" url=\"news-2/cover.jpg\"/>\n"
                + "   <contentBundle id=\"b-news-2\" version=\"1\" url=\"news-2/content.pkar\" contentLength=\"20\" numberOfPages=\"8\"/>\n"
                + "   <asset id=\"a-news-2\" version=\"1\" url=\"news-2/audio.mp3\" contentLength=\"3\"/>\n"
                + "   <preview previewIssueId=\"p-news-2\" version=\"1\"><contentBundle id=\"b-p-news-2\" version=\"1\" url=\"news-2/preview.pkar\" contentLength=\"2\"/></preview>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + " <publication publicationId=\"sports\" index=\"1\" version=\"1\">\n"
                + "  <issue issueId=\"sports-1\" index=\"1\" version=\"1\" pubDate=\"2023-12-01\" tags=\"sports\">\n"
                + "   <preview previewIssueId=\"p-sports-1\" version=\"1\"/>\n"
                + "  </issue>\n"
                + " </publication>\n"
                + " <categories><category id=\"all\" name=\"All\"><category id=\"sport\" name=\"Sport\"/></category></categories>\n"
                + "</kiosk>\n";
        Files.write(new File(folder.getRoot(), KioskBackendServer.CATALOG_FILE).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    private Catalog fetch(Map<String, String> params) throws IOException {
        Response<CatalogDto> response = api.getKiosk(params).execute();
        assertTrue(response.isSuccessful());
        Catalog catalog = ContentMapper.mapIssue(response.body());
        IssueUtils.linkKioskHierarchy(catalog);
        return catalog;
    }

    @Test
    public void catalogFetchedFromTheBackendIsSyncedAndReadBack() throws IOException {
        KioskSynchronizer synchronizer = new UnfilteredIssueLoader(repository);
        synchronizer.synchronize(fetch(new HashMap<>())).blockingFirst();

        Catalog stored = repository.getKiosk().blockingGet();
        Publication2 news = byId(stored, "news");
        assertEquals("News", news.getDisplayName());
        assertEquals(TocStyle.LARGE, news.getSettings().getStyle());
        assertTrue(news.getSettings().isPageLabelsEnabled());
        assertTrue(news.hasProperty("color", "red"));
        assertEquals(SubscriptionPeriod.ONE_MONTH, news.getSubscriptions().get(0).getPeriod());
        assertEquals("com.example.news.monthly", news.getSubscriptions().get(0).getProductId());
        Issue newest = byIssueId(news, "news-2");
        assertTrue(newest.isPaid());
        assertEquals("com.example.news.2", newest.getProductId());
        assertEquals("b-news-2", newest.getChapters().get(0).getId());
        assertEquals(8, newest.getChapters().get(0).getNumberOfPages());
        assertEquals("a-news-2", newest.getAssets().get(0).getId());
        assertEquals("cover", newest.getThumbnails().get(0).getKind());
        assertEquals("news-2/cover.jpg", newest.getThumbnails().get(0).getUrl());
        assertEquals("p-news-2", newest.getPreviewIssue().getId());
        assertEquals(2, news.getCategories().size());
        assertNotNull(byIssueId(byId(stored, "sports"), "sports-1").getPreviewIssue());
        assertEquals("promoContent", stored.getPromo().getId());
        assertEquals("sport", stored.getEntries().get(0).getSubCategories().get(0).getId());

        writeCatalog(false);
        KioskSynchronizer.SynchronizationResult second = synchronizer.synchronize(fetch(new HashMap<>())).blockingFirst();
        List<String> deleted = new ArrayList<>();
        for (Publication publication : second.getDeletedIssues()) {
            deleted.add(publication.getId());
        }
        assertTrue(deleted.toString(), deleted.contains("news-1"));
        assertEquals(1, byId(repository.getKiosk().blockingGet(), "news").getCategories().size());
    }

    @Test
    public void limitedRequestGetsTheNewestIssueOfEachPublication() throws IOException {
        CatalogDto dto = api.getKiosk(Collections.singletonMap("limited", "true")).execute().body();

        assertEquals("news-2", publication(dto, "news").getIssues().get(0).getIssueId());
        assertEquals(1, publication(dto, "news").getIssues().size());
        assertEquals(1, publication(dto, "sports").getIssues().size());
    }

    @Test
    public void tagsRequestGetsOnlyTheTaggedIssuesMarkedAsFiltered() throws IOException {
        Catalog catalog = fetch(Collections.singletonMap("tags", "sports"));

        Publication2 news = byId(catalog, "news");
        assertEquals(1, news.getCategories().size());
        assertEquals("news-2", news.getCategories().get(0).getId());
        assertTrue(news.getCategories().get(0).isFilteredByTags());
    }

    @Test
    public void entityIdRequestGetsOnlyThatIssue() throws IOException {
        CatalogDto dto = api.getKiosk(Collections.singletonMap("entityId", "sports-1")).execute().body();

        assertEquals(1, dto.getPublications().size());
        List<IssueDto> issues = dto.getPublications().get(0).getIssues();
        assertEquals(1, issues.size());
        assertEquals("sports-1", issues.get(0).getIssueId());
        assertEquals("p-sports-1", issues.get(0).getPreview().getPreviewIssueId());
        assertEquals("/kiosk.xml?entityId=sports-1", server.getRequests().get(0));
    }

    @Test
    public void brokenCatalogFailsTheCall() throws IOException {
        Files.write(new File(folder.getRoot(), KioskBackendServer.CATALOG_FILE).toPath(),
                "<kiosk><publication publicationId=\"x\" index=\"one\"/></kiosk>".getBytes(StandardCharsets.UTF_8));
        try {
            api.getKiosk(new HashMap<>()).execute();
            throw new AssertionError("expected an IOException");
        } catch (IOException expected) {
            assertFalse(expected.getMessage().isEmpty());
        }
    }

    private static PublicationDto publication(CatalogDto dto, String id) {
        for (PublicationDto publication : dto.getPublications()) {
            if (id.equals(publication.getPublicationId())) {
                return publication;
            }
        }
        throw new AssertionError("no publication " + id);
    }

    private static Publication2 byId(Catalog catalog, String id) {
        for (Publication2 publication : catalog.getPublications()) {
            if (id.equals(publication.getId())) {
                return publication;
            }
        }
        throw new AssertionError("no publication " + id);
    }

    private static Issue byIssueId(Publication2 publication, String id) {
        for (Issue issue : publication.getCategories()) {
            if (id.equals(issue.getId())) {
                return issue;
            }
        }
        throw new AssertionError("no issue " + id);
    }
}
