package com.raltalor.purple.android.kiosk.purple.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.persistence.room.Room;

import com.raltalor.purple.android.kiosk.purple.IssueUtils;
import com.raltalor.purple.android.kiosk.purple.KioskSynchronizer;
import com.raltalor.purple.android.kiosk.purple.UnfilteredIssueLoader;
import com.raltalor.purple.android.kiosk.purple.model.SubscriptionPeriod;
import com.raltalor.purple.android.kiosk.purple.model.TocStyle;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Catalog;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Category;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Chapter;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Property2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication2;
import com.raltalor.purple.android.kiosk.purple.model.catalog.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KioskSyncRepositoryTest {

    private KioskDatabase database;
    private SqliteKioskRepository repository;
    private KioskSynchronizer synchronizer;

    @Before
    public void setUp() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), KioskDatabase.class).build();
        repository = new SqliteKioskRepository(database);
        synchronizer = new UnfilteredIssueLoader(repository);
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void syncedCatalogIsReadBackAndARemovedIssueIsDeletedAndReported() {
        Catalog catalog = catalog(true);

        KioskSynchronizer.SynchronizationResult first = synchronizer.synchronize(catalog).blockingFirst();
        assertTrue(first.getDeletedIssues().isEmpty());

        Catalog stored = repository.getKiosk().blockingGet();
        assertEquals(2, stored.getPublications().size());
        Publication2 news = byId(stored, "news");
        assertEquals(Arrays.asList("news-1", "news-2"), ids(news.getCategories()));
        Issue newest = news.getCategories().get(0).getId().equals("news-2")
                ? news.getCategories().get(0) : news.getCategories().get(1);
        assertEquals("news/news-2", newest.getUrl());
        assertTrue(newest.isPaid());
        assertEquals("bundle-news-2", newest.getChapters().get(0).getId());
        assertNotNull(newest.getPreviewIssue());
        assertEquals("preview-news-2", newest.getPreviewIssue().getId());
        assertEquals(SubscriptionPeriod.ONE_MONTH, news.getSubscriptions().get(0).getPeriod());
        assertEquals(TocStyle.LARGE, news.getSettings().getStyle());
        assertEquals(Collections.singletonList("sports-1"), ids(byId(stored, "sports").getCategories()));
        assertEquals(1, stored.getEntries().size());
        assertEquals("child", stored.getEntries().get(0).getSubCategories().get(0).getId());

        KioskSynchronizer.SynchronizationResult second = synchronizer.synchronize(catalog(false)).blockingFirst();
        List<String> deleted = new ArrayList<>();
        for (Publication publication : second.getDeletedIssues()) {
            deleted.add(publication.getId());
        }
        assertTrue(deleted.toString(), deleted.contains("news-1"));
        assertEquals(Collections.singletonList("news-2"),
                ids(byId(repository.getKiosk().blockingGet(), "news").getCategories()));
    }

    @Test
    public void limitedReadKeepsTheNewestIssuesOfEachPublication() {
        synchronizer.synchronize(catalog(true)).blockingFirst();

        Catalog limited = repository.getKioskById(1).blockingGet();

        assertEquals(Collections.singletonList("news-2"), ids(byId(limited, "news").getCategories()));
        assertEquals(Collections.singletonList("sports-1"), ids(byId(limited, "sports").getCategories()));
    }

    static Publication2 byId(Catalog catalog, String id) {
        for (Publication2 publication : catalog.getPublications()) {
            if (id.equals(publication.getId())) {
                return publication;
            }
        }
        throw new AssertionError("no publication " + id);
    }

    private static List<String> ids(List<Issue> issues) {
        List<String> ids = new ArrayList<>();
        for (Issue issue : issues) {
            ids.add(issue.getId());
        }
        Collections.sort(ids);
        return ids;
    }

    static Catalog catalog(boolean withOldIssue) {
        Publication2 news = publication("news", 0);
        if (withOldIssue) {
            news.getCategories().add(issue("news", "news-1", 1000L, false));
        }
        Issue paid = issue("news", "news-2", 2000L, true);
        Issue2 preview = new Issue2();
        preview.setId("preview-news-2");
        preview.setPublicationDate(new Date(2000L));
        paid.setPreviewIssue(preview);
        news.getCategories().add(paid);
        Subscription subscription = new Subscription();
        subscription.setId("monthly");
        subscription.setProductId("com.example.monthly");
        subscription.setPeriod(SubscriptionPeriod.ONE_MONTH);
        news.getSubscriptions().add(subscription);
        news.getSettings().setStyle(TocStyle.LARGE);

        Publication2 sports = publication("sports", 1);
        sports.getCategories().add(issue("sports", "sports-1", 500L, false));

        Category parent = new Category();
        parent.setId("parent");
        parent.setName("Parent");
        Category child = new Category();
        child.setId("child");
        child.setName("Child");
        parent.getSubCategories().add(child);

        Catalog catalog = new Catalog();
        catalog.setPublications(new ArrayList<>(Arrays.asList(news, sports)));
        catalog.setEntries(new ArrayList<>(Collections.singletonList(parent)));
        // as KioskManagerImpl does before each sync
        IssueUtils.linkKioskHierarchy(catalog);
        return catalog;
    }

    private static Publication2 publication(String id, int sortIndex) {
        Publication2 publication = new Publication2();
        publication.setId(id);
        publication.setSortIndex(sortIndex);
        publication.setVersion(1);
        publication.setDisplayName(id);
        return publication;
    }

    private static Issue issue(String publicationId, String id, long date, boolean paid) {
        Issue issue = new Issue();
        issue.setId(id);
        issue.setPublicationId(publicationId);
        issue.setPublicationDate(new Date(date));
        issue.setPaid(paid);
        issue.setVersion(1);
        Chapter bundle = new Chapter();
        bundle.setId("bundle-" + id);
        bundle.setUrl("content/" + id + ".pkar");
        bundle.setVersion(1);
        issue.setChapters(Collections.singletonList(bundle));
        Property2 property = new Property2();
        property.setName("edition");
        property.setValue(id);
        issue.getProperties().add(property);
        return issue;
    }
}
